/*
 * Holds four barcode strings plus refactored data and two flags; every property has a default, so
 * it can be built with no arguments.
 */
package com.cynebex.DaveNet.data

data class BarcodeFields(
    var customerPartNumber: String = "",
    var supplierPartNumber: String = "",
    var serialNumber: String = "",
    var unitModelNumber: String = "",
    var refactoredData: String = "",
    var isRebaccaBarcode: Boolean = false,
    var isRawData: Boolean = false
)
