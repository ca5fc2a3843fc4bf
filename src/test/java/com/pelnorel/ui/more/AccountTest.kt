/*
 * Exercises the account screens of member 2 against the server's shop data, using the helpers in
 * MemberScreens. Each test opens a screen as that member and acts on its views and dialogs. It
 * then checks both what the screens show and what the shop recorded: profile fields, password,
 * address id and the uploaded photo bytes. Screens started for a result run inside result, which
 * hands their result back to the screen that opened them. Two tests cut the connection with
 * offline and expect the screen shown after a recreate to finish.
 */
package com.pelnorel.ui.more

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.account.ChangeProfileActivity
import com.pelnorel.ui.address.AddressActivity
import com.pelnorel.ui.signin.SignInViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppHost() {
    /**
     * Read again on each access, so assertions see the shop's record after the app has written to
     * it.
     */
    private val dewi get() = server.shop.members.first { it.id == "2" }

    @Test
    fun editProfileSavesFieldsBirthDateAndDistrictAndTheAccountShowsThem() {
        val more = openAccount()
        assertEquals("Dewi Sartika", more.v<TextView>(R.id.tv_profile_name).text.toString())
        click(more.v(R.id.change_profile))
        // The lambda runs inside the started edit screen; when it returns, that screen's result is
        // passed back to the account screen.
        result(more) { edit ->
            assertEquals("Coblong, Kota Bandung, Jawa Barat", edit.v<TextView>(R.id.tv_address).text.toString())
            edit.v<EditText>(R.id.et_fullname).setText("Dewi Anggraini")
            click(edit.v(R.id.tv_birthdate))
            (dialog as DatePickerDialog).run {
                // DatePicker months count from 0, so month 1 is February and the saved date
                // becomes 1991-02-03.
                updateDate(1991, 1, 3)
                click(getButton(DialogInterface.BUTTON_POSITIVE))
            }
            click(edit.v(R.id.tv_address))
            result(edit) { address ->
                val list = address.v<ListView>(R.id.listView)
                // The address list loads asynchronously, so every step polls with runUntil. Each
                // pick replaces the rows with the next level down: 3 top-level rows, then one row
                // under DKI Jakarta, then two under Jakarta Selatan.
                assertTrue(runUntil { list.adapter?.count == 3 })
                list.pick(list.names().indexOf("DKI Jakarta"))
                assertTrue(runUntil { list.names() == listOf("Jakarta Selatan") })
                list.pick(0)
                assertTrue(runUntil { list.names() == listOf("Kebayoran Baru", "Tebet") })
                // Typing in the search field filters the current list; "teb" leaves only Tebet.
                address.v<EditText>(R.id.searchView).setText("teb")
                assertTrue(runUntil { list.names() == listOf("Tebet") })
                list.pick(0)
            }
            assertEquals("Tebet, Jakarta Selatan, DKI Jakarta", edit.v<TextView>(R.id.tv_address).text.toString())
            click(edit.v(R.id.rv_save))
            (dialog as MaterialDialog).press()
            assertTrue(runUntil { alert == app.getString(R.string.update_profile_success) })
            edit.onBackPressed()
        }
        // The shop record now holds the new name, the picked date and the address id stored for
        // the picked district.
        assertEquals(listOf("Dewi Anggraini", "1991-02-03", "2102"), listOf(dewi.nama, dewi.tgl_lahir, dewi.id_alamat))
        assertTrue(runUntil { more.v<TextView>(R.id.tv_profile_name).text.toString() == "Dewi Anggraini" })
    }

    @Test
    fun changePasswordChecksItsFormAndServerAndTheNewPasswordSignsIn() {
        val more = openAccount()
        click(more.v(R.id.change_password))
        val sheet = dialog as MaterialDialog
        // Fills all three fields on the same sheet, presses its positive button and returns the
        // latest toast. Form checks answer at once, so their toasts can be read directly; the
        // server's answer needs runUntil.
        fun change(old: String, new: String, again: String): String? {
            sheet.type(R.id.et_old_password, old)
            sheet.type(R.id.et_new_password, new)
            sheet.type(R.id.et_new_password_verification, again)
            sheet.press()
            return toast
        }
        assertEquals("Password Lama minimal 3 karakter", change("ra", "baru123", "baru123"))
        assertEquals("Konfirmasi Password Baru tidak sama", change("rahasia2", "baru123", "baru321"))
        // A wrong old password passes the form checks and is refused by the server. The sheet
        // stays open for another try.
        change("salah9", "baru123", "baru123")
        assertTrue(runUntil { toast == "Password lama salah" })
        assertTrue(sheet.isShowing)
        change("rahasia2", "baru123", "baru123")
        assertTrue(runUntil { alert == app.getString(R.string.password_has_changed) })
        assertEquals("baru123", dewi.password)
        // A new SignInViewModel signs in with the new password, which shows the server now accepts
        // it.
        val signIn = SignInViewModel(more)
        signIn.doLogin("081234500002", "baru123")
        assertTrue(runUntil { signIn.data.value?.code == 200 })
    }

    /** Opens the photo sheet and picks by [option] (0 camera, 1 gallery), [work] answering the picker's request; the picked file. */
    private fun pickPhoto(more: Activity, option: Int, work: (Activity) -> Unit): File {
        click(more.v(R.id.civ_edit))
        // choose opens an AlertDialog list; option is the index of the row that gets clicked.
        click(dialog.findViewById(R.id.choose))
        (dialog as AlertDialog).listView.performItemClick(null, option, 0)
        settle()
        val picker = result(more, work)
        // The picker returns the cropped file's Uri under the "path" extra, and the file at that
        // path is what the tests inspect.
        return File(shadowOf(picker).resultIntent.getParcelableExtra<Uri>("path")!!.path!!)
    }

    /**
     * Decodes the bytes only to report width and height; for example, a square crop of a 300 by
     * 200 photo gives 200 to 200.
     */
    private fun size(photo: ByteArray) = BitmapFactory.decodeByteArray(photo, 0, photo.size).let { it.width to it.height }

    /** Answers the picker's gallery request with a 300 by 200 photo. */
    private fun fromGallery(picker: Activity) {
        val pick = nextStarted()!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Writes a 300 by 200 JPEG into the cache dir and answers ACTION_PICK with that file's
        // Uri.
        val photo = Uri.fromFile(File(app.cacheDir, "galeri.jpg").apply { writeBytes(jpeg(300, 200)) })
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo))
    }

    @Test
    fun aGalleryPhotoIsCroppedSquareUploadedAndBecomesTheAvatar() {
        val more = openAccount()
        val picked = pickPhoto(more, 1, ::fromGallery)
        // Cropping to a square keeps the shorter side, so the 300 by 200 gallery photo comes out
        // 200 by 200.
        assertEquals(200 to 200, size(picked.readBytes()))
        val sheet = more.changePhotoMDialog!!
        val preview = (sheet.findViewById<ImageView>(R.id.civ_profile).drawable as BitmapDrawable).bitmap
        // The sheet previews the same bitmap object that the activity keeps as selectedImage.
        assertSame(more.selectedImage, preview)
        sheet.press()
        // The condition is that the sheet has been dismissed; before each check the main looper is
        // advanced by 200 ms.
        assertTrue(upload { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); !sheet.isShowing })
        // The shop keys stored files by the part of the member's photo URL after /files/, and the
        // stored bytes must equal the cropped file.
        assertArrayEquals(picked.readBytes(), server.shop.files[dewi.foto.substringAfterLast("/files/")])
        assertSame(preview, (more.v<ImageView>(R.id.civ_profile).drawable as BitmapDrawable).bitmap)

        click(more.v(R.id.civ_edit))
        val again = dialog as MaterialDialog
        // With nothing newly picked, pressing save leaves the same sheet showing and still the
        // latest dialog.
        again.press()
        assertTrue(again.isShowing && dialog === again)
        // Calling the view model directly with an empty path gives the toast below and leaves no
        // dialog showing.
        more.viewModel.uploadImageProfile("")
        assertEquals("Please specify a file path!", toast)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theOldAccountPageSavesOnlyAPickedPhotoAndThenShowsTheUploadedOne() {
        preference.storeToken("token-dewi")
        // Hosts the older MoreFragment account page, whose avatar view is civProfile rather than
        // civ_profile.
        val more = show(MoreFragment())
        val host = more.requireActivity()
        click(host.v(R.id.civ_edit))
        val empty = dialog as MaterialDialog
        // Pressing save before any photo is picked does nothing: the same dialog stays showing and
        // is still the latest one.
        empty.press()
        assertTrue(empty.isShowing && dialog === empty)
        empty.dismiss()
        pickPhoto(host, 1, ::fromGallery)
        more.changePhotoMDialog!!.press()
        // Returns null until the view holds a BitmapDrawable, so the poll keeps waiting until
        // then.
        val photo = { (host.v<ImageView>(R.id.civProfile).drawable as? BitmapDrawable)?.bitmap?.let { it.width to it.height } }
        assertTrue(upload { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); photo() == (200 to 200) })
        host.supportFragmentManager.beginTransaction().remove(more).commitNow()
        // A late bitmap callback after the fragment is removed must not throw; the test passes if
        // this call returns.
        ProfilePhotoTarget(more).onBitmapLoaded(null, null)
    }

    @Test
    fun theProfileAndAddressScreensReportALostConnectionOnTheScreenShownAfterARotation() {
        openAccount()
        // Each pair holds a screen and the action that sends its request: saving the profile, or
        // picking the first top-level address row.
        for ((screen, send) in listOf<Pair<Class<out Activity>, (Activity) -> Unit>>(
            ChangeProfileActivity::class.java to { edit -> click(edit.v(R.id.rv_save)); (dialog as MaterialDialog).press() },
            AddressActivity::class.java to { address -> address.v<ListView>(R.id.listView).run { assertTrue(runUntil { adapter?.count == 3 }); pick(0) } })) {
            // Started directly and recreated before the action, so the request comes from the
            // instance created by the recreate.
            val controller = Robolectric.buildActivity(screen, Intent(app, screen)).setup()
            settle()
            controller.recreate()
            offline { send(controller.get()) }
            assertTrue(runUntil { controller.get().isFinishing })
        }
    }

    @Test
    fun aCameraPhotoIsScaledDownToAtMost1000Pixels() {
        val picked = pickPhoto(openAccount(), 0) { picker ->
            val shot = nextStarted()!!
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
            val out = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The Uri's path, /picker/camera.jpg, is resolved under the cache dir, and that file
            // is where the shot is written.
            assertEquals("content://com.pelnorel.fileprovider/picker/camera.jpg", out.toString())
            File(app.cacheDir, out.path!!).writeBytes(jpeg(1600, 1200))
            shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null)
        }
        // Cropped square and capped at 1000 pixels, the 1600 by 1200 shot comes out 1000 by 1000.
        assertEquals(1000 to 1000, size(picked.readBytes()))
    }
}
