/*
 * Lets web view helpers switch the host screen between loading, logging-in, web and zoom views.
 */
package com.cynebex.DaveNet.interfaces

import com.cynebex.DaveNet.enums.AutoLoginType

interface IWebviewclientToActivity {
    fun hideLoading()
    fun showLoading()
    fun showLoggingInView(reason: AutoLoginType)
    fun showWebview()
    fun showZoomeView()
}
