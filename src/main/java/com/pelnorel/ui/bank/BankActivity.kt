/*
 * Shows the user's bank accounts in a pull-to-refresh list and lets them add or delete one.
 * BankViewModel's status and data LiveData drive the refresh spinner and the list. Adding goes
 * through a bottom sheet whose three fields are checked by BFormControl before doAddBank reads
 * them and calls viewModel.addBank. The sheet's bank field can be filled by BankPickerActivity,
 * whose result sets bankId. When the activity is not in standalone mode, tapping a row returns
 * that row to the caller instead.
 */
package com.pelnorel.ui.bank

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.adapter.BankAdapter
import com.pelnorel.model.bank.BankModel
import com.pelnorel.model.bank.BankModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel

import kotlinx.android.synthetic.main.activity_bank.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick

class BankActivity : SwipeRefreshActivity(), BankAdapter.Listener {

    override fun setSwipeRefresh() = swipeRefreshLayout

    override fun onPullRefresh() {
        viewModel.load()
    }

    private lateinit var viewModel: BankViewModel
    val BANK_REQUEST_CODE = 100
    private var standAlone = true
    private var bankDialog: MaterialDialog? = null
    private var bankId = "0"

    override fun onViewReady() {

        Tools.customStatusBar(this,false)
        setSupportActionBar(toolbar)

        intent?.extras?.getBoolean("notStandAlone")?.let { standAlone = false }

        // A custom factory is needed because BankViewModel takes the activity and the session
        // token; a missing token is passed as an empty string.
        viewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return BankViewModel(
                        this@BankActivity,
                        preference.token ?: ""
                    ) as T
                }

            }).get(BankViewModel::class.java)

        // Each status value is forwarded to the base class's isRefresh to drive the swipe spinner.
        viewModel.status.observe(this, Observer {
            isRefresh(it)
        })

        // Every new list also closes the add sheet if one is open, so a sheet stays up until the
        // next data emission.
        viewModel.data.observe(this, Observer {
            updateRecyclerView(it)
            bankDialog?.dismiss()
        })
    }

    private fun updateRecyclerView(it: BankModel) {

        recyclerView.run {
            isNestedScrollingEnabled = true
            // A fresh adapter is built for each emission; data!! throws if the model arrives
            // without a list.
            adapter = BankAdapter(
                this@BankActivity,
                it.data!!,
                this@BankActivity
            )
            layoutManager = LinearLayoutManager(this@BankActivity)
        }

    }

    override fun onItemClicked(data: BankModelData) {

        // In standalone mode a row tap does nothing here; otherwise the tapped row is sent back as
        // the "data" extra and the activity closes.
        if(!standAlone) {
            val intent = Intent()
            intent.putExtra("data", data)
            setResult(Activity.RESULT_OK, intent);
            finish()
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_bank
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_default, menu)
        // Only the first item of the shared default menu is retitled, so the add action relies on
        // R.id.action_default being that item.
        menu?.getItem(0)?.title = getString(R.string.add_bank)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_default -> {
                showAddDialog()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showAddDialog() {
        // A new sheet starts with no bank picked, so a bank typed by hand is sent.
        bankId = "0"
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
            .cornerRadius(16f)
            .customView(R.layout.bottomsheet_add_bank)
            .noAutoDismiss()

        // The picker is launched for a result; onActivityResult matches it by BANK_REQUEST_CODE.
        dialog.findViewById<View>(R.id.select_bank).onClick {
            startActivityForResult<BankPickerActivity>(BANK_REQUEST_CODE)
        }

        dialog.positiveButton(text = (resources.getString(R.string.add))) {

            val et_bank = dialog.findViewById<EditText>(R.id.et_bank)
            val et_bank_number = dialog.findViewById<EditText>(R.id.et_bank_number)
            val et_bank_name = dialog.findViewById<EditText>(R.id.et_bank_name)

            // All three fields are checked in the order added; onSuccess runs only when every
            // field passes, and onFailed shows the message for the failing field.
            BFormControl().init(this)
                .addForm(
                    BFormModel(
                        et_bank,
                        resources.getString(R.string.bank),
                        3,
                        null
                    )
                ).addForm(
                    BFormModel(
                        et_bank_name,
                        resources.getString(R.string.bank_name),
                        3,
                        null
                    )
                ).addForm(
                    BFormModel(
                        et_bank_number,
                        resources.getString(R.string.bank_number),
                        3,
                        null
                    )
                ).listener(object : BFormControl.OnFormControlListener {
                    override fun onSuccess() {
                        doAddBank()
                    }

                    override fun onFailed(errorModel: BFormModel, msg: String) {
                        Toast.makeText(this@BankActivity, msg, Toast.LENGTH_SHORT).show()
                    }

                }).check()


        }
        dialog.negativeButton(text = (resources.getString(R.string.cancel))) {
            dialog.dismiss()
        }
        dialog.show()

        // The sheet is kept so doAddBank and onActivityResult can reach its fields after the
        // picker returns.
        bankDialog = dialog
    }


    fun doAddBank(){

        // The typed bank is only sent when no bank was picked from the list
        val bank = if(bankId == "0") bankDialog?.findViewById<EditText>(R.id.et_bank)?.text.toString() else ""
        val name = bankDialog?.findViewById<EditText>(R.id.et_bank_name)?.text.toString()
        val number = bankDialog?.findViewById<EditText>(R.id.et_bank_number)?.text

        // Example: with bank id "7" picked, this sends ("7", "", name, number); with nothing
        // picked, it sends ("0", typed bank, name, number).
        viewModel.addBank(bankId,bank,name,number.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == BANK_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){

                // Assumes the picker always returns a BankPickerModelData under "data" when it
                // reports RESULT_OK.
                val data = data!!.getParcelableExtra("data") as BankPickerModelData

                // A picked entry without an id falls back to "0", so doAddBank then sends the bank
                // field's text instead.
                bankId = data.id ?: "0"

                bankDialog?.findViewById<EditText>(R.id.et_bank)?.setText(data.bank)
                // Focus moves on to the name field once the bank field is filled.
                bankDialog?.findViewById<EditText>(R.id.et_bank_name)?.requestFocus()
            }
        }

    }

    override fun onItemDeleted(bankId: String) {
        // The delete request is sent only from the confirm callback, so dismissing the alert
        // leaves the account in place.
        Tools.bottomAlertDialog(this, getString(R.string.are_you_sure), getString(R.string.bank_will_deleted)){
            viewModel.deleteBank(bankId)
        }
    }

}
