/*
 * Turns a raw barcode scan into BarcodeFields. getFieldsFromScannedData splits the scan into
 * fields and passes them to runScanLogicFromScannedData. That method matches each field's prefix
 * against key symbols from the dataMatrixFields.json asset; a field with no matching key is tested
 * against regex masks from serial_number_masks.json. The caller then picks one refactoredData
 * value, or falls back to the whole scan flagged as raw. The loaders read their asset on every
 * call, and a loader that fails returns null, so parsing goes on with fewer rules.
 */
package com.cynebex.DaveNet.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cynebex.DaveNet.data.BarcodeFields
import com.cynebex.DaveNet.data.DataMatrixFields
import com.cynebex.DaveNet.data.SerialNumberMask

object BarcodeHelper {

    fun getFieldsFromScannedData(data: String, context: Context): BarcodeFields {
        val splitPattern = charArrayOf()
        var scanData = BarcodeFields()
// quick Logic to split the data manually to get the fields
        val scannedDataLine = data.split(*splitPattern)
        var scannedData: BarcodeFields? = null

        if(data.contains("\r")) {
            val scannedDataLineSplit = data.split(*splitPattern)
            scannedData = runScanLogicFromScannedData(scannedDataLineSplit, context)
        } else {
            scannedData = runScanLogicFromScannedData(scannedDataLine, context)
        }

        if(scannedData != null) {
            scanData = scannedData
        }
        // With no serial number, a part number becomes refactoredData. The checks run in order and
        // each later match overwrites, so unit model number beats supplier part number, which
        // beats customer part number: customer "A1" plus model "M5" gives "M5".
        if(scanData.serialNumber.isEmpty()) {
            if(scanData.customerPartNumber.isNotEmpty()) {
                scanData.refactoredData = scanData.customerPartNumber
            }
            if(scanData.supplierPartNumber.isNotEmpty()) {
                scanData.refactoredData = scanData.supplierPartNumber
            }
            if(scanData.unitModelNumber.isNotEmpty()) {
                scanData.refactoredData = scanData.unitModelNumber
            }
        }

        // Whenever no field mapping filled refactoredData, the untouched scan string becomes the
        // result and isRawData marks it.
        if(scanData.refactoredData.isEmpty()) {
            scanData.isRawData = true
            scanData.refactoredData = data
        }

        return scanData
    }

    /**
     * Parses the mask list with Gson; a missing or malformed asset is logged and gives null, which
     * validateSerialNumber treats as no masks.
     */
    private fun getSerialNumberMasks(context: Context): List<SerialNumberMask>? {
        return try {
            val json = context.assets.open("serial_number_masks.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<SerialNumberMask>>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception)
        {
            Log.e("ContractorAppLog", "getSerialNumberMasks: Exception ")
            null
        }
    }

    private fun getDataMatrixFields(context: Context): List<DataMatrixFields>? {
        return try {
            val json = context.assets.open("dataMatrixFields.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<DataMatrixFields>>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception)
        {
            Log.e("ContractorAppLog", "getDataMatrixFields: Exception")
            null
        }
    }
    /**
     * Fields are visited in order, so a later field that writes the same property replaces an
     * earlier one.
     */
    private fun runScanLogicFromScannedData(rawData: List<String>, context: Context): BarcodeFields {
        val data = BarcodeFields()
        try {
            val allDataMatrixFields = getDataMatrixFields(context)
            for (field in rawData) {
                // Takes the first definition whose key symbol prefixes the field, ignoring case,
                // so the order of definitions in the JSON decides which key wins when one symbol
                // starts another.
                val selectedDM = allDataMatrixFields?.firstOrNull { dm -> field.startsWith(dm.keysymbol, true) }
                if (selectedDM != null) {
                    when (selectedDM.keysymbol) {
                        "" -> data.unitModelNumber = field.substring(selectedDM.keysymbol.length)
                        "", "" -> if (field.length == 17) {
                            // After the key come 5 model characters and then 10 serial characters.
                            // With a 2-character key, a 17-character field gives characters 2-6 as
                            // the model and 7-16 as the serial.
                            data.unitModelNumber = field.substring(selectedDM.keysymbol.length, selectedDM.keysymbol.length + 5)
                            data.serialNumber = field.substring(selectedDM.keysymbol.length + 5, selectedDM.keysymbol.length + 15)
                        }
                        "" -> data.customerPartNumber = field.substring(selectedDM.keysymbol.length)
                        "" -> data.serialNumber = field.substring(selectedDM.keysymbol.length)
                        "" -> data.serialNumber = field.substring(selectedDM.keysymbol.length)
                        "" -> data.serialNumber = field.substring(selectedDM.keysymbol.length)
                        "" -> data.supplierPartNumber = field.substring(selectedDM.keysymbol.length)
                    }
                } else {
                    val sm = validateSerialNumber(field, context)
                    if (sm != null) {
                        data.serialNumber = field
                    }
                }
            }
        } catch (e: Exception) {
            // the fields parsed so far are returned
        }
        return data
    }

    /**
     * The loop never breaks, so the last mask whose regex finds a match anywhere in the field
     * wins. An invalid pattern throws and ends the loop, keeping any earlier match.
     */
    private fun validateSerialNumber(rawData: String, context: Context): SerialNumberMask? {
        var sSerialNumberMask: SerialNumberMask? = null
        try {
            val allSerialNumberMask = getSerialNumberMasks(context)
            if (allSerialNumberMask != null) {
                for (serialNumberMask in allSerialNumberMask) {
                    val regularExpressionPattern = Regex(serialNumberMask.Mask)
                    val results = regularExpressionPattern.find(rawData)
                    if (results != null) {
                        sSerialNumberMask = serialNumberMask
                    }
                }
            }
        } catch (e: Exception) {
        }
        return sSerialNumberMask
    }
}
