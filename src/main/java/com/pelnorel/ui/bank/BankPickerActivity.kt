/*
 * Shows a searchable list of banks loaded by BankPickerViewModel and returns the tapped one to the
 * caller as an activity result. onViewReady gets the view model and watches two values: status
 * switches between the spinner and the list, and data fills the list. Each non-null bank list gets
 * a new adapter, and typing in searchView filters that adapter. A tap puts the chosen item under
 * the "data" extra with RESULT_OK and finishes.
 */
package com.pelnorel.ui.bank

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.pelnorel.R
import com.pelnorel.adapter.BankPickerListViewAdapter
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_bank_picker.*

class BankPickerActivity : BaseActivity() {
    private lateinit var viewModel: BankPickerViewModel

    override fun onViewReady() {
        // The factory runs only when no view model is held for this activity yet, so the load
        // starts once, and a missing token is passed as an empty string. A retained instance still
        // points at the earlier activity, which is why mContext is set again after get.
        viewModel = ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return BankPickerViewModel(
                        this@BankPickerActivity,
                        preference.token ?: ""
                    ) as T
                }
            }).get(BankPickerViewModel::class.java).apply { mContext = this@BankPickerActivity }
        viewModel.apply {
            status.observe(this@BankPickerActivity, Observer { loading(it) })
            data.observe(this@BankPickerActivity, Observer {
                // A response whose data is null leaves the list as it is.
                it.data?.let { data ->
                    updateListView(data)
                }

            })
        }
    }

    private fun updateListView(data: ArrayList<BankPickerModelData>) {
        val adapter = BankPickerListViewAdapter(this, data)
        listView.adapter = adapter
        searchView.clearFocus()
        searchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The filter uses the whole current text of searchView, not only the range that
                // changed.
                adapter.filter.filter(searchView.text)

            }

        })
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent()
            intent.putExtra("data", adapter.getItem(position))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun loading(isLoading: Boolean = true) {
        if (isLoading) {
            listView.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
        } else {
            listView.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_bank_picker
    }

}
