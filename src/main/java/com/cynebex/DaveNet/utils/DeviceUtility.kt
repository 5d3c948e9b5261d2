/*
 * Decides whether an app update is due from a pipe-separated server string of exactly six fields.
 * Only the first three are read: an active flag, a mandatory flag and the latest version. An
 * inactive or malformed entry, or any parse error such as a non-numeric version part, yields
 * UpdateType.None. Otherwise a newer latest version gives Critical when the update is mandatory
 * and NonCritical when it is not.
 */
package com.cynebex.DaveNet.utils

import java.util.Locale

object DeviceUtility {
    /// Compare the current version with the latest version in the result and gives Update Information mandatory or not
    fun getUpdateInformation(result: String, currentVersion: String): UpdateType {
        try {
            if (result.isEmpty()) {
                return UpdateType.None
            }
            val updateFlags = result.split("|")
            if (updateFlags.size != 6) {
                return UpdateType.None
            }
            val isActiveText = updateFlags[0]
            val isMandatoryText = updateFlags[1]
            val iosLatestVersion = updateFlags[2]

            // Only the active flag has quotes stripped; both flags map "off" to false before being
            // parsed as booleans.
            val isActive = isActiveText.replace("\"", "").lowercase(Locale.ROOT)
                .replace("off", "false")
                .replace("", "true").toBoolean()
            val isMandatory =
                isMandatoryText.lowercase(Locale.ROOT).replace("off", "false")
                    .replace("", "true").toBoolean()
            if (!isActive) {
                return UpdateType.None
            }
            val currentVersionComponents = currentVersion.split(".")
            val iosVersionComponents = iosLatestVersion.split(".")
            if (iosLatestVersion.isEmpty()) {
                return UpdateType.None
            }
            // major, then minor, each as a whole number (4.10 is newer than 4.9)
            val currentInitialVersionNumber =
                currentVersionComponents.take(2).map { it.toInt() }
            val iosLatestInitialVersionNumber =
                iosVersionComponents.take(2).map { it.toInt() }
            // Compares the first component, then the second, which counts as 0 when absent.
            // Example: current 4.9.3 against latest 4.10.0 compares [4,9] with [4,10]; the result
            // is negative, so an update is reported.
            val initialVersionOrder = compareValuesBy(
                currentInitialVersionNumber, iosLatestInitialVersionNumber, { it[0] }, { it.getOrElse(1) { 0 } }
            )
            if (initialVersionOrder < 0) {
                return if (isMandatory) {
                    UpdateType.Critical
                } else {
                    UpdateType.NonCritical
                }
            } else if (initialVersionOrder == 0) {
                // With the same major and minor, the third component decides, and any "-" suffix
                // is dropped from the current one. So 4.10.2-beta against 4.10.3 compares 2 with 3
                // and reports an update.
                val currentVersionLastNumber =
                    if (currentVersionComponents.size > 2) currentVersionComponents[2].substringBefore(
                        "-"
                    ).toInt() else 0
                val iosLatestVersionLastNumber =
                    if (iosVersionComponents.size > 2) iosVersionComponents[2].toInt() else 0
                if (currentVersionLastNumber < iosLatestVersionLastNumber) {
                    return if (isMandatory) UpdateType.Critical else UpdateType.NonCritical
                }

                return UpdateType.None
            } else {
                return UpdateType.None
            }
        } catch (e: Exception) {
            return UpdateType.None
        }
    }
}
