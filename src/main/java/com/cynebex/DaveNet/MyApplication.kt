/*
 * Starts Android method tracing under the name "startup" as soon as the application process is
 * created.
 */
package com.cynebex.DaveNet

import android.app.Application
import android.os.Debug

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Debug.startMethodTracing("startup")
    }
}
