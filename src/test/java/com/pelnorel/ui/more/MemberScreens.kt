/*
 * Shared Robolectric helpers for the account and membership tests. They open the account screen as
 * a signed-in member, find views, and click then settle. They also drive dialogs, run a started
 * screen and return its result, and read row texts out of lists. Most actions end with settle, so
 * later reads see the app after the main thread has caught up. dialog, toast and alert each read
 * the latest dialog or toast Robolectric recorded, so they refer to whatever appeared last.
 */
package com.pelnorel.ui.more

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelnorel.R
import com.pelnorel.host.AppHost.Companion.app
import com.pelnorel.host.AppHost.Companion.launch
import com.pelnorel.host.AppHost.Companion.nextStarted
import com.pelnorel.host.AppHost.Companion.preference
import com.pelnorel.host.AppHost.Companion.runUntil
import com.pelnorel.host.AppHost.Companion.settle
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** Dewi, signed in, on her account screen with her profile loaded as pulling it to refresh does. */
fun openAccount(): MoreActivity {
    preference.storeToken("token-dewi")
    val more = launch(Intent(app, MoreActivity::class.java)) as MoreActivity
    // Pulling to refresh is what loads the profile; the wait ends once the stored user data has a
    // name.
    more.onPullRefresh()
    runUntil { preference.userData.nama != null }
    return more
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

val dialog: Dialog get() = ShadowDialog.getLatestDialog()

val toast: String? get() = ShadowToast.getTextOfLatestToast()

fun click(view: View) {
    view.performClick()
    settle()
}

/**
 * Defaults to the positive button and settles after the click, like every click made through
 * click.
 */
fun MaterialDialog.press(which: WhichButton = WhichButton.POSITIVE) = click(getActionButton(which))

fun Dialog.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** Opens the screen [from] asked for, lets [work] use it, and hands its result back to [from]. */
fun result(from: Activity, work: (Activity) -> Unit = {}): Activity {
    val intent = nextStarted()!!
    val screen = launch(intent)
    settle()
    work(screen)
    // Hands the child's result code and result intent to the opener, so the opener's
    // onActivityResult runs as if the child had finished.
    shadowOf(from).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    settle()
    return screen
}

/** The texts a list row shows, in order. */
fun View.texts(): List<String> = if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
else listOfNotNull((this as? TextView)?.text?.toString()?.takeIf { visibility == View.VISIBLE && it.isNotEmpty() })

fun RecyclerView.rows(): List<List<String>> {
    // Measures and lays out at a fixed 1080 by 4000, so rows get bound as children without a real
    // screen; only rows that fit in that area are returned.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it).texts() }
}

/**
 * Builds each row through the adapter rather than reading the ListView's children, so it works
 * before layout. Every row must have an R.id.name TextView.
 */
fun ListView.names() = (0 until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(R.id.name).text.toString() }

fun ListView.pick(position: Int) {
    performItemClick(null, position, 0)
    settle()
}

/**
 * Encodes a blank ARGB bitmap of the given size as a JPEG at quality 90, giving the pickers a
 * photo of known size.
 */
fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
}.toByteArray()

/** The text of the success or failure alert on top, if one is. */
val alert: String? get() = (dialog as? SweetAlertDialog)?.contentText
