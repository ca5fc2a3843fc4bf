/*
 * Robolectric tests for the label screen, plus top-level helpers that drive the app's photo-picker
 * sheet, which the deposit tests also import. Before each test the class opens the label list for
 * member "2"; tests then add, edit, delete and pick labels through the form dialog and the rows,
 * checking results against the labels in `server.shop`. Photo choice goes through picker and
 * pickPhoto, which answer the started intent with a result; noPath makes the content resolver
 * answer a file URI with a row that holds no path. Rotation cases build a second LabelActivity and
 * act on both it and the first screen.
 */
package com.pelnorel.ui.label

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.model.label.LabelModelData
import com.pelnorel.standin.Label
import com.pelnorel.ui.more.press
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Throws when the latest dialog is absent or not a MaterialDialog, so callers settle after the
 * click that opens it.
 */
val latestDialog get() = ShadowDialog.getLatestDialog() as MaterialDialog

/** Opens the app's own picker sheet from [button] and taps [source] (gallery or camera); the intent it starts. */
fun picker(screen: Activity, button: View, source: Int = R.id.ll_camera): Intent {
    // Granted up front so permission checks on the way to the sheet pass without a prompt.
    shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    button.performClick()
    // Settling lets the sheet show before its source row is tapped, and again lets that tap start
    // its activity.
    AppHost.settle()
    latestDialog.view.findViewById<View>(source).performClick()
    AppHost.settle()
    // Takes the next activity started for a result by screen; callers feed its answer back with
    // receiveResult.
    return shadowOf(screen).nextStartedActivityForResult.intent
}

/** Picks a photo through the app's own picker sheet, as the gallery would answer with [file]. */
fun pickPhoto(screen: Activity, button: View, file: File) {
    val pick = picker(screen, button, R.id.ll_gallery)
    assertEquals(Intent.ACTION_PICK, pick.action)
    // The file gets three bytes, so a later upload can be checked by that size.
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.apply { writeBytes(byteArrayOf(1, 2, 3)) })))
}

/** As a gallery whose media row for [file] holds no file path. */
fun noPath(file: File) = shadowOf(AppHost.app.contentResolver).setCursor(Uri.fromFile(file), object : BaseCursor() {
    // One row, always positionable; any column name maps to index 0 and reads back as an empty
    // string, so the row holds no usable path.
    override fun getCount() = 1
    override fun moveToFirst() = true
    override fun getColumnIndex(columnName: String) = 0
    override fun getString(columnIndex: Int) = ""
    override fun close() {}
})

@RunWith(RobolectricTestRunner::class)
class LabelTest : AppHost() {
    private lateinit var screen: Activity
    private lateinit var list: RecyclerView
    // Recomputed on each access, so it reflects server changes made during a test.
    private val labels get() = server.shop.labels.filter { it.id_member == "2" }

    // Only laid-out children are read, so rows off screen are not counted.
    private fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    // An unknown name gives index -1, for which getChildAt returns null.
    private fun row(name: String) = list.getChildAt(names().indexOf(name))

    private fun form(): MaterialDialog {
        // The options item action_default opens the add form, which is then the latest dialog.
        shadowOf(screen).clickMenuItem(R.id.action_default)
        return latestDialog
    }

    private fun MaterialDialog.fill(name: String, phone: String, web: String = "") = apply {
        findViewById<EditText>(R.id.et_name).setText(name)
        findViewById<EditText>(R.id.et_phone_number).setText(phone)
        findViewById<EditText>(R.id.et_website).setText(web)
    }

    @Before
    fun openLabels() {
        preference.storeToken("token-dewi")
        screen = launch(Intent(app, LabelActivity::class.java))
        list = screen.findViewById(R.id.recyclerView)
        // The list must show as many rows as the member has labels before any test runs.
        assertTrue(runUntil { list.childCount == labels.size })
    }

