/*
 * Reasons passed to showLoggingInView when the logging-in view is shown.
 */
package com.cynebex.DaveNet.enums

enum class AutoLoginType {
    LoggingIn,
    NoInternetConnection,
    OneMinDelay,
    TwoMinDelay,
    None
}
