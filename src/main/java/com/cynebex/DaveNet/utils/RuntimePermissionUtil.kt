/*
 * Helps an activity ask for Android runtime permissions. Storage requests go straight to the
 * system or, when a rationale should be shown, through showRequestPermissionDialog first. Camera
 * requests either go to the system or call back at once if already granted. The dialog's Continue
 * button uses the request code stored in permissionRequestCode, and its Cancel button finishes the
 * activity.
 */
package com.cynebex.DaveNet.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

class RuntimePermissionUtil(activity: Activity) {
    var currentActivity: Activity
    var permissionRequestDialog: AlertDialog? = null
    /**
     * Codes one to five are used only by the dialog path, while the direct storage and camera
     * requests use 101 and 102. A result handler in the activity must therefore accept both sets.
     */
    var locationRequestCode = 1
    var contactsRequestCode = 2
    var storageRequestCode = 3
    var callRequestCode = 4
    var cameraRequestCode = 5
    /**
     * Set by showRequestPermissionDialog and read later by the Continue button's handler.
     */
    var permissionRequestCode = 0
    val filePermission =
        arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

    val cameraPermission = arrayOf(android.Manifest.permission.CAMERA)
    val STORAGE_PERMISSION_REQUEST_CODE = 101
    val CAMERA_PERMISSION_REQUEST_CODE = 102
    interface OnCameraPermissionGranted{
        fun onCameraPermissionGranted();
    }
    /**
     * Returns NotRequired only when storage is already granted. Otherwise it posts the dialog or
     * request to the UI thread and returns PermissionAsking before either happens. A thrown
     * exception is logged and also yields PermissionAsking.
     */
    fun requestStoragePermissions() : AskRuntimePermission {
        // Check for storage permission
        try {
            if (currentActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                currentActivity.runOnUiThread(java.lang.Runnable {
                    if (currentActivity.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        showRequestPermissionDialog(
                            TypeOfPermission.File,
                            PermissionPopupType.Initial,
                            filePermission,
                            "Contoso App Permission",
                            "Allow Contoso app to access your device storage to save documents"
                        )

                    } else {
                        currentActivity.requestPermissions(filePermission, STORAGE_PERMISSION_REQUEST_CODE)
                    }
                });
                return AskRuntimePermission.PermissionAsking
            } else {
                return AskRuntimePermission.NotRequired
            }
        } catch (ex : Exception){
            Logger.logException(currentActivity, ex)
        }
        return  AskRuntimePermission.PermissionAsking

    }
    private fun hasCameraPermission() : Boolean{
        return  currentActivity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * When the camera is not yet granted the callback is not invoked here; the caller must handle
     * code 102 in the activity's permission result method.
     */
    fun requestCamera( callBack: OnCameraPermissionGranted){
        if (!hasCameraPermission()){
            currentActivity.requestPermissions(cameraPermission, CAMERA_PERMISSION_REQUEST_CODE)
        }
        else{
            callBack.onCameraPermissionGranted()
        }

    }
    /**
     * Opens this app's system details screen so the user can grant permissions by hand; the result
     * returns to the activity under code 233.
     */
    fun redirectToAppSetting(){
        val intent =  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", currentActivity.packageName, null);
        intent.data = uri;
        currentActivity.startActivityForResult(intent, 233)
    }
    fun showRequestPermissionDialog(
        typeOfPermission : TypeOfPermission,
        permissionPopupType: PermissionPopupType,
        permissions: Array<String>,
        headerMessage: String,
        bodyMessage: String
    ) {
        // Only one dialog shows at a time: calls made while one is visible are dropped, including
        // their request codes.
        if (permissionRequestDialog?.isShowing == true){
            return
        }
        // Example: File maps to 3, so Continue from a storage rationale requests with code 3
        // rather than the 101 used by requestStoragePermissions directly.
        this.permissionRequestCode = when(typeOfPermission ){

            TypeOfPermission.Location -> {
                locationRequestCode
            }
            TypeOfPermission.File -> {
                storageRequestCode
            }
            TypeOfPermission.Contacts -> {
                contactsRequestCode
            }
            TypeOfPermission.CallPhone -> {
                callRequestCode

            }
            TypeOfPermission.Camera -> {
                cameraRequestCode
            }
        }
        permissionRequestDialog = AlertDialog.Builder(currentActivity).create()
        permissionRequestDialog?.setMessage(bodyMessage)
        permissionRequestDialog?.setTitle(headerMessage)
        // Only Initial and GotoSettings get a Continue button: Initial re-requests the
        // permissions, and GotoSettings opens the app settings screen.
        when(permissionPopupType){
            PermissionPopupType.Initial -> {
                permissionRequestDialog?.setButton(DialogInterface.BUTTON_POSITIVE, "Continue") { dialogInterface: DialogInterface, i: Int ->

                    currentActivity.runOnUiThread(java.lang.Runnable {
                        permissionRequestDialog?.hide()
                        permissionRequestDialog?.cancel()
                        currentActivity.requestPermissions(permissions, permissionRequestCode)

                    });

                }
            }

            PermissionPopupType.GotoSettings -> {
                permissionRequestDialog?.setButton(DialogInterface.BUTTON_POSITIVE, "Continue") { dialogInterface: DialogInterface, i: Int ->

                    currentActivity.runOnUiThread(java.lang.Runnable {
                    permissionRequestDialog?.hide()
                    permissionRequestDialog?.cancel()
                        redirectToAppSetting()

                });

                }
            }
            else -> {

            }
        }

        // Cancel finishes the activity in every popup type, so declining leaves the screen.
        permissionRequestDialog?.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel"
        )
        { dialogInterface: DialogInterface, i: Int ->
            currentActivity.runOnUiThread(java.lang.Runnable {
                permissionRequestDialog?.hide()
                permissionRequestDialog?.cancel()
                currentActivity.finish()
            });

        }
        permissionRequestDialog?.show()
    }

    init {
        currentActivity = activity
    }
}
