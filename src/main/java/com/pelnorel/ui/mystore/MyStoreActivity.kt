/*
 * Shows the activity_my_store layout in a plain activity that does no further setup and keeps no
 * state.
 */
package com.pelnorel.ui.mystore

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelnorel.R

class MyStoreActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_store)
    }
}
