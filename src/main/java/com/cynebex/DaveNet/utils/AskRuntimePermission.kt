/*
 * Records whether a runtime permission is not needed or is being requested.
 */
package com.cynebex.DaveNet.utils

enum class AskRuntimePermission {
    NotRequired,
    PermissionAsking
}
