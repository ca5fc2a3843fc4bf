/*
 * Builds the account screen: it shows the stored user's name, balance, points, expiry date and
 * profile photo, and routes taps to the top-up, withdraw, password, photo and other screens.
 * onViewReady wires two view models. AccountViewModel responses are saved to preference and the
 * screen is redrawn from there; DepositViewModel responses close DepositHelper's dialogs and
 * either show a result or start the OTP screen. Flows that need another screen use
 * startActivityForResult, and onActivityResult uses the request code to pick the bank, report the
 * withdrawal, reload the profile or preview a picked photo. depositHelper.bankId is shared state:
 * the bank pickers set it, the OTP launch reads it, and each success branch of the deposit
 * observers clears it.
 */
package com.pelnorel.ui.more

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.bank.BankModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.ui.account.AccountViewModel
import com.pelnorel.ui.account.ChangeProfileActivity
import com.pelnorel.ui.bank.BankActivity
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.deposit.DepositViewModel
import com.pelnorel.ui.history.HistoryActivity
import com.pelnorel.ui.label.LabelActivity
import com.pelnorel.ui.otp.OTPActivity
import com.pelnorel.ui.productdigital.ProductDigitalActivity
import com.pelnorel.ui.setting.SettingActivity
import com.pelnorel.utils.AvatarUtil
import com.pelnorel.utils.DepositHelper
import com.pelnorel.utils.ImagePickerActivity
import com.pelnorel.utils.Tools
import com.mikhaellopez.circularimageview.CircularImageView
import com.garvoza.pelnorel.BMoney
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.more_fragment.*
import kotlinx.android.synthetic.main.more_fragment.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class MoreFragment : SwipeRefreshFragment() {

    /**
     * The request codes only separate results in onActivityResult; each value is distinct so that
     * exactly one branch of its else-if chain matches.
     */
    private val BANK_TOPUP_REQUEST_CODE = 101
    private val BANK_WITHDRAW_REQUEST_CODE = 102
    private val OTP_WITHDRAW_REQUEST_CODE = 103
    private val CHANGE_PROFILE_REQUEST_CODE = 104
    private val REQUEST_CODE_CAMERA = 105
    private val REQUEST_CODE_GALLERY = 106
    private val REQUEST_CODE_IMAGE = 108

    internal var civProfile: CircularImageView? = null
    /**
     * Holds the last bitmap loaded from the network or picked by the user; dialogChangePhoto uses
     * it as the initial preview.
     */
    var profileBitmap: Bitmap? = null
    internal var selectedImage: Bitmap? = null
    internal var bBlur: ImageView? = null
    internal lateinit var viewModel: AccountViewModel
    private lateinit var viewModelDeposit: DepositViewModel

    internal var changePasswordMDialog: MaterialDialog? = null
    internal var changePhotoMDialog: MaterialDialog? = null

    private var progressDialog: ProgressDialog? = null
    /**
     * Sent as the "action" extra when OTPActivity is started for a withdrawal.
     */
    var ACTION_OTP = "WITHDRAW"

    private lateinit var depositHelper: DepositHelper

    private var mCameraFileName: String? = null
    /**
     * URI of the photo picked for upload; the Save button in the photo dialog uploads only while
     * this is non-null.
     */
    var image: Uri? = null

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun onPullRefresh() {
        viewModel.load()
    }

    /**
     * Nothing here calls viewModel.load(), so the first draw comes from user data cached in
     * preference; fresh data arrives later through pull-to-refresh, a changed profile or a photo
     * upload.
     */
    override fun onViewReady() {
        civProfile = rootView.civProfile
        bBlur = rootView.bBlur

        // The factory ignores modelClass and always builds an AccountViewModel, so it only fits
        // this lookup; the unchecked cast relies on that. The view model is scoped to this
        // fragment.
        viewModel = ViewModelProviders.of(this, object :
            ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                    AccountViewModel(mContext = requireActivity(), token = preference.token ?: "") as T
        })[AccountViewModel::class.java]

        // Stops the refresh spinner on every response. User data is stored before initComponents
        // and initProfilePhoto run because they read from preference, not from the response.
        viewModel.data.observe(this, Observer { response ->
            swipeRefreshLayout.isRefreshing = false
            response.data?.let {
                preference.storeUserData(it)
                initComponents()
                initProfilePhoto()
            }
        })

        // After a successful photo upload, closes the photo sheet and reloads, so the data
        // observer stores the new user data and redraws the photo.
        viewModel.changeProfileSuccess.observe(this, Observer {
            changePhotoMDialog?.dismiss()
            viewModel.load()
        })

        // Only code 200 closes the password sheet. On any other code the sheet stays open because
        // of noAutoDismiss, so the user can correct the input; only the spinner is hidden and the
        // server message is toasted.
        viewModel.changePasswordData.observe(this, Observer { response ->
            if (response.code == 200) {
                changePasswordMDialog?.dismiss()
                progressDialog?.dismiss()
                Tools.sweetDialog(requireActivity(),
                    resources.getString(R.string.success2),
                    resources.getString(R.string.password_has_changed),
                    resources.getString(R.string.dismiss),
                    null,
                    SweetAlertDialog.SUCCESS_TYPE)
            } else {
                progressDialog?.dismiss()
                requireActivity().toast(response.msg.toString())
            }
        })


        viewModelDeposit = ViewModelProviders.of(this, object :
            ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                    DepositViewModel(mContext = requireActivity(), token = preference.token ?: "") as T
        })[DepositViewModel::class.java]

        // On code 200 an intent for HistoryActivity is handed to Tools.sweetDialog along with the
        // confirm text. bankId is cleared so the next top-up does not carry the old bank.
        viewModelDeposit.topUpData.observe(this, Observer { response ->
            if (response.code == 200) {
                depositHelper.progressDialog?.dismiss()
                depositHelper.topUpMDialog?.dismiss()
                val intent = Intent(requireActivity(), HistoryActivity::class.java)
                Tools.sweetDialog(
                    requireActivity(),
                    resources.getString(R.string.topup_success),
                    resources.getString(R.string.confirm_order_deposit),
                    resources.getString(R.string.confirm),
                    intent
                )

                depositHelper.bankId = null
            } else {
                depositHelper.progressDialog?.dismiss()
                requireActivity().toast(response.msg.toString())
            }
        })

        // Code 200 here means the OTP request went out; the withdrawal continues in OTPActivity
        // with the action, bankId and nominal extras, and its outcome returns under
        // OTP_WITHDRAW_REQUEST_CODE. bankId is read into the intent before it is cleared.
        viewModelDeposit.otp.observe(this, Observer { response ->
            if (response.code == 200) {
                depositHelper.progressDialog?.dismiss()
                startActivityForResult(
                    requireActivity().intentFor<OTPActivity>("action" to ACTION_OTP, "bankId" to depositHelper.bankId, "nominal" to depositHelper.withDrawNominal),
                    OTP_WITHDRAW_REQUEST_CODE
                )
                depositHelper.bankId = null
            } else {
                depositHelper.progressDialog?.dismiss()
                requireActivity().toast(response.msg.toString())
            }
        })

        // The deposit observers above read this lateinit field, so it must be assigned before any
        // deposit response is delivered. It wraps the same viewModelDeposit that those observers
        // watch.
        depositHelper = DepositHelper(requireActivity(), viewModelDeposit)

        ImagePickerActivity.clearCache(requireActivity())

        // Draws from preference right away; the same two calls run again from the data observer
        // after each load.
        initProfilePhoto()
        initComponents()
        initButton()
    }

    override fun setLayoutResource(): Int {
        return R.layout.more_fragment
    }

    private fun initButton() {

        // Every action that opens a dialog builds a fresh one, which replaces the earlier dialog
        // reference held by this fragment or depositHelper.
        withdraw.onClick {
            dialogWithDraw()
        }

        topup.onClick {
            dialogTopUp()
        }

        history.onClick {
            requireActivity().startActivity<HistoryActivity>()
        }

        tv_expired_date.onClick {
            requireActivity().startActivity<ProductDigitalActivity>()
        }

        change_profile.onClick {
            startActivityForResult<ChangeProfileActivity>(CHANGE_PROFILE_REQUEST_CODE)
        }

        change_password.onClick {
            dialogChangePassword()
        }

        store.onClick {
            requireActivity().startActivity<LabelActivity>()
        }

        bank.onClick {
            requireActivity().startActivity<BankActivity>()
        }

        logout.onClick { preference.logout(requireActivity()) }

        civ_edit.onClick {
            dialogChangePhoto()
        }

        setting.onClick {
            requireActivity().startActivity<SettingActivity>()
        }

        cs.onClick {
            // Opens a prefilled chat link through ACTION_VIEW, which hands it to whichever
            // installed app handles that URL.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=620000000000&text=Halo%20kak,%20&source=&data="))
            startActivity(i)
        }
    }

    private fun initProfilePhoto() {
        // Falls back to a generated avatar when foto is null or empty. For example, foto "" and
        // nama null yields an avatar built from "Example Shop".
        val img = if (preference.userData.foto != null && preference.userData.foto != "") {
            preference.userData.foto
        } else {
            AvatarUtil.generateAvatar(preference.userData.nama ?: "Example Shop")
        }

        // On success the same bitmap goes to the round avatar, the bBlur background and
        // profileBitmap; a failed load leaves whatever images were shown before.
        Picasso.get()
            .load("$img")
            .into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    profileBitmap = bitmap
                    civProfile?.setImageBitmap(bitmap)
                    bBlur?.setImageBitmap(bitmap)
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            })
    }

    private fun initComponents() {

        tv_profile_name.text = preference.userData.nama

        // A missing balance is formatted as "0" by BMoney.toRupiah; a missing point count is shown
        // as "0".
        tv_balance.text = BMoney.toRupiah(preference.userData.saldo ?: "0")
        tv_point.text = preference.userData.poin ?: "0"
        tv_expired_date.text = preference.expireDate

        // Pull-to-refresh is only allowed while the list is scrolled to the top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ -> swipeRefreshLayout.isEnabled = (scrollY == 0) }
    }

    /**
     * Keeps one ProgressDialog: the first call creates and shows it (indeterminate, not
     * cancelable), and later calls only show it again. Callers dismiss it from the observers.
     */
    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(requireActivity(), "", resources.getString(R.string.please_wait), true, false)
        } else progressDialog?.show()
    }

    /**
     * depositHelper.withDraw() must run first because it creates withDrawMDialog. Tapping its
     * description opens BankActivity for a result, which onActivityResult writes back into bankId
     * and into this description.
     */
    private fun dialogWithDraw() {
        depositHelper.withDraw()
        depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.description)
            ?.onClick {
                startActivityForResult(requireActivity().intentFor<BankActivity>("notStandAlone" to false), BANK_WITHDRAW_REQUEST_CODE)
            }
    }

    /**
     * Same pattern as the withdraw flow, but the bank comes from BankPickerActivity and the result
     * is written into topUpMDialog.
     */
    private fun dialogTopUp() {
        depositHelper.topUp()
        depositHelper.topUpMDialog?.findViewById<TextView>(R.id.description)
            ?.onClick {
                startActivityForResult(requireActivity().intentFor<BankPickerActivity>(), BANK_TOPUP_REQUEST_CODE)
            }
    }

    /**
     * noAutoDismiss keeps the sheet open after Change is pressed; it closes only on Cancel or when
     * changePasswordData reports code 200.
     */
    private fun dialogChangePassword() {
        changePasswordMDialog = MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT))
            .cornerRadius(16f)
            .noAutoDismiss()
            .customView(R.layout.bottomsheet_change_password)
            .positiveButton(text = resources.getString(R.string.change)) { dialog ->
                val oldPassword = dialog.findViewById<EditText>(R.id.et_old_password).text.toString()
                // Both fields are sent as typed, with no local checks; validation feedback comes
                // only from the server message.
                val newPassword = dialog.findViewById<EditText>(R.id.et_new_password).text.toString()
                showProgressDialog()
                viewModel.changePassword(oldPassword, newPassword)
            }
            .negativeButton(text = resources.getString(R.string.cancel)) { it.dismiss() }
        changePasswordMDialog?.show()
    }

    /**
     * The sheet stays open after Save; the changeProfileSuccess observer closes it once the upload
     * succeeds.
     */
    private fun dialogChangePhoto() {
        changePhotoMDialog = MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).cornerRadius(16f)
            .noAutoDismiss()
            .customView(R.layout.bottomsheet_change_profile_photo)

        changePhotoMDialog?.let {
            // Starts the preview from profileBitmap, which is either the current photo or an image
            // picked earlier but not yet uploaded.
            it.findViewById<CircularImageView>(R.id.civProfile).setImageBitmap(profileBitmap)

            it.findViewById<TextView>(R.id.choose).onClick {
                showImagePickerOptions()
            }

            it.positiveButton(text = resources.getString(R.string.save)) { _ ->
                image?.let { viewModel.uploadImageProfile(Tools.getRealPathFromURIPath(it, requireActivity())) }
            }
            it.negativeButton(text = resources.getString(R.string.cancel)) { dialog -> dialog.dismiss() }

            it.show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Top-up result: stores the picked bank's id and shows its name in the top-up dialog's
        // description.
        if (requestCode == BANK_TOPUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val data = data!!.getParcelableExtra<BankPickerModelData>("data")
            depositHelper.bankId = data.id ?: ""
            depositHelper.topUpMDialog?.findViewById<TextView>(R.id.description)?.text = data.bank
        } else if (requestCode == BANK_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Withdraw result: the description shows bank_show_full filled with the bank name,
            // account holder name and account number.
            val data = data!!.getParcelableExtra<BankModelData>("data")
            depositHelper.bankId = data.id ?: ""
            depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.description)
                ?.text = getString(R.string.bank_show_full, data.bank, data.nama, data.rekening)
        } else if (requestCode == OTP_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // OTPActivity returns a DefaultModel. Code 200 shows the withdrawal success dialog;
            // any other code shows its msg in a snackbar.
            val data = data!!.getParcelableExtra<DefaultModel>("data")
            if (data.code != 200) {
                Tools.snackBarCustom(requireActivity(), data.msg.toString())
            } else {
                Tools.sweetDialog(
                    requireActivity(),
                    resources.getString(R.string.withdraw_success),
                    resources.getString(R.string.withdraw_success_desc),
                    resources.getString(R.string.dismiss),
                    null,
                    SweetAlertDialog.SUCCESS_TYPE
                )
            }
        } else if (requestCode == CHANGE_PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // ChangeProfileActivity reported a change, so the user data is reloaded and redrawn
            // through the data observer.
            viewModel.load()
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            // The gallery and camera branches do not check resultCode; a null Intent just skips
            // the preview.
            if (data != null) setImageProfileDialog(data.data)
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (data != null) setImageProfileDialog(data.data)
            // Camera fallback: when no URI was set from the Intent, the photo is read from the
            // stored camera file path instead.
            if (image == null && mCameraFileName != null) setImageProfileDialog(Uri.fromFile(File(mCameraFileName!!)))
        } else if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) setImageProfileDialog(
            data?.getParcelableExtra("path")
        )
    }

    /**
     * The URI kept in image is what the Save button uploads. profileBitmap is replaced too, so
     * reopening the photo dialog previews the newly picked bitmap.
     */
    private fun setImageProfileDialog(images: Uri?) {
        image = images

        try {
            // getBitmap decodes the full image through the content resolver. An IOException is
            // printed and toasted, and profileBitmap and the preview are left as they were.
            selectedImage = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver,
                image)
            profileBitmap = selectedImage
            changePhotoMDialog?.let {
                it.findViewById<CircularImageView>(R.id.civProfile)?.setImageBitmap(selectedImage)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            requireActivity().toast(e.message.toString())
        }

    }

    /**
     * Lets the user choose camera or gallery; each choice starts ImagePickerActivity for a result
     * under REQUEST_CODE_IMAGE.
     */
    fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(requireActivity(), object :
            ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    /**
     * Camera capture is cropped to a locked 1:1 ratio and the bitmap is capped at 1000 by 1000
     * pixels.
     */
    private fun launchCameraIntent() {
        val intent = requireActivity().intentFor<ImagePickerActivity>(
            ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION to ImagePickerActivity.REQUEST_IMAGE_CAPTURE,
            ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO to true, ImagePickerActivity.INTENT_ASPECT_RATIO_X to 1, ImagePickerActivity.INTENT_ASPECT_RATIO_Y to 1,
            ImagePickerActivity.INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT to true, ImagePickerActivity.INTENT_BITMAP_MAX_WIDTH to 1000, ImagePickerActivity.INTENT_BITMAP_MAX_HEIGHT to 1000
        )
        startActivityForResult(intent, REQUEST_CODE_IMAGE)
    }

    /**
     * Gallery images are also locked to 1:1, but no maximum width or height is passed, unlike the
     * camera path.
     */
    private fun launchGalleryIntent() {
        val intent = requireActivity().intentFor<ImagePickerActivity>(
            ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION to ImagePickerActivity.REQUEST_GALLERY_IMAGE, ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO to true,
            ImagePickerActivity.INTENT_ASPECT_RATIO_X to 1, ImagePickerActivity.INTENT_ASPECT_RATIO_Y to 1)
        startActivityForResult(intent, REQUEST_CODE_IMAGE)
    }

}
