/*
 * Lets the user edit their stored profile and send the changes through ChangeProfileViewModel.
 * Fields start from the user data in preference. The save button asks for confirmation, then
 * passes the current field values to the view model. The view model's status LiveData switches the
 * button between label and spinner. Its data LiveData shows a success dialog on code 200. The
 * address row opens AddressActivity, and its result replaces addressId and the shown address.
 * onViewReady must create the view model before initComponents wires the click handlers that use
 * it.
 */
package com.pelnorel.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cn.pedant.SweetAlert.SweetAlertDialog
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.ui.address.AddressActivity
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.Tools
import kotlinx.android.synthetic.main.activity_change_profile.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onClick

class ChangeProfileActivity : BaseActivity() {

    private lateinit var viewModel : ChangeProfileViewModel

    /**
     * District id sent with the save; "0" marks no district chosen and leaves the address label
     * empty.
     */
    private var addressId : String = "0"
    private val ADDRESS_REQUEST_CODE = 101

    // Set once the profile was saved, so going back reports RESULT_OK
    private var isEditable = false

    override fun setLayoutResource(): Int = R.layout.activity_change_profile

    override fun onViewReady() {
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // The factory builds the view model with this activity and the stored token, or an
                // empty string when no token is stored.
                return ChangeProfileViewModel(this@ChangeProfileActivity, preference.token ?: "") as T
            }

        }).get(ChangeProfileViewModel::class.java).apply { mContext = this@ChangeProfileActivity }

        viewModel.status.observe(this, Observer<Boolean> {
            loading(it)
        })

        viewModel.data.observe(this, Observer<DefaultModel> { t ->
            if(t.code == 200){
                // Only code 200 counts as a save; any other code leaves isEditable and the screen
                // unchanged here.
                isEditable = true
                Tools.sweetDialog(
                    this,
                    getString(R.string.success2),
                    getString(R.string.update_profile_success),getString(R.string.dismiss), null,
                    SweetAlertDialog.SUCCESS_TYPE
                )
            }
        })

        initComponents()
    }

    private fun initComponents(){
        // If alamatList is null or has no idKecamatan, addressId falls back to "0".
        addressId = preference.userData.alamatList?.idKecamatan ?: "0"
        et_fullname.setText(preference.userData.nama.toString())
        tv_email.setText(preference.userData.email.toString())
        tv_phone.setText(preference.userData.noHp.toString())
        et_birthdate_place.setText(preference.userData.tmptLahir.toString())
        tv_birthdate.setText(preference.userData.tglLahir.toString())
        et_address.setText(preference.userData.alamat.toString())
        tv_birthdate.onClick {
            Tools.datePicker(this@ChangeProfileActivity){
                tv_birthdate.text = it
            }
        }

        // The address label is filled only for a real district, for example any id other than "0",
        // formatted from province, city and district.
        tv_address.text = if(addressId != "0")
            resources.getString(R.string.format_address,
                preference.userData.alamatList?.provinsi,
                preference.userData.alamatList?.kota,
                preference.userData.alamatList?.kecamatan)
            else ""

        et_zipcode.setText(preference.userData.kodepos.toString())
        tv_address.onClick {
            startActivityForResult<AddressActivity>(ADDRESS_REQUEST_CODE)
        }

        rv_save.onClick {
            Tools.bottomAlertDialog(this@ChangeProfileActivity,
                resources.getString(R.string.are_you_sure),
                resources.getString(R.string.profile_will_be_change)){

                // Fields are read when the user confirms, so edits made while the dialog is open
                // and any address picked earlier are included.
                viewModel.save(et_fullname.text.toString(),
                    et_birthdate_place.text.toString(), tv_birthdate.text.toString(),
                    et_address.text.toString(), addressId,
                    et_zipcode.text.toString())


            }

        }
    }

    /**
     * The save row stops taking clicks while a request runs, so a second save cannot start until
     * status reports false.
     */
    private fun loading(isLoading : Boolean = true){
        if(isLoading){
            tv_btn.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
            rv_save.isClickable = false
        }else{
            tv_btn.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
            rv_save.isClickable = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // Expects AddressActivity to return its choice as a Parcelable under "data" that casts
            // to AddressModelData.
            val addressData = data!!.getParcelableExtra<Parcelable>("data") as AddressModelData

            // A returned address without idKecamatan resets addressId to "0", but the label is
            // still set from its names.
            addressId = addressData.idKecamatan ?: "0"
            tv_address.text = resources.getString(R.string.format_address,
                addressData.provinsi,
                addressData.kota,
                addressData.kecamatan)
        }
    }

    override fun onBackPressed() {
        if(isEditable){
            setResult(Activity.RESULT_OK)
            finish()
        }else{
            // Without a saved change, back behaves as usual and no result is set here.
            super.onBackPressed()
        }
    }
}
