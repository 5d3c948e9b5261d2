/*
 * Counts how many of eight settings getters return true; a() reports whether at least one does.
 */
@file:JvmName("B3")

package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings

public fun SparkScanViewUISettings.a(): Boolean = b() > 0

public fun SparkScanViewUISettings.b(): Int =
    listOf(
        o(),
        f(),
        g(),
        e(),
        s(),
        a(),
        i(),
        l(),
    ).count { it }
