/*
 * A one-pixel activity pinned to the top-left corner that relays the result for request code 1234
 * to the static onActivityResult callback and then finishes.
 */
package com.baidu.gamebooster.boostertranslate

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity

class ShowFloatingViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
            window.attributes = this
        }
    }

    companion object {
        /**
         * Static and shared, so it stays set after the activity finishes and is invoked by
         * whichever instance receives the result.
         */
        var onActivityResult: ((Int, Intent?) -> Unit)? = null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("######", "ShowFloatingViewActivity:resultCode:" + resultCode + ", data:" + data)
        if (requestCode == 1234) {
            onActivityResult?.invoke(resultCode, data)
        }
        // Finishes for every request code, not just 1234.
        finish()
    }
}
