/*
 * Pairs raw data with its refactored form; both must be given and are non-null.
 */
package com.cynebex.DaveNet.data

data class NoRawDataList(
    var rawData: String,
    var refactoredData: String
)
