/*
 * Robolectric tests of utilities against a bare Activity: Logger appending to a log file,
 * RuntimePermissionUtil asking for camera and storage, and the update check from parsing a config
 * string to the dialog Helper shows. JUnit builds a new test instance, and so a fresh activity,
 * for each test.
 */
package com.cynebex.DaveNet.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilityJobsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun logInfo_appendsLinesToTheLogFile() {
        Logger.logInfo(activity, "first line")
        Logger.logInfo(activity, "second line")
        // Only the last two lines are checked, since the file may already hold lines; whatever
        // comes before the colon is not checked.
        val lines = File(activity.getExternalFilesDir(null), "Logs/log.txt").readLines()
        assertTrue(lines[lines.size - 2].endsWith(":first line"))
        assertTrue(lines.last().endsWith(":second line"))
    }

    @Test
    fun camera_isAskedFor_beforeTheCallbackRuns() {
        var granted = 0
        val callback = object : RuntimePermissionUtil.OnCameraPermissionGranted {
            override fun onCameraPermissionGranted() { granted++ }
        }
        val util = RuntimePermissionUtil(activity)
        // Without the permission, the first call only asks for it, using the util's own request
        // code, and the callback waits.
        util.requestCamera(callback)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(util.CAMERA_PERMISSION_REQUEST_CODE, request.requestCode)
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        assertEquals(0, granted)

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
        // Once granted, the same call runs the callback at once, exactly once.
        util.requestCamera(callback)
        assertEquals(1, granted)
    }

    @Test
    fun storageDialog_continueAsksWithTheStorageCode_cancelClosesTheScreen() {
        val util = RuntimePermissionUtil(activity)
        util.showRequestPermissionDialog(TypeOfPermission.File, PermissionPopupType.Initial, util.filePermission, "Title", "Body")
        // Continue asks with storageRequestCode; the idle runs any work the click posted.
        util.permissionRequestDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(util.storageRequestCode, shadowOf(activity).lastRequestedPermission.requestCode)

        util.showRequestPermissionDialog(TypeOfPermission.File, PermissionPopupType.Initial, util.filePermission, "Title", "Body")
        // Cancel on the storage dialog finishes the activity.
        util.permissionRequestDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updatePrompt_criticalCannotBeDismissed_optionalCan_andOkOpensTheStore() {
        // An empty config string means no update.
        assertEquals(UpdateType.None, DeviceUtility.getUpdateInformation("", "4.00.0056"))
        assertEquals(UpdateType.None, DeviceUtility.getUpdateInformation("on|on|9.0", "4.00.0056"))
        // minor versions compare as whole numbers (an empty flag reads as on here)
        assertEquals(UpdateType.None, DeviceUtility.getUpdateInformation("|off|4.9.0|||", "4.10.0"))
        // 4.10.0 against 4.9.0: minor 10 is greater than 9, so an update is offered, whereas as
        // text "10" would sort before "9".
        assertEquals(UpdateType.NonCritical, DeviceUtility.getUpdateInformation("|off|4.10.0|||", "4.9.0"))

        // An optional update dialog is cancelable and has a negative button; a critical one is not
        // cancelable.
        val helper = Helper(activity)
        helper.checkVersionUpdate(UpdateType.NonCritical, activity)
        val optional = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(optional).isCancelable)
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)

        helper.checkVersionUpdate(UpdateType.Critical, activity)
        val critical = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertFalse(shadowOf(critical).isCancelable)
        // The positive button sends ACTION_VIEW to the store listing that ends in this app's
        // package id.
        critical.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.endsWith("id=com.cynebex.DaveNet"))
    }
}
