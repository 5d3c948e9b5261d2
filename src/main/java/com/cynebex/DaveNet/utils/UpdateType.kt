/*
 * Classifies an update as critical, non-critical, or absent.
 */
package com.cynebex.DaveNet.utils

enum class UpdateType{
    Critical, NonCritical, None
}
