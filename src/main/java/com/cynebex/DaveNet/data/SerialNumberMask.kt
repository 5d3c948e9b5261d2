/*
 * Holds a serial-number mask, its plant fields, and the start position and length of the build
 * year, month and week, all kept as strings.
 */
package com.cynebex.DaveNet.data

data class SerialNumberMask(
    var Mask: String,
    var Plant: String,
    var Plnt: String,
    var PlantType: String,
    var BuildYearStartPos: String,
    var BuildYearLength: String,
    var BuildMonthStartPos: String,
    var BuildMonthLength: String,
    var BuildWeekStartPos: String,
    var BuildWeekLength: String
)
