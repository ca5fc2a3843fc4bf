/*
 * Shows the account screen: profile name, balance, points and expiry date read from stored
 * preferences, with buttons leading to top-up, withdrawal, password change, photo change and other
 * screens. AccountViewModel reloads user data, uploads the photo and changes the password.
 * DepositViewModel handles top-up and the withdrawal OTP request, through a DepositHelper that
 * owns the deposit dialogs and the chosen bankId. Observers and onActivityResult share state
 * through fields such as depositHelper.bankId, image, selectedImage and profileBitmap. onViewReady
 * registers the observers and creates depositHelper before initButton wires the clicks that open
 * the deposit dialogs.
 */
package com.pelnorel.ui.more

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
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
import com.pelnorel.ui.base.SwipeRefreshActivity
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
import com.jackandphantom.blurimage.BlurImage
import com.mikhaellopez.circularimageview.CircularImageView
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel
import com.garvoza.pelnorel.BMoney
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_more.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Screen built on SwipeRefreshActivity, which takes its layout, its SwipeRefreshLayout and its
 * refresh action from the three overrides below.
 */
class MoreActivity : SwipeRefreshActivity() {

    lateinit var viewModel: AccountViewModel
    private lateinit var viewModelDeposit: DepositViewModel

    /**
     * Uri of the photo picked in the change-photo sheet. The Save button uploads only while it is
     * non-null, and the upload-success observer sets it back to null.
     */
    var image: Uri? = null
    /**
     * Fallback file path read by the camera result branch when no image Uri has been set from the
     * returned data.
     */
    private var mCameraFileName: String? = null

    /**
     * Hold the synthetic header views captured in onViewReady, so the asynchronous Picasso
     * callback can null-check them before use.
     */
    var civProfile: CircularImageView? = null
    var bBlur: ImageView? = null

    private lateinit var depositHelper: DepositHelper
    var changePhotoMDialog: MaterialDialog? = null
    var changePasswordMDialog: MaterialDialog? = null

    /**
     * selectedImage is the bitmap decoded from the latest pick. profileBitmap is what the
     * change-photo sheet shows, set either by the Picasso load or by a new pick.
     */
    var selectedImage: Bitmap? = null
    var profileBitmap: Bitmap? = null
    /**
     * Created on first use by showProgressDialog and reused afterwards; it is shared by the
     * password flow and dismissed by its observer.
     */
    private var progressDialog: ProgressDialog? = null

    override fun setLayoutResource(): Int {
        return R.layout.activity_more
    }


    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    /**
     * Pull-to-refresh reloads account data; the data observer below stops the spinner when the
     * result arrives.
     */
    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        Tools.customStatusBar(this, true, lightStatusBar = true)
        civProfile = civ_profile
        bBlur = b_blur

