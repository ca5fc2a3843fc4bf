/*
 * Collects helpers an Android app calls from its screens: money and timestamp formatting, dialogs,
 * toasts and snackbars, status bar and window flags, Picasso image loading, clipboard copy, a date
 * picker and logout. Most timestamp helpers take "yyyy-MM-dd HH:mm:ss" strings, parse them in the
 * device's default locale and time zone, and reformat them. The two relative formatters label
 * today and yesterday by comparing year and day-of-year against the current clock. The UI helpers
 * keep no state between calls and act only on the Context, Activity or views passed in.
 * snackBarCustom needs that Context to be an Activity.
 */
package com.pelnorel.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.preload.PreLoadActivity
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import es.dmoral.toasty.Toasty
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.intentFor

/**
 * A Kotlin object with no fields, so there is one shared instance and calls don't affect each
 * other.
 */
object Tools {

    // Scroll to the bottom of the target view
    fun nestedScrollTo(nested: NestedScrollView, targetView: View) {
        // post defers the scroll until after the pending layout pass, so targetView.bottom holds
        // its laid-out value rather than zero on a freshly inflated view.
        nested.post(Runnable { nested.scrollTo(500, targetView.bottom) })
    }

    // Hiding keyboard from View
    fun hideKeyboardFrom(context: Context, view: View) {
        // Only the view's window token is passed on, so any view attached to the focused window
        // works; flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Formating Number To Rupiah
    fun toRupiahFormat(value: String): String {
        val regex = Regex(",")
        val value = if(value == "null" || value == "") "0" else value
        // The pattern has no fraction digits, so decimals are rounded away; with a locale whose
        // grouping separator is a comma, "1500000" becomes "1,500,000", the replace below turns it
        // into "1.500.000", and the result is "Rp1.500.000".
        var result = DecimalFormat("#,###,###").format(value.toDouble())
        result = result.replace(regex, replacement = ".")
        return "Rp$result"
    }

    fun toRupiahFormatCustom(value: String): String {
        val regex = Regex(",")
        // Integer division truncates to whole thousands: "25500" gives 25 and "Rp 25rb", "1500000"
        // gives 1500 and "Rp 1.500rb", and anything under 1000 gives "Rp 0rb"; the value must
        // parse as an Int.
        val thousands = (value.toInt() / 1000).toString()
        var result = DecimalFormat("#,###,###").format(thousands.toDouble())
        result = result.replace(regex, replacement = ".")
        return "Rp $result" + "rb"
    }

    fun dateTimeFormatNormal(time: String): String {
        var dateTM: Date? = null
        try {
            dateTM = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Both formatters use the default time zone, as the parser did, so the clock time is
        // unchanged: an input ending "14:05:33" ends "14:05 WIB". The WIB suffix is appended text,
        // not a zone conversion.
        val tDate = SimpleDateFormat("dd/MM/yyyy").format(dateTM)
        val tTime = SimpleDateFormat("HH:mm").format(dateTM)
        return "$tDate, $tTime WIB"
    }

    fun dateFormat(time: String): String {
        var dateTM: Date? = null
        try {
            dateTM = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar: Calendar = Calendar.getInstance()
        calendar.time = dateTM

        val calendarToday: Calendar = Calendar.getInstance()

        val calendarYesterday: Calendar = Calendar.getInstance()
        // Subtracting one from DAY_OF_MONTH rolls back across month and year boundaries, and the
        // checks below compare YEAR together with DAY_OF_YEAR, so the first day of a year still
        // finds the previous year's last day as yesterday.
        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1)

        var dateChat: Date? = null
        try {
            dateChat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val calendarChat: Calendar = Calendar.getInstance()
        calendarChat.time = dateChat

        // Three outcomes for a time of 14:05: today gives "14:05", yesterday gives "Kemarin,
        // 14:05", and any other day, past or future, gives the slash-separated date followed by ",
        // 14:05".
        return if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)
            && calendar.get(Calendar.DAY_OF_YEAR) == calendarToday.get(
                Calendar.DAY_OF_YEAR
            )
        ) {
            SimpleDateFormat("HH:mm").format(dateTM)
        } else if (calendar.get(Calendar.YEAR) == calendarYesterday.get(Calendar.YEAR)
            && calendar.get(Calendar.DAY_OF_YEAR) == calendarYesterday.get(
                Calendar.DAY_OF_YEAR
            )
        ) {
            "Kemarin, ${SimpleDateFormat("HH:mm").format(dateTM)}"
        } else {
            val dateResult = SimpleDateFormat("dd/MM/yyyy").format(dateTM)
            val timeResult = SimpleDateFormat("HH:mm").format(dateTM)
            "$dateResult, $timeResult"
        }
    }

    fun getTimeStringFromDate(date: Date): String {
        // Locale.US fixes ASCII digits, and HH is the 24-hour clock, so 2:05 PM gives "14:05".
        val calendarDateFormat = SimpleDateFormat("HH:mm", Locale.US)
        return calendarDateFormat.format(date)
    }

    fun getDate(time: String): String {
        var dateTM: Date? = null
        try {
            dateTM = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Keeps only the calendar date, reordered to day/month/year with slashes; the time part is
        // dropped.
        return SimpleDateFormat("dd/MM/yyyy").format(dateTM)
    }

    fun getTime(time: String): String {
        var dateTM: Date? = null
        try {
            dateTM = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Keeps only hours and minutes in 24-hour form: an input ending "14:05:33" gives "14:05",
        // with the seconds dropped.
        return SimpleDateFormat("HH:mm").format(dateTM)
    }

    fun dateFormatChat(date: Date): String {

        // Round-tripping the Date through this text and the parse below drops the milliseconds,
        // which doesn't affect the day comparison.
        val stringDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

        var dateTM: Date? = null
        try {
            dateTM = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stringDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val calendar: Calendar = Calendar.getInstance()
        calendar.time = dateTM

        val calendarToday: Calendar = Calendar.getInstance()

        val calendarYesterday: Calendar = Calendar.getInstance()
        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1)

        var dateChat: Date? = null
        try {
            dateChat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stringDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val calendarChat: Calendar = Calendar.getInstance()
        calendarChat.time = dateChat

        // Unlike dateFormat this returns only a day label with no time: "Hari ini" for today,
        // "Kemarin" for yesterday, otherwise the spelled-out date from
        // getDateStringFromDateTimeline.
        return if (calendar.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR)
            && calendar.get(Calendar.DAY_OF_YEAR) == calendarToday.get(
                Calendar.DAY_OF_YEAR
            )
        ) {
            "Hari ini"
        } else if (calendar.get(Calendar.YEAR) == calendarYesterday.get(Calendar.YEAR)
            && calendar.get(Calendar.DAY_OF_YEAR) == calendarYesterday.get(
                Calendar.DAY_OF_YEAR
            )
        ) {
            "Kemarin"
        } else {
            getDateStringFromDateTimeline(dateTM!!)
        }
    }

    /**
     * Builds "day monthName year" with the month written out: day "07" and month "03" give "07
     * Maret" followed by the four-digit year, and the day keeps its zero padding.
     */
    private fun getDateStringFromDateTimeline(date: Date): String {

        val dateFormatDayChat = SimpleDateFormat("dd", Locale.US)
        val dateFormatMonthChat = SimpleDateFormat("MM", Locale.US)
        val dateFormatYearChat = SimpleDateFormat("yyyy", Locale.US)
        val getDayStringChat = dateFormatDayChat.format(date)
        val getMonthStringChat = dateFormatMonthChat.format(date)
        val getYearStringChat = dateFormatYearChat.format(date)

        // With Locale.US, "MM" yields a two-digit zero-padded month, which is why every key
        // carries a leading zero where needed.
        val monthChatByNumber = when (getMonthStringChat) {
            "01" -> "Januari"
            "02" -> "Febuari"
            "03" -> "Maret"
            "04" -> "April"
            "05" -> "Mei"
            "06" -> "Juni"
            "07" -> "July"
            "08" -> "Agustus"
            "09" -> "September"
            "10" -> "Oktober"
            "11" -> "November"
            "12" -> "Desember"
            else -> {
                ""
            }
        }

        return "$getDayStringChat $monthChatByNumber $getYearStringChat"
    }

    fun datePicker(mContext: Context, onGetDate: (String) -> Unit) {

        val cal = Calendar.getInstance()
        // DatePickerDialog reports a zero-based month, the same convention as Calendar.MONTH, so
        // it is stored unchanged; the time of day left in cal never reaches the callback because
        // the pattern has date fields only.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val myFormat = "yyyy-MM-dd"
            // Locale.US keeps the digits ASCII, so the "yyyy-MM-dd" text the callback receives
            // does not depend on the device language.
            val sdf = SimpleDateFormat(myFormat, Locale.US)

            val formatedDate = sdf.format(cal.time)
            onGetDate(formatedDate)
        }

        DatePickerDialog(
            mContext, dateSetListener,
            // set DatePickerDialog to point to today's date when it loads up
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
        // A null projection and selection ask for every column; only the first row is read below.
        val cursor: Cursor? = activity.contentResolver.query(contentURI, null, null, null, null)
        // Without a cursor the URI's own path is returned. Otherwise the DATA column of the first
        // row is used; a provider without that column or row gives the content URI itself, which
        // the uploads read as they read a file path.
        return if (cursor == null) {
            contentURI.path.toString()
        } else {
            val idx: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            if (idx < 0 || !cursor.moveToFirst()) contentURI.toString() else cursor.getString(idx)
        }
    }

    fun logout(mContext: Context) {
        val pref = PreferenceManager.getDefaultSharedPreferences(mContext)
        val userPref = UserPreference(pref)
        // Clears the stored token through UserPreference over the default shared preferences
        // before PreLoadActivity starts.
        userPref.removeToken()
        val intent = mContext.intentFor<PreLoadActivity>()
        // CLEAR_TASK works only together with NEW_TASK; the pair finishes every activity in the
        // current task so Back cannot return to an earlier screen, and NEW_TASK also lets a
        // non-Activity Context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }

    /**
     * The final true asks Toasty to show its icon; the three helpers below differ from this one
     * only in the Toasty style.
     */
    fun toastSuccess(context: Context, text: String, length: Int = Toast.LENGTH_SHORT) {
        Toasty.success(context, text, length, true).show()
    }

    fun toastInfo(context: Context, text: String, length: Int = Toast.LENGTH_SHORT) {
        Toasty.info(context, text, length, true).show()
    }

    fun toastWarning(context: Context, text: String, length: Int = Toast.LENGTH_SHORT) {
        Toasty.warning(context, text, length, true).show()
    }

    fun toastError(context: Context, text: String, length: Int = Toast.LENGTH_SHORT) {
        Toasty.error(context, text, length, true).show()
    }

    fun customStatusBar(
        activity: Activity,
        isTransparent: Boolean,
        color: Int = Color.WHITE,
        lightStatusBar: Boolean = false
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isTransparent) {
                // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the transparent bar
                // with stable insets, and the light flag asks for dark status icons.
                activity.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                activity.window.statusBarColor = Color.TRANSPARENT
            } else {
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.window.statusBarColor = color
            }
        } else {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is honoured only from API 23, so below that the flag
            // has no visible effect, and both branches set the bar to colorPrimary whatever color
            // was passed.
            if (isTransparent) {
                activity.window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                activity.window.statusBarColor =
                    ContextCompat.getColor(activity, R.color.colorPrimary)
            } else {
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.window.statusBarColor =
                    ContextCompat.getColor(activity, R.color.colorPrimary)
            }
        }

        // Toggle the light status bar flag
        if (lightStatusBar) {
            // Every branch above sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so this xor clears it, and
            // passing true therefore leaves light icons on the bar.
            activity.window.decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

    }

    /**
     * Sets or clears only the given bits: "or" adds them and "and" with the inverse removes them,
     * so flags 0b0110 with bits 0b0010 and on = false become 0b0100.
     */
    fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // Assigning the attributes back is what makes the window apply the changed flags; editing
        // winParams alone doesn't.
        win.attributes = winParams
    }

    fun displayImageFromUrl(
        img: ImageView,
        spinKit: SpinKitView?,
        url: String,
        errorImage: Int = R.drawable.image_error
    ) {
        // Picasso rejects an empty path with an exception, so an empty URL goes straight to the
        // error image instead.
        if (url == "") {
            img.setImageResource(errorImage)
            spinKit?.visibility = View.GONE
        } else {
            try {
                spinKit?.visibility = View.VISIBLE
                // Caps the decoded image at 1000x500 while keeping its aspect ratio; onlyScaleDown
                // leaves smaller images at their own size.
                Picasso.get()
                    .load(url)
                    .resize(1000, 500)
                    .onlyScaleDown()
                    .centerInside()
                    .into(img, object : Callback {
                        // Picasso delivers these callbacks on the main thread, so the spinner can
                        // be hidden directly in both outcomes.
                        override fun onSuccess() {
                            spinKit?.visibility = View.GONE
                        }

                        override fun onError(e: Exception) {
                            spinKit?.visibility = View.GONE
                            img.setImageResource(errorImage)
                        }
                    })
            } catch (e: Exception) {
            }
        }
    }

    fun snackBarCustom(
        mContext: Context,
        text: String,
        img: Int = R.drawable.ic_error_outline,
        color: Int = R.color.color_danger,
        lenght: Int = Snackbar.LENGTH_SHORT
    ) {

        // The cast requires an Activity; the snackbar attaches to the window's content view.
        val snackbar = Snackbar.make(
            (mContext as Activity).window.decorView.findViewById(android.R.id.content),
            "",
            lenght
        )

        // The message is empty and the background transparent, so only the card added below is
        // visible.
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)

        val li = mContext.layoutInflater
        // Inflated with a null parent, so the card's root layout params come from the
        // SnackbarLayout once it is added.
        val snackbarLayout = li.inflate(R.layout.snackbar_custom, null)

        val snackbarSuccessLayout = snackbar.view as Snackbar.SnackbarLayout
        snackbarSuccessLayout.setPadding(0, 0, 0, 0)

        val snackbarText = snackbarLayout.findViewById<TextView>(R.id.message)
        snackbarText.text = text

        val snackbarIcon = snackbarLayout.findViewById<ImageView>(R.id.icon)
        snackbarIcon.setImageResource(img)

        val card = snackbarLayout.findViewById<CardView>(R.id.parent)
        // color is a color resource id, not an ARGB value, so callers pass R.color ids and
        // ContextCompat resolves them.
        card.setCardBackgroundColor(ContextCompat.getColor(mContext, color))

        // Index 0 places the custom card before the snackbar's own empty content view.
        snackbarSuccessLayout.addView(snackbarLayout, 0)
        snackbar.show()
    }

    fun bottomAlertDialog(mContext: Context, title: String, msg: String, onComplete: () -> Unit) {

        // customView inflates bottomsheet_confirm into dialog.view, which is why tv_title and
        // tv_message are looked up there; the sheet wraps that layout's height.
        val dialog = MaterialDialog(mContext, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16F)
            customView(R.layout.bottomsheet_confirm)
        }

        val tv_title = dialog.view.findViewById<TextView>(R.id.tv_title)
        tv_title.text = title

        val tv_msgTxt = dialog.view.findViewById<TextView>(R.id.tv_message)
        tv_msgTxt.text = msg

        // onComplete runs only from the accept button; the cancel button has no callback, so
        // closing the sheet any other way calls nothing.
        dialog.positiveButton(null, mContext.resources.getString(R.string.accept)) {
            onComplete()
        }
        dialog.negativeButton(null, mContext.resources.getString(R.string.cancel))
        dialog.show()

    }

    fun sweetDialog(
        mContext: Context,
        title: String,
        contentText: String,
        confirmText: String? = "Tutup",
        intent: Intent?,
        alertType: Int? = SweetAlertDialog.SUCCESS_TYPE
    ) {
        // alertType must be non-null; SUCCESS_TYPE applies when the argument is omitted.
        val sweetDialog = SweetAlertDialog(mContext, alertType!!)
            .setTitleText(title)
            .setContentText(contentText)
            .setConfirmText(confirmText)
            .setConfirmClickListener { dialog ->
                dialog.dismissWithAnimation()
                // The dialog is dismissed first; a null intent just closes it without navigating.
                if (intent != null) {
                    mContext.startActivity(intent)
                }
            }
        sweetDialog.show()
    }

    fun copyToClipBoard(
        activity: Activity,
        label: Int,
        text: String,
        msg: Int = R.string.copy_to_clipboard
    ) {
        val clipboard: ClipboardManager =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // label is a string resource id resolved into the clip's description label, which isn't
        // part of the pasted text; msg likewise resolves to the toast text.
        val clip: ClipData = ClipData.newPlainText(activity.getString(label), text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            activity,
            activity.getString(msg),
            Toast.LENGTH_SHORT
        ).show()
    }
}
