// Stand-in for Anko (org.jetbrains.anko.sdk27.coroutines): listeners whose handlers run in a coroutine on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) =
    setOnClickListener { v -> GlobalScope.launch(context) { handler(v) } }

fun CompoundButton.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit
) = setOnCheckedChangeListener { buttonView, isChecked -> GlobalScope.launch(context) { handler(buttonView, isChecked) } }
