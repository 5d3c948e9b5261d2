/*
 * Pairs a key symbol with a key name; both must be given and are non-null.
 */
package com.cynebex.DaveNet.data

data class DataMatrixFields(
    var keysymbol: String,
    var keyname: String
)
