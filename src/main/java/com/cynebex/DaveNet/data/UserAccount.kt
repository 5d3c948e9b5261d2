/*
 * Holds a user's name, password and three keep-signed-in flags, which default to null or false.
 */
package com.cynebex.DaveNet.data

data class UserAccount(
    var userName: String? = null,
    var passWord: String? = null,
    var keepmeSignin: Boolean = false,
    var UMEkeepmeSignin: Boolean = false,
    var EmpUMEkeepmeSignin: Boolean = false
)
