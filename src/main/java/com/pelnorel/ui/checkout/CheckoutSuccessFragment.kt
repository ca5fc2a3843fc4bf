/*
 * Shows a dialog after checkout with the payment details passed in the "payment" argument, plus an
 * "isDigital" flag; both are read in onCreate before the view exists. onViewCreated fills in the
 * date, hour, order id, account holder and number, bank logo, transfer total and deposit used. It
 * also sets up tap-to-copy on the amounts and account number, and hides the deposit or transfer
 * sections when their value is the string "0". The floating button opens the order detail screen
 * for the same order. getDate and getTime split the "yyyy-MM-dd HH:mm:ss" timestamp into display
 * text, and getMonth supplies the month name.
 */
package com.pelnorel.ui.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.pelnorel.R
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.pelnorel.utils.Tools
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garvoza.pelnorel.BMoney

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.sdk27.coroutines.onClick

class CheckoutSuccessFragment : DialogFragment() {

    /**
     * Null when no "payment" argument was supplied; onViewCreated then only wires the button and
     * leaves every field as the layout defines it.
     */
    private var payment: OrderModelPembayaran? = null
    private var isDigital: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        payment = arguments?.getParcelable("payment")
        // Arguments may be absent, so the flag falls back to false.
        isDigital = arguments?.getBoolean("isDigital", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkout_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // clearTask and newTask start the order detail in a fresh task with the checkout
        // activities cleared, so pressing back does not return here; idOrder is passed even if
        // null.
        requireView().findViewById<FloatingActionButton>(R.id.fab).onClick {
            startActivity(
                requireActivity().intentFor<OrderDetailActivity>(
                    "idOrder" to payment?.idOrder,
                    "isDigital" to isDigital
                )
                    .clearTask()
                    .newTask()
            )
        }

        if (payment != null) {
            requireView().findViewById<TextView>(R.id.tv_date).text =
                getDate(payment?.tanggal ?: "")
            requireView().findViewById<TextView>(R.id.tv_hour).text =
                getTime(payment?.tanggal ?: "")
            requireView().findViewById<TextView>(R.id.tv_order_id).text = "#${payment?.idOrder}"
            requireView().findViewById<TextView>(R.id.tv_account_name).text =
                payment?.atasNama ?: ""
            requireView().findViewById<TextView>(R.id.tv_account_number).text =
                payment?.rekening ?: ""

            Tools.displayImageFromUrl(
                requireView().findViewById<ImageView>(R.id.account_logo),
                null,
                payment?.logo ?: ""
            )


            // Amounts are strings, and a missing value becomes "0" so the formatted text and the
            // hide check below treat it the same way; the copy action copies the formatted Rupiah
            // text, not the raw number.
            val total = payment?.totalTransfer ?: "0"
            requireView().findViewById<TextView>(R.id.tv_total).text = BMoney.toRupiah(total)

            requireView().findViewById<TextView>(R.id.cp_total).onClick {
                Tools.copyToClipBoard(
                    requireActivity(),
                    R.string.cp_total_transfer,
                    BMoney.toRupiah(total)
                )
            }


            val deposit = payment?.depositTerpakai ?: "0"
            requireView().findViewById<TextView>(R.id.tv_deposit).text = BMoney.toRupiah(deposit)


            requireView().findViewById<TextView>(R.id.cp_deposit).onClick {
                Tools.copyToClipBoard(
                    requireActivity(),
                    R.string.cp_deposit,
                    BMoney.toRupiah(deposit)
                )
            }

            // This is exact string equality, so only the literal "0" hides the row; a value such
            // as "0.00" would still show it.
            if ((payment?.depositTerpakai ?: "0") == "0") {
                requireView().findViewById<LinearLayout>(R.id.ll_saldo).visibility = View.GONE
            }

            // With nothing to transfer, the transfer row, the bank card and the order text are all
            // hidden, while the deposit row may remain.
            if ((payment?.totalTransfer ?: "0") == "0") {
                requireView().findViewById<LinearLayout>(R.id.ll_transfer).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cv_bank).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_order_text).visibility = View.GONE
            }


            // Dots are stripped only from the copied value, so "123.456" on screen is copied as
            // "123456".
            val nomor = "${payment?.rekening}".replace(".", "")
            requireView().findViewById<LinearLayout>(R.id.ll_bank).onClick {
                Tools.copyToClipBoard(
                    requireActivity(),
                    R.string.cp_account_number,
                    nomor,
                    R.string.cp_account_number_text
                )
            }
        }


    }


    /**
     * Parsing uses the default locale; any unparseable input, including the empty string used for
     * a null timestamp, yields "". Otherwise a month field of "03" becomes "dd Maret yyyy".
     */
    fun getDate(time: String): String {

        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (date == null) return ""
        val day = SimpleDateFormat("dd").format(date)
        val month = SimpleDateFormat("MM").format(date)
        val year = SimpleDateFormat("yyyy").format(date)

        return "$day ${getMonth(month)} $year"
    }

    /**
     * Uses the same parse and failure rule as getDate and returns hours and minutes in 24-hour
     * form.
     */
    fun getTime(time: String): String {


        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (date == null) return ""

        return SimpleDateFormat("HH:mm").format(date)
    }

    /**
     * Input comes from formatting a Date with "MM", so it is two digits; anything outside "01" to
     * "12" falls back to "Januari".
     */
    private fun getMonth(month: String): String {

        return when (month) {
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
            else -> "Januari"
        }
    }
}
