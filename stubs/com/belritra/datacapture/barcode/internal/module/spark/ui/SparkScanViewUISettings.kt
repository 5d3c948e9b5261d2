// Stand-in for the barcode SDK's SparkScanViewUISettings: eight on/off flags of the scan view's UI.
package com.belritra.datacapture.barcode.internal.module.spark.ui

class SparkScanViewUISettings(
    private val flagO: Boolean = false,
    private val flagF: Boolean = false,
    private val flagG: Boolean = false,
    private val flagE: Boolean = false,
    private val flagS: Boolean = false,
    private val flagA: Boolean = false,
    private val flagI: Boolean = false,
    private val flagL: Boolean = false,
) {
    fun o(): Boolean = flagO
    fun f(): Boolean = flagF
    fun g(): Boolean = flagG
    fun e(): Boolean = flagE
    fun s(): Boolean = flagS
    fun a(): Boolean = flagA
    fun i(): Boolean = flagI
    fun l(): Boolean = flagL
}
