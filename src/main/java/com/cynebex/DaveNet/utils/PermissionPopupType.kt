/*
 * Enumerates two permission popup kinds, Initial and GotoSettings, with no data or behaviour.
 */
package com.cynebex.DaveNet.utils

enum class PermissionPopupType {
    Initial,
    GotoSettings,
}
