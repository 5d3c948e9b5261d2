/*
 * Shown briefly at launch, this screen at once starts CynebexProsMainActivity and finishes itself.
 * Any data URI on the launching intent is passed on to the main activity.
 */
package com.cynebex.DaveNet.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cynebex.DaveNet.R

class SplashActivity : AppCompatActivity() {
    var deeplinkurl: String? = null
    var TAG: String = "CynebexProsLog"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Log.i(TAG, "onCreate: SplashActivity")

        var intent: Intent = Intent(
            this,
            CynebexProsMainActivity::class.java
        )

        // Copying the data means a deep link that opens the app reaches the main activity; without
        // this step the URI would be dropped.
        if (getIntent().getData() != null) {
            intent.data = getIntent().data
        }

        startActivity(intent)
        // Finishing here keeps Back from the main activity from returning to this screen.
        finish()
    }

    private fun callMainActivity() {
        startActivity(
            Intent(
                this,
                CynebexProsMainActivity::class.java
            )
        )
        finish()
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