    @Test
    fun aNewLabelIsUploadedWithItsLogoAndListed() {
        val form = form()
        pickPhoto(screen, form.findViewById(R.id.select_photo), File(app.cacheDir, "logo.png"))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.store_logo).visibility)
        form.fill("Toko Baru", "08123456", "baru.example").press()
        assertTrue(upload { "Toko Baru" in names() })
        val label = labels.single { it.toko == "Toko Baru" }
        assertEquals("08123456", label.tlp)
        assertEquals("baru.example", label.website)
        // The stored logo is looked up by the last path segment of label.logo and holds the three
        // bytes pickPhoto wrote.
        assertEquals(3, server.shop.files[label.logo.substringAfterLast('/')]!!.size)
        // A new form starts without a photo, so submitting it is refused.
        form().fill("Toko Kedua", "08123457").press()
        assertEquals("Anda belum memilih foto", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedUploadShowsTheServersMessage() {
        val form = form()
        pickPhoto(screen, form.findViewById(R.id.select_photo), File(app.cacheDir, "logo.png"))
        // Removing the token on the server makes the upload refused; finally restores it even when
        // the check fails.
        val dewi = server.shop.tokens.remove("token-dewi")!!
        try {
            form.fill("Toko Ditolak", "08123456").press()
            assertTrue(upload { ShadowToast.getTextOfLatestToast() == "Sesi berakhir, silakan masuk kembali" })
        } finally {
            server.shop.tokens["token-dewi"] = dewi
        }
        assertTrue(labels.none { it.toko == "Toko Ditolak" })
    }

    @Test
    fun aCancelledShotGivesNoPhotoAndAShotReplacesAPickedOne() {
        var form = form()
        // A cancelled camera result with no data leaves the form without a photo.
        shadowOf(screen).receiveResult(picker(screen, form.findViewById(R.id.select_photo)), Activity.RESULT_CANCELED, null)
        form.fill("Toko Foto", "08123456").press()
        assertEquals("Anda belum memilih foto", ShadowToast.getTextOfLatestToast())
        form = form()
        pickPhoto(screen, form.findViewById(R.id.select_photo), File(app.cacheDir, "lama.png"))
        val shot = picker(screen, form.findViewById(R.id.select_photo))
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null)
        // A camera result with no data still takes the URI the camera intent carried in
        // EXTRA_OUTPUT, replacing the gallery pick.
        assertEquals(shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), (screen as LabelActivity).image)
    }

    @Test
    fun aFailedOrUnstartedUploadClosesItsProgress() {
        val file = File(app.cacheDir, "hilang.png")
        var form = form()
        pickPhoto(screen, form.findViewById(R.id.select_photo), file)
        // The picked file is deleted before sending, so the upload fails and its progress dialog
        // must close.
        file.delete()
        form.fill("Toko Hilang", "08123456").press()
        assertTrue(upload { !latestDialog.isShowing })
        // The gallery answer now resolves to a row without a path, so no upload starts and the
        // progress dialog is already closed without waiting.
        noPath(file)
        form = form()
        pickPhoto(screen, form.findViewById(R.id.select_photo), file)
        form.fill("Toko Tanpa Jalur", "08123456").press()
        assertFalse(latestDialog.isShowing)
    }

    @Test
    fun theFormAsksForANameAPhoneAndAPhoto() {
        form().fill("ab", "08123456").press()
        // The name needs at least 3 characters and the phone at least 5: "ab" has 2, "0812" has 4,
        // while "08123" has 5 and reaches the photo check.
        assertEquals(app.getString(R.string.blib_form_min_length, app.getString(R.string.store_name), "3"), ShadowToast.getTextOfLatestToast())
        form().fill("Toko", "0812").press()
        assertEquals(app.getString(R.string.blib_form_min_length, app.getString(R.string.store_phone), "5"), ShadowToast.getTextOfLatestToast())
        form().fill("Toko", "08123").press()
        assertEquals("Anda belum memilih foto", ShadowToast.getTextOfLatestToast())
        // None of the refused forms started a service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aLabelIsEditedWithoutItsPhotoAndDeletedAfterConfirming() {
        row("Dewi Hijab Store").findViewById<View>(R.id.tv_edit).performClick()
        settle()
        val form = latestDialog
        assertEquals(app.getString(R.string.change_store), form.findViewById<TextView>(R.id.tv_title).text)
        // The edit form hides the photo section and is prefilled from the label.
        assertEquals(View.GONE, form.findViewById<View>(R.id.ll_photo).visibility)
        assertEquals("081234500002", form.findViewById<EditText>(R.id.et_phone_number).text.toString())
        form.fill("Dewi Hijab Official", "081234500009").press()
        assertTrue(runUntil { "Dewi Hijab Official" in names() })
        assertEquals("081234500009", labels.single { it.id == "61" }.tlp)

        // A label added on the server appears after the pull refresh.
        server.shop.labels += Label("991", "2", "Toko Lama", "0811111", "", "")
        (screen as LabelActivity).onPullRefresh()
        assertTrue(runUntil { "Toko Lama" in names() })
        row("Toko Lama").findViewById<View>(R.id.tv_delete).performClick()
        settle()
        // Cancelling the confirmation keeps the label on the server.
        latestDialog.press(WhichButton.NEGATIVE)
        assertTrue(labels.any { it.id == "991" })
        row("Toko Lama").findViewById<View>(R.id.tv_delete).performClick()
        settle()
        latestDialog.press()
        assertTrue(runUntil { "Toko Lama" !in names() })
        assertTrue(labels.none { it.id == "991" })
    }

    @Test
    fun aRefusedDeleteOrChangeStopsTheSpinnerAndClosesTheScreenShownAfterARotation() {
        server.shop.labels += Label("992", "2", "Toko Pindah", "0811112", "", "")
        (screen as LabelActivity).onPullRefresh()
        assertTrue(runUntil { "Toko Pindah" in names() })
        val edit = row("Toko Pindah").findViewById<View>(R.id.tv_edit)
        // A second screen is built and recreated as after a rotation; the list helpers now read
        // it, while edit still belongs to the first screen's row.
        val rotated = Robolectric.buildActivity(LabelActivity::class.java, Intent(app, LabelActivity::class.java)).setup().recreate().get()
        list = rotated.findViewById(R.id.recyclerView)
        assertTrue(runUntil { "Toko Pindah" in names() })
        // Deleting a label the server no longer has is refused; the shown screen must finish and
        // stop its refresh spinner.
        server.shop.labels.removeIf { it.id == "992" }
        row("Toko Pindah").findViewById<View>(R.id.tv_delete).performClick()
        settle()
        latestDialog.press()
        assertTrue(runUntil { rotated.isFinishing })
        assertFalse(rotated.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        // Editing the same missing label from the first screen is refused too and closes that
        // screen.
        edit.performClick()
        settle()
        latestDialog.fill("Toko Pindahan", "0811113").press()
        assertTrue(runUntil { screen.isFinishing })
        assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    @Test
    fun asAPickerATappedLabelIsHandedBack() {
        // With notStandAlone the screen acts as a picker: tapping the first row's inner view
        // returns label "61" as the result and finishes.
        val picker = launch(Intent(app, LabelActivity::class.java).putExtra("notStandAlone", true))
        val rows = picker.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { rows.childCount > 0 })
        (rows.getChildAt(0).findViewById<ViewGroup>(R.id.mrl)).getChildAt(0).performClick()
        settle()
        assertTrue(picker.isFinishing)
        assertEquals("61", shadowOf(picker).resultIntent.getParcelableExtra<LabelModelData>("data")!!.id)
    }
}
