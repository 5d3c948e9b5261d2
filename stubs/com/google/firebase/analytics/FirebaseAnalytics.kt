// Stand-in for Firebase Analytics, which is not served here: it writes each event with its
// parameters to the log (tag FirebaseAnalytics) and keeps it in loggedEvents, so a run can see it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        val text = params?.keySet()?.joinToString { "$it=${params.get(it)}" } ?: ""
        Log.i("FirebaseAnalytics", "$name {$text}")
        loggedEvents.add(name to params)
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    companion object {
        private val instance = FirebaseAnalytics()
        val loggedEvents: MutableList<Pair<String, Bundle?>> = mutableListOf()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
