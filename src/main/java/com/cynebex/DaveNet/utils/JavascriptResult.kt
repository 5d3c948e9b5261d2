/*
 * Adapts a WebView JavaScript callback into a CompletableFuture. Gson decodes the JSON-encoded
 * result into a plain string, and a decode failure completes the future exceptionally.
 */
package com.cynebex.DaveNet.utils

import android.webkit.ValueCallback
import com.google.gson.Gson
import java.util.concurrent.CompletableFuture

class JavascriptResult : ValueCallback<String> {

    private val source = CompletableFuture<String>()

    override fun onReceiveValue(result: String?) {
        try {
            val element = Gson().fromJson(result, String::class.java)
            source.complete(element)
        } catch (e: Exception) {
            source.completeExceptionally(e)
        }
    }

    fun getJsResult(): CompletableFuture<String> {
        return source
    }
}