        // A custom factory is needed because AccountViewModel takes the activity and the stored
        // token, with a null token turned into an empty string by orEmpty. The provider reuses an
        // existing instance for this activity, so create runs only when none exists yet.
        viewModel = ViewModelProviders.of(this, object :ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return AccountViewModel(this@MoreActivity, getPreference().getToken().orEmpty()) as T
            }

        }).get(AccountViewModel::class.java)

        // Every load result stops the spinner, but only non-null data is stored and redrawn, so a
        // response without data leaves the previous values on screen.
        viewModel.data.observe(this, Observer { model ->
            swipeRefreshLayout.isRefreshing = false
            model.data?.let { data ->
                getPreference().storeUserData(data)
                initComponents()
            }
        })

        // After a successful upload the sheet closes and the header shows selectedImage, the same
        // bitmap the sheet previewed. Clearing image makes another Save press do nothing until a
        // new photo is picked.
        viewModel.changeProfileSuccess.observe(this, Observer {
            changePhotoMDialog?.dismiss()
            runOnUiThread {
                val bitmap = selectedImage
                // API 23 and above get a blurred copy of the picked bitmap as background; older
                // versions get the flat primary color instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    BlurImage.with(this)
                            .load(bitmap)
                            .intensity(10f)
                            .Async(true)
                            .into(iv_background)
                } else {
                    iv_background.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                }
            }
            civ_profile.setImageBitmap(selectedImage)
            image = null
        })

        // Any code other than 200 counts as failure. Then only the progress dialog closes, and the
        // password sheet stays open with its entries so the user can retry. On success both close
        // and a success dialog is shown.
        viewModel.changePasswordData.observe(this, Observer {
            if (it.code != 200) {
                progressDialog?.dismiss()
                Toast.makeText(this, it.msg.toString(), Toast.LENGTH_SHORT).show()
            } else {
                changePasswordMDialog?.dismiss()
                progressDialog?.dismiss()
                Tools.sweetDialog(
                        this,
                        resources.getString(R.string.success2),
                        resources.getString(R.string.password_has_changed),
                        resources.getString(R.string.dismiss),
                        null,
                        SweetAlertDialog.SUCCESS_TYPE)
            }
        })


        // Same factory pattern as above, giving DepositViewModel the activity and the stored
        // token.
        viewModelDeposit = ViewModelProviders.of(this, object :ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return DepositViewModel(this@MoreActivity, getPreference().getToken().orEmpty()) as T
            }

        }).get(DepositViewModel::class.java)

        // On a 200 top-up result both helper dialogs close and a dialog opens whose button leads
        // to HistoryActivity through the given intent. bankId is cleared, so the next top-up needs
        // a bank picked again.
        viewModelDeposit.topUpData.observe(this, Observer {
            if (it.code != 200) {
                depositHelper.progressDialog?.dismiss()
                Toast.makeText(this, it.msg.toString(), Toast.LENGTH_SHORT).show()
            } else {
                depositHelper.progressDialog?.dismiss()
                depositHelper.topUpMDialog?.dismiss()
                val intent = Intent(this, HistoryActivity::class.java)
                Tools.sweetDialog(this,
                        resources.getString(R.string.topup_success),
                        resources.getString(R.string.confirm_order_deposit),
                        resources.getString(R.string.confirm), intent)
                depositHelper.bankId = null
            }
        })

        viewModelDeposit.otp.observe(this, Observer { model ->
            if (model.code != 200) {
                depositHelper.progressDialog?.dismiss()
                Toast.makeText(this, model.msg.toString(), Toast.LENGTH_SHORT).show()
            } else {
                depositHelper.progressDialog?.dismiss()
                startActivityForResult<OTPActivity>(
                        OTP_WITHDRAW_REQUEST_CODE,
                        "action" to ACTION_OTP,
                        "bankId" to depositHelper.bankId,
                        "nominal" to depositHelper.withDrawNominal)
                depositHelper.bankId = null
            }
        })

        // The observers above read depositHelper only when they fire. It must also be set before
        // the withdraw and top-up buttons can open their dialogs.
        depositHelper = DepositHelper(this, viewModelDeposit)
        ImagePickerActivity.clearCache(this)

        // The photo loads asynchronously, while initComponents fills the text fields at once from
        // the stored user data.
        initProfilePhoto()
        initComponents()
        initButton()
    }

    private fun initButton() {
        withdraw.onClick {
            dialogWithDraw()
        }
        topup.onClick {
            dialogTopUp()
        }
        history.onClick {
            startActivity<HistoryActivity>()
        }
        // Tapping the expiry date opens ProductDigitalActivity.
        tv_expired_date.onClick {
            startActivity<ProductDigitalActivity>()
        }
        change_profile.onClick {
            // ChangeProfileActivity returns RESULT_OK after a change, and onActivityResult then
            // reloads the account data.
            startActivityForResult<ChangeProfileActivity>(CHANGE_PROFILE_REQUEST_CODE)
        }
        change_password.onClick {
            dialogChangePassword()
        }
        store.onClick {
            startActivity<LabelActivity>()
        }
        bank.onClick {
            startActivity<BankActivity>()
        }
        logout.onClick {
            getPreference().logout(this@MoreActivity)
        }
        civ_edit.onClick {
            dialogChangePhoto()
        }
        setting.onClick {
            startActivity<SettingActivity>()
        }
        cs.onClick {
            // Opens a fixed link through ACTION_VIEW, handled by whichever installed app claims
            // the URL.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://api.whatsapp.com/send?phone=6281200000000&text=Halo%20kak,%20&source=&data=")
            startActivity(intent)
        }
    }

    private fun initProfilePhoto() {
        // With no stored photo URL, an avatar is generated from the user's name, or from "Pelnorel"
        // when the name is null.
        val url: String = if (!getPreference().getUserData()?.foto.isNullOrEmpty())
            getPreference().getUserData()?.foto.toString()
        else
            AvatarUtil.generateAvatar(getPreference().getUserData()?.nama ?: "Pelnorel")

        // Picasso delivers the decoded bitmap to this Target. A failed load leaves the header
        // views as they are, because both other callbacks are empty.
        Picasso.get().load(url).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                runOnUiThread {
                    // An IllegalStateException thrown while blurring or setting the bitmap is
                    // swallowed, leaving the header unchanged.
                    try {
                        if (bBlur != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                BlurImage.with(this@MoreActivity)
                                        .load(bitmap)
                                        .intensity(10f)
                                        .Async(true)
                                        .into(bBlur)
                            } else {
                                bBlur?.setBackgroundColor(ContextCompat.getColor(this@MoreActivity, R.color.colorPrimary))
                            }
                        }

                        // Kept so the change-photo sheet opens showing the current photo.
                        profileBitmap = bitmap
                        civProfile?.setImageBitmap(profileBitmap)

                    } catch (ignored: IllegalStateException) {
                    }
                }
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
        })
    }

    /**
     * Runs at setup and after each successful load. Missing balance and points fall back to "0"
     * before display; a null name clears the name text.
     */
    private fun initComponents() {
        tv_profile_name.text = getPreference().getUserData()?.nama
        tv_balance.text = BMoney.toRupiah(getPreference().getUserData()?.saldo ?: "0")
        tv_point.text = getPreference().getUserData()?.poin ?: "0"
        tv_expired_date.text = getPreference().getExpireDate()

        // Swipe-to-refresh is enabled only when the scroll view is at the top, so scrolling up
        // inside the content does not start a refresh. View.setOnScrollChangeListener exists only
        // from API 23, hence the version check; each call replaces the previous listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener { _: View, _: Int, scrollY: Int, _: Int, _: Int ->
                swipeRefreshLayout.isEnabled = scrollY == 0
            }
        }
    }

    /**
     * The first call creates an indeterminate dialog that the user cannot cancel. Later calls show
     * the same instance again.
     */
    internal fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this@MoreActivity, "", resources.getString(R.string.please_wait), true, false)
        } else {
            progressDialog!!.show()
        }
    }

    /**
     * After depositHelper.withDraw(), the bank row of withDrawMDialog, if present, opens
     * BankActivity for a result. The chosen bank comes back under BANK_WITHDRAW_REQUEST_CODE.
     */
    private fun dialogWithDraw() {
        depositHelper.withDraw()
        depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.tv_bank)?.onClick {
            startActivityForResult<BankActivity>(BANK_WITHDRAW_REQUEST_CODE, "notStandAlone" to false)
        }
    }

    /**
     * Same pattern for top-up: the bank row opens BankPickerActivity, and the result comes back
     * under BANK_TOPUP_REQUEST_CODE.
     */
    private fun dialogTopUp() {
        depositHelper.topUp()
        depositHelper.topUpMDialog?.findViewById<TextView>(R.id.tv_bank)?.onClick {
            startActivityForResult<BankPickerActivity>(BANK_TOPUP_REQUEST_CODE)
        }
    }

    private fun dialogChangePassword() {
        // noAutoDismiss keeps the sheet open after a button press. A failed check therefore keeps
        // the typed passwords, and closing is left to Cancel or to the changePasswordData
        // observer.
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            changePasswordMDialog = this
            cornerRadius(16f)
            noAutoDismiss()
            customView(R.layout.bottomsheet_change_password)

            positiveButton(text = resources.getString(R.string.change)) { dialog ->
                val oldPassword = dialog.findViewById<EditText>(R.id.et_old_password)
                val newPassword = dialog.findViewById<EditText>(R.id.et_new_password)
                val newPasswordVerification = dialog.findViewById<EditText>(R.id.et_new_password_verification)

                // The listener's onFailed shows the message as a toast. onSuccess shows the
                // progress dialog, hides the keyboard and sends the passwords.
                BFormControl().init(this@MoreActivity)
                        .addForm(BFormModel(oldPassword, resources.getString(R.string.old_password), 3, null))
                        .addForm(BFormModel(newPassword, resources.getString(R.string.new_password), 3, null, 0, newPasswordVerification))
                        .listener(object : BFormControl.OnFormControlListener {
                            override fun onFailed(errorModel: BFormModel, msg: String) {
                                Toast.makeText(this@MoreActivity, msg, Toast.LENGTH_SHORT).show()
                            }

                            override fun onSuccess() {
                                showProgressDialog()
                                // The keyboard is hidden through the window token of whichever
                                // sheet view holds focus. If none has focus, this step is skipped.
                                val view = changePasswordMDialog?.currentFocus
                                if (view != null) {
                                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
                                }

                                // Only the old and new passwords are sent, read again from the
                                // sheet's fields. The verification field is only handed to the
                                // form check.
                                viewModel.changePassword(changePasswordMDialog?.findViewById<EditText>(R.id.et_old_password)?.text.toString(),
                                        changePasswordMDialog?.findViewById<EditText>(R.id.et_new_password)?.text.toString())
                            }
                        }).check()
            }

            negativeButton(text = resources.getString(R.string.cancel)) {
                dismiss()
            }
        }
    }

    private fun dialogChangePhoto() {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            changePhotoMDialog = this
            cornerRadius(16f)
            noAutoDismiss()
            customView(R.layout.bottomsheet_change_profile_photo)
            // The preview starts with profileBitmap, which stays null until the Picasso load or a
            // pick has set it.
            findViewById<CircularImageView>(R.id.civ_profile).setImageBitmap(profileBitmap)
            findViewById<View>(R.id.choose).onClick {
                showImagePickerOptions()
            }

            // The Save button uploads the real file path resolved from image, and
            // viewModel.changeProfileSuccess reports the result.
            positiveButton(text = resources.getString(R.string.save)) {
                // Sends only an image picked through setImageProfileDialog. It is set back to
                // null after a successful upload.
                image?.let { viewModel.uploadImageProfile(Tools.getRealPathFromURIPath(it, this@MoreActivity)) }
            }

            negativeButton(text = resources.getString(R.string.cancel)) {
                dismiss()
            }
        }
    }

    /**
     * Each branch matches a request code launched from this screen. The bank, OTP, profile and
     * picker branches require RESULT_OK. The gallery and camera branches run for any result code
     * and act only on data that is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == BANK_TOPUP_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                // The !! operators throw if the result intent or its "data" parcelable is missing.
                val bank: BankPickerModelData = data!!.getParcelableExtra("data")!!
                depositHelper.bankId = bank.id.orEmpty()
                depositHelper.topUpMDialog?.findViewById<TextView>(R.id.tv_bank)?.text = bank.bank
            }

            requestCode == BANK_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                val bank: BankModelData = data!!.getParcelableExtra("data")!!
                depositHelper.bankId = bank.id.orEmpty()
                // The withdrawal row shows bank, account holder and account number, formatted
                // through R.string.bank_show_full.
                depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.tv_bank)?.text = getString(R.string.bank_show_full, bank.bank, bank.nama, bank.rekening)
            }

            requestCode == OTP_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                val result: DefaultModel = data!!.getParcelableExtra("data")!!
                // OTPActivity returns a DefaultModel. A code other than 200 is shown in a
                // snackbar; 200 shows the withdrawal success dialog.
                if (result.code != 200) {
                    Tools.snackBarCustom(this, result.msg.toString())
                } else {
                    Tools.sweetDialog(
                            this,
                            resources.getString(R.string.withdraw_success),
                            resources.getString(R.string.withdraw_success_desc),
                            resources.getString(R.string.dismiss),
                            null,
                            SweetAlertDialog.SUCCESS_TYPE)
                }
            }

            requestCode == CHANGE_PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                viewModel.load()
            }

            requestCode == REQUEST_CODE_GALLERY -> {
                if (data != null) setImageProfileDialog(data.data)
            }

            requestCode == REQUEST_CODE_CAMERA -> {
                if (data != null) {
                    setImageProfileDialog(data.data)
                }

                // Falls back to the stored camera file path when the data branch left image null.
                if (image == null && mCameraFileName != null)
                    setImageProfileDialog(Uri.fromFile(File(mCameraFileName!!)))
            }

            requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK -> {
                // Both launch methods below use REQUEST_CODE_IMAGE, so ImagePickerActivity's
                // result arrives here, with the processed image Uri in the "path" extra.
                setImageProfileDialog(data?.getParcelableExtra("path"))
            }
        }
    }

    /**
     * image is assigned before decoding. If decoding throws IOException, image keeps the new Uri
     * while selectedImage and the preview keep their previous bitmap, and the error message is
     * shown as a toast.
     */
    private fun setImageProfileDialog(images: Uri?) {
        image = images
        try {
            // Decodes the whole image through the content resolver into a bitmap used both for the
            // sheet preview and, after upload, for the header.
            selectedImage = MediaStore.Images.Media.getBitmap(contentResolver, image)
            profileBitmap = selectedImage
            changePhotoMDialog?.findViewById<CircularImageView>(R.id.civ_profile)?.setImageBitmap(selectedImage)
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this@MoreActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Distinct request codes keep the onActivityResult branches apart. ACTION_OTP is passed to
     * OTPActivity as the "action" extra.
     */
    private val BANK_TOPUP_REQUEST_CODE = 101
    private val BANK_WITHDRAW_REQUEST_CODE = 102
    var ACTION_OTP = "WITHDRAW"
    private val OTP_WITHDRAW_REQUEST_CODE = 103
    private val CHANGE_PROFILE_REQUEST_CODE = 104

    private val REQUEST_CODE_IMAGE = 108
    private val REQUEST_CODE_CAMERA = 105
    private val REQUEST_CODE_GALLERY = 106

    /**
     * The picker shows its own options and calls back with the user's choice. Both paths start
     * ImagePickerActivity with REQUEST_CODE_IMAGE.
     */
    internal fun showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    private fun launchCameraIntent() {
        // A camera capture is locked to a 1:1 crop and limited to at most 1000 by 1000 pixels.
        startActivityForResult<ImagePickerActivity>(REQUEST_CODE_IMAGE,
                ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION to ImagePickerActivity.REQUEST_IMAGE_CAPTURE,
                ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO to true,
                ImagePickerActivity.INTENT_ASPECT_RATIO_X to 1,
                ImagePickerActivity.INTENT_ASPECT_RATIO_Y to 1,
                ImagePickerActivity.INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT to true,
                ImagePickerActivity.INTENT_BITMAP_MAX_WIDTH to 1000,
                ImagePickerActivity.INTENT_BITMAP_MAX_HEIGHT to 1000)
    }

    private fun launchGalleryIntent() {
        // A gallery pick is locked to a 1:1 crop, and no maximum width or height is passed for it.
        startActivityForResult<ImagePickerActivity>(REQUEST_CODE_IMAGE,
                ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION to ImagePickerActivity.REQUEST_GALLERY_IMAGE,
                ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO to true,
                ImagePickerActivity.INTENT_ASPECT_RATIO_X to 1,
                ImagePickerActivity.INTENT_ASPECT_RATIO_Y to 1)
    }
}
