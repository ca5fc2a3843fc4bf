/*
 * Robolectric tests that drive the deposit features through their screens: a top-up and a
 * withdrawal from the account screen's form, the payment-proof upload for a waiting top-up, and
 * the history screen's deposit and point tabs. Each test acts on views, then checks both the text
 * the screens show and the records in `server.shop`, which the tests also read and change
 * directly. The private helpers find a fragment inside a history activity, wait for the rows of a
 * deposit sub-tab, tap a row or a view in it, and replay a drag for pull-to-refresh. Tests that
 * need a member session store that member's token in `preference` before opening a screen.
 */
package com.pelnorel.ui.deposit

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.garvoza.pelnorel.BMoney
import com.google.android.material.tabs.TabLayout
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.network.NetworkConfig
import com.pelnorel.standin.Ledger
import com.pelnorel.standin.Poin
import com.pelnorel.ui.base.RecyclerFragment
import com.pelnorel.ui.history.HistoryActivity
import com.pelnorel.ui.label.picker
import com.pelnorel.ui.more.alert
import com.pelnorel.ui.more.click
import com.pelnorel.ui.more.dialog
import com.pelnorel.ui.more.jpeg
import com.pelnorel.ui.more.names
import com.pelnorel.ui.more.openAccount
import com.pelnorel.ui.more.pick
import com.pelnorel.ui.more.press
import com.pelnorel.ui.more.result
import com.pelnorel.ui.more.rows
import com.pelnorel.ui.more.toast
import com.pelnorel.ui.more.type
import com.pelnorel.ui.more.v
import com.pelnorel.ui.point.HistoryPointFragment
import com.pelnorel.ui.preload.PreLoadActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DepositTest : AppHost() {
    /**
     * Re-read on every access, so a balance read after an action sees the server's current `saldo`
     * rather than a value taken earlier.
     */
    private val dewi get() = server.shop.members.first { it.id == "2" }
    /**
     * The same toast is expected for a missing bank and for an amount outside the accepted range,
     * so the tests tell these cases apart only by the input they give.
     */
    private val formAlert get() = app.getString(R.string.withdraw_topup_form_alert)

    /**
     * Casts to AppCompatActivity to reach the fragment manager; `first` throws if no attached
     * fragment is an instance of kind, so the history screen must already have added that page.
     */
    private fun fragment(history: Activity, kind: Class<*>) = (history as AppCompatActivity).supportFragmentManager.fragments.first { kind.isInstance(it) }

    /**
     * requireView throws while the fragment has no view, so this is used only after the activity
     * is launched.
     */
    private fun page(history: Activity, kind: Class<*>) = fragment(history, kind).requireView()

    /** The rows of the deposit tab's sub-tab [tab] (0 finished, 1 top up, 2 withdraw), once [until] holds for them. */
    private fun depositRows(history: Activity, tab: Int, until: (List<List<String>>) -> Boolean = { it.isNotEmpty() }): List<List<String>> {
        val page = page(history, HistoryDepositFragment::class.java)
        // takeUnless turns an already selected tab into null, so select runs only when switching
        // to another sub-tab.
        page.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.takeUnless { it.isSelected }?.select()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        var rows = listOf<List<String>>()
        // The rows are saved inside the condition so the list returned is the one the check saw;
        // runUntil's own result is ignored, so when the condition never holds the last rows read
        // come back and the caller's first or single is what fails.
        runUntil { list.adapter != null && until(list.rows().also { rows = it }) }
        return rows
    }

    /**
     * position counts laid-out child views, not adapter positions, so the row must be on screen;
     * with id left at NO_ID the whole row is clicked, otherwise the view with that id inside it.
     */
    private fun RecyclerView.tap(position: Int, id: Int = View.NO_ID) {
        rows()
        getChildAt(position).let { click(if (id == View.NO_ID) it else it.findViewById(id)) }
    }

    /** Pulls the list down from its top far enough to refresh it. */
    private fun View.pull() = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 2000f, MotionEvent.ACTION_UP to 2000f)
        .forEach { (action, y) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0)) }

    /**
     * Walks the top-up form through its checks in order: an amount without a bank, then a bank
     * with amounts too large and too small, then a valid amount, ending on the history's waiting
     * row.
     */
    @Test
    fun topUpChecksAmountAndBankThenShowsAsWaitingInTheHistory() {
        val more = openAccount()
        click(more.v(R.id.topup))
        val sheet = dialog as MaterialDialog
        sheet.type(R.id.et_nominal, "150000")
        sheet.press()
        assertEquals(formAlert, toast)
        click(sheet.findViewById(R.id.tv_bank))
        result(more) { picker ->
            val list = picker.v<ListView>(R.id.listView)
            // All four banks must have loaded before one is picked by its shown name.
            assertTrue(runUntil { list.adapter?.count == 4 })
            list.pick(list.names().indexOf("BNI"))
        }
        assertEquals("BNI", sheet.findViewById<TextView>(R.id.tv_bank).text.toString())
        // 3,000,000,000 and 19,999 are both refused with the form toast while 150,000 goes
        // through, so the accepted range lies between them.
        sheet.type(R.id.et_nominal, "3000000000")
        sheet.press()
        assertEquals(formAlert, toast)
        sheet.type(R.id.et_nominal, "19999")
        sheet.press()
        assertEquals(formAlert, toast)
        sheet.type(R.id.et_nominal, "150000")
        sheet.press()
        assertTrue(runUntil { alert == app.getString(R.string.confirm_order_deposit) })
        val topUp = server.shop.deposits.first()
        // The stored record keeps the typed amount, account id "4" behind the picked bank and
        // status 1, the state whose row reads "Menunggu Transfer".
        assertEquals(listOf<Any?>(150000, "4", 1), listOf(topUp.topup, topUp.id_rekening, topUp.status))
        click(dialog.findViewById(R.id.confirm_button))
        val history = launch(nextStarted()!!)
        // The row shows total_transfer rather than the typed amount, with a "+ " prefix, so the
        // match string is built the same way.
        val total = "+ " + BMoney.toRupiah(topUp.total_transfer!!)
        val row = depositRows(history, 1) { rows -> rows.any { total in it } }.first { total in it }
        // The row text goes into the failure message so a mismatch shows what the row held.
        assertTrue(row.toString(), row.containsAll(listOf(topUp.rekening, "Menunggu Transfer", "Konfirmasi")))
    }

    /**
     * Creates the top-up through the member API instead of the form, then opens history on its
     * top-up view through the "defaultView" extra and sends the payment proof.
     */
    @Test
    fun paymentProofChecksBankDateAndPhotoThenConfirmsTheTopUp() {
        preference.storeToken("token-dewi")
        val topUp = NetworkConfig.memberApi("token-dewi").topUp(50000, "1").execute().body()!!.data!!.pembayaran!!
        val history = launch(Intent(app, HistoryActivity::class.java).putExtra("defaultView", "topup"))
        val total = "+ " + BMoney.toRupiah(topUp.totalTransfer!!)
        val list = page(history, HistoryDepositFragment::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        depositRows(history, 1) { rows -> rows.any { total in it } }
        // Settling after the row appears lets further loads finish, so the count shows the row was
        // not listed twice.
        settle()
        assertEquals(1, list.rows().count { total in it })
        list.tap(list.rows().indexOfFirst { total in it }, R.id.bt_confirm)
        result(history) { pay ->
            assertEquals(topUp.idOrder, pay.v<TextView>(R.id.tv_order_id).text.toString())
            assertEquals(BMoney.normal(topUp.totalTransfer!!), pay.v<TextView>(R.id.tv_total_payment).text.toString())
            val send = pay.v<View>(R.id.bt_payment)
            // Sending with nothing filled reveals the checks in order, one toast per press: bank,
            // then transfer date, then photo.
            click(send)
            assertEquals(app.getString(R.string.bank_must_selected), toast)
            val banks = pay.v<RecyclerView>(R.id.rvBank)
            assertTrue(runUntil { banks.adapter?.itemCount == 4 })
            // The second bank is tapped; the confirmation stored on the server later names account
            // "2".
            banks.tap(1)
            click(send)
            assertEquals(app.getString(R.string.transfer_date_must_selected), toast)
            click(pay.v(R.id.tv_date))
            (dialog as DatePickerDialog).run {
                // DatePicker months are zero-based, so month 4 here is stored as month 05 in the
                // confirmation's tanggal.
                updateDate(2024, 4, 6)
                click(getButton(DialogInterface.BUTTON_POSITIVE))
            }
            click(send)
            assertEquals(app.getString(R.string.transfer_photo_must_selected), toast)
            val image = pay.v<ImageView>(R.id.iv_selected_image)
            // Opens the photo sheet from iv_select_photo, taps source, and hands result and data
            // back to the payment screen as that picker's answer.
            fun photo(source: Int, result: Int, data: Intent? = null) =
                shadowOf(pay).receiveResult(picker(pay, pay.v(R.id.iv_select_photo), source), result, data)
            photo(R.id.ll_camera, Activity.RESULT_CANCELED)
            assertEquals(View.GONE, image.visibility)
            // The gallery answer is a file URI to bytes from jpeg(40, 60), written into the cache
            // dir so the URI points at an existing file.
            val proof = Intent().setData(Uri.fromFile(File(app.cacheDir, "bukti.jpg").apply { writeBytes(jpeg(40, 60)) }))
            photo(R.id.ll_gallery, Activity.RESULT_OK, proof)
            assertEquals(View.VISIBLE, image.visibility)
            val picked = image.drawable
            // A camera result without data still replaces the preview, checked by identity against
            // the gallery drawable.
            photo(R.id.ll_camera, Activity.RESULT_OK)
            assertNotSame(picked, image.drawable)
            // The gallery photo is picked again so that file is the one sent.
            photo(R.id.ll_gallery, Activity.RESULT_OK, proof)
            click(send)
            (dialog as MaterialDialog).press()
            // upload waits until the payment screen finishes, which follows the send being
            // accepted.
            assertTrue(upload { pay.isFinishing })
        }
        val confirmed = server.shop.deposits.first { it.id_order == topUp.idOrder }
        // Status moves from 1 to 2 and the confirmation keeps the picked account and the chosen
        // day.
        assertEquals(listOf<Any?>(2, "2", "2024-05-06"), listOf(confirmed.status, confirmed.konfirmasi["id_rekening"], confirmed.konfirmasi["tanggal"]))
        // single also fails if the confirmed top-up appears twice.
        val row = depositRows(history, 1) { rows -> rows.any { total in it && "Menunggu Verifikasi" in it } }.single { total in it }
        assertFalse(row.toString(), "Konfirmasi" in row)
        // The adapter is kept so the refresh can be detected by identity: after the pull the list
        // holds a different adapter.
        val shown = list.adapter
        list.pull()
        assertTrue(runUntil { list.adapter !== shown })
        assertEquals(0f, list.translationY)
        assertTrue((list as XRecyclerView).isLoadingMoreEnabled)
        (fragment(history, HistoryDepositFragment::class.java) as HistoryDepositFragment).onLoadDataMore()
        assertTrue(runUntil { !list.isLoadingMoreEnabled })
    }

    /**
     * Runs a withdrawal through the form checks, the balance check and the OTP screen, then checks
     * the balance and the withdraw history.
     */
    @Test
    fun withdrawChecksAmountBankAndBalanceThenTheOtpMovesTheMoney() {
        val more = openAccount()
        val before = dewi.saldo
        click(more.v(R.id.withdraw))
        val sheet = dialog as MaterialDialog
        sheet.type(R.id.et_nominal, "50000")
        sheet.press()
        assertEquals(formAlert, toast)
        click(sheet.findViewById(R.id.tv_bank))
        result(more) { banks ->
            val list = banks.v<RecyclerView>(R.id.recyclerView)
            // Member "2" has one saved bank account, tapped as the only row.
            assertTrue(runUntil { list.adapter?.itemCount == 1 })
            list.tap(0)
        }
        assertEquals("BCA - Dewi Sartika (5550001111)", sheet.findViewById<TextView>(R.id.tv_bank).text.toString())
        sheet.type(R.id.et_nominal, "3000000000")
        sheet.press()
        assertEquals(formAlert, toast)
        sheet.type(R.id.et_nominal, "10000")
        sheet.press()
        assertEquals(formAlert, toast)
        // One thousand above the balance passes the range check and is refused with the balance
        // message, while the far larger amount got the form toast, so the range check runs first.
        sheet.type(R.id.et_nominal, "${before + 1000}")
        sheet.press()
        assertEquals(app.getString(R.string.ballance_not_enough), toast)
        sheet.type(R.id.et_nominal, "200000")
        sheet.press()
        result(more) { otp ->
            assertEquals(app.getString(R.string.otp_verification_phone_format, "81234500002"), otp.v<TextView>(R.id.tv_phone).text.toString())
            val code = server.shop.otp("081234500002")!!
            // Presses the keypad buttons whose id names are "b" followed by each digit.
            fun key(digits: String) = digits.forEach { click(otp.findViewById(otp.resources.getIdentifier("b$it", "id", otp.packageName))) }
            // Builds a wrong code by raising only the first digit by one modulo 10, so it always
            // differs: a code starting 9 is typed starting 0, one starting 3 starting 4.
            key("${(code[0] - '0' + 1) % 10}" + code.substring(1))
            assertTrue(runUntil { toast == "Kode OTP salah" })
            assertFalse(otp.isFinishing)
            // Six backspaces clear the typed digits before the right code is keyed.
            repeat(6) { click(otp.v(R.id.backspace)) }
            key(code)
            assertTrue(runUntil { otp.isFinishing })
        }
        assertTrue(runUntil { alert == app.getString(R.string.withdraw_success_desc) })
        assertEquals(before - 200000, dewi.saldo)
        // A refresh reloads the shown balance, which must then match the reduced amount formatted
        // as rupiah.
        more.onPullRefresh()
        assertTrue(runUntil { more.v<TextView>(R.id.tv_balance).text.toString() == BMoney.toRupiah("${before - 200000}") })
        click(more.v(R.id.history))
        val history = launch(nextStarted()!!)
        val row = depositRows(history, 2) { rows -> rows.any { "Diproses" in it } }.first()
        // The view model keeps the amount as the string "200000", while the row shows it as "-
        // Rp200.000".
        assertEquals("200000", (fragment(history, HistoryDepositFragment::class.java) as HistoryDepositFragment).viewModel.withdraw.value?.data?.data?.first()?.tarikDana)
        assertTrue(row.toString(), row.containsAll(listOf("5550001111", "- Rp200.000", "Diproses")))
    }

    /**
     * Checks both history tabs for a member with entries, for one without, and for a token that no
     * longer opens a session.
     */
    @Test
    fun historyShowsTheLedgerAndThePointsOrSaysTheyAreEmpty() {
        preference.storeToken("token-dewi")
        // Extra ledger and point entries are added on the server before the screen loads, so they
        // must appear among the rows.
        server.shop.ledger += Ledger("9001", "2", "", "Koreksi saldo", "", "0", "1000", "501000")
        server.shop.points += Poin("9002", "2", "Koreksi poin", "", "150", "0", "0")
        val history = launch(Intent(app, HistoryActivity::class.java))
        val ledger = depositRows(history, 0) { rows -> rows.any { "Saldo awal" in it } }
        assertTrue(ledger.any { "+ Rp500.000" in it } && ledger.any { "Koreksi saldo" in it })
        assertTrue(page(history, HistoryDepositFragment::class.java).findViewById<XRecyclerView>(R.id.recyclerView).isLoadingMoreEnabled)
        history.v<ViewPager>(R.id.viewPager).currentItem = 1
        val pointPage = fragment(history, HistoryPointFragment::class.java) as HistoryPointFragment
        val points = pointPage.requireView().findViewById<XRecyclerView>(R.id.xRecyclerView)
        assertTrue(runUntil { points.rows().any { it.containsAll(listOf("Poin awal", "+ 150", "150")) } })
        assertTrue(points.rows().any { "Koreksi poin" in it })
        // Loading more reaches the end and turns load-more off; a pull refresh then turns it back
        // on.
        pointPage.onLoadDataMore()
        assertTrue(runUntil { !points.isLoadingMoreEnabled })
        pointPage.onPullRefresh()
        assertTrue(runUntil { points.isLoadingMoreEnabled })

        // This member has no entries, so each tab must show its error view.
        preference.storeToken("token-rina")
        val empty = launch(Intent(app, HistoryActivity::class.java))
        for (kind in listOf(HistoryDepositFragment::class.java, HistoryPointFragment::class.java)) {
            assertTrue(runUntil { page(empty, kind).findViewById<View>(R.id.ll_error).visibility == View.VISIBLE })
        }

        // Opening history with this token must start PreLoadActivity and clear the stored token.
        preference.storeToken("token-lama")
        launch(Intent(app, HistoryActivity::class.java))
        assertEquals(PreLoadActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(preference.token)
    }

    @Test
    fun pointsAnsweredWithoutTheirListSayTheyAreEmpty() {
        preference.storeToken("token-dewi")
        // Port 0 lets the system choose a free port, read back from bare.address; every path
        // answers code 200 with an empty data object.
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> """{"code":200,"msg":"OK","data":{}}""".toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } } }
            start()
        }
        // at runs the block with the app pointed at this local server and returns the block's
        // result.
        val empty = at("http://127.0.0.1:${bare.address.port}") {
            val history = launch(Intent(app, HistoryActivity::class.java))
            runUntil { page(history, HistoryPointFragment::class.java).findViewById<View>(R.id.ll_error).visibility == View.VISIBLE }
        }
        bare.stop(0)
        assertTrue(empty)
    }

    /**
     * For each history page, a recreated activity must finish when its refresh fails offline.
     */
    @Test
    fun afterARotationAFailedReloadOfEitherHistoryClosesTheShownScreen() {
        preference.storeToken("token-dewi")
        val closed = listOf(HistoryDepositFragment::class.java, HistoryPointFragment::class.java).map { kind ->
            val history = Robolectric.buildActivity(HistoryActivity::class.java, Intent(app, HistoryActivity::class.java)).setup()
            settle()
            // recreate rebuilds the activity as a rotation would; the fragment is then read from
            // the new instance through get().
            history.recreate()
            settle()
            // offline returns the block's value, here whether the activity began finishing.
            offline {
                (fragment(history.get(), kind) as RecyclerFragment).onPullRefresh()
                runUntil { history.get().isFinishing }
            }
        }
        assertEquals(listOf(true, true), closed)
    }
}
