/*
 * Permission kinds; showRequestPermissionDialog maps each to its own request code, from one to
 * five.
 */
package com.cynebex.DaveNet.utils

enum class TypeOfPermission {
    Location,
    File,
    Contacts,
    CallPhone,
    Camera
}
