/*
 * Shows a list of label stores that can be refreshed, added, edited and deleted, and hands a
 * tapped store back to the calling screen when opened as a picker. LabelViewModel does the loading
 * and saving; its LiveData drives the refresh indicator, rebuilds the list and closes the add
 * dialog after a successful save. Adapter callbacks, the toolbar menu and the add dialog all work
 * through selectedStore, image and addDialog. The photo flow goes permission check, then a source
 * picker, then camera or gallery, then onActivityResult, which previews the photo in the open add
 * dialog. An image must be stored before the add button can upload a new store.
 */
package com.pelnorel.ui.label

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.adapter.LabelAdapter
import com.pelnorel.model.label.LabelModel
import com.pelnorel.model.label.LabelModelData
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.utils.Tools
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_label.*
import org.jetbrains.anko.sdk27.coroutines.onClick

@Suppress("DEPRECATION")
class LabelActivity : SwipeRefreshActivity(), LabelAdapter.Listener {

    /**
     * Kept so that onActivityResult can show the photo preview in the open dialog and the
     * addSuccess observer can close it.
     */
    private var addDialog: MaterialDialog? = null
    /**
     * Set only by the gallery path; the upload sends the path resolved from image, not this
     * bitmap.
     */
    private var selectedImage: Bitmap? = null
    /**
     * URI of the chosen or captured photo; a new store can only be added when this is non-null.
     */
    var image: Uri? = null
    /**
     * Non-null means the add dialog opens in edit mode for this store; null means add mode.
     */
    var selectedStore : LabelModelData? = null
    lateinit var viewModel: LabelViewModel
    /**
     * When true, tapping a list item does nothing; when false, the tap returns the item to the
     * caller.
     */
    private var standAlone = true

    override fun setLayoutResource(): Int = R.layout.activity_label

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        setSupportActionBar(toolbar)

        // getBoolean gives false rather than null for a missing key, so the result is null only
        // when the intent has no extras; any extras at all turn standAlone off, whatever the
        // stored value.
        val notStandAlone = intent?.extras?.getBoolean("notStandAlone")
        if (notStandAlone != null) standAlone = false

        // The factory lets the view model get constructor arguments: this activity and the saved
        // token, or an empty string when none is saved.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return LabelViewModel(this@LabelActivity, preference.token ?: "") as T
            }
        }).get(LabelViewModel::class.java).apply { mContext = this@LabelActivity }

        // The status value drives the swipe refresh spinner, data replaces the list, and
        // addSuccess closes the dialog and reloads so that adds, edits and deletes show up.
        viewModel.status.observe(this, Observer { this.isRefresh(it) })
        viewModel.data.observe(this, Observer { updateRecyclerView(it) })
        viewModel.addSuccess.observe(this, Observer {
            addDialog?.dismiss()
            viewModel.load()
        })

        rl_label.onClick { this@LabelActivity.showHelp() }
    }

    private fun showHelp() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
            .cornerRadius(16f)
            .customView(R.layout.bottomsheet_shipment_label)
        dialog.negativeButton(text = this.getString(R.string.close))
        dialog.show()
    }

    private fun updateRecyclerView(model: LabelModel) {
        // A new adapter is built on every emission, so the list always shows the latest LabelModel
        // in full.
        recyclerView.adapter = LabelAdapter(this, model.data, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onItemClicked(data: LabelModelData) {
        if(!standAlone) {
            val resultIntent = Intent()
            // The store is put into the result intent under "data" for the caller's
            // onActivityResult.
            resultIntent.putExtra("data", data)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onItemDeleteClicked(data: LabelModelData) {
        // The delete request is sent only after the user confirms in the bottom alert.
        Tools.bottomAlertDialog(this,
                this.getString(R.string.are_you_sure),
                this.getString(R.string.store_will_deleted)) { viewModel.deleteStore(data.id.toString()) }
    }

    override fun onItemChangeClicked(data: LabelModelData) {
        selectedStore = data

        showAddDialog()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_default, menu)
        // The shared default menu is reused, and its first item is renamed to the add action
        // handled below.
        menu?.getItem(0)?.title = this.getString(R.string.add_label_shipment)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_default -> {
                // Clearing the selection opens the dialog in add mode; onItemChangeClicked sets it
                // for edit mode. A new store starts without the photo of the one added before.
                selectedStore = null
                image = null
                showAddDialog()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showAddDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
            .cancelable(false)
            .cornerRadius(16f)
            .customView(R.layout.bottomsheet_add_label)
        // The fields are taken from the dialog's custom view so that the form check and the save
        // calls can read them.
        val etName = dialog.findViewById<EditText>(R.id.et_name)
        val etPhoneNumber = dialog.findViewById<EditText>(R.id.et_phone_number)
        val etWebsite = dialog.findViewById<EditText>(R.id.et_website)
        // Starts as the add label; edit mode below swaps in the change label and fills the fields
        // from the selected store.
        var buttonTitle = R.string.add
        if (selectedStore != null) {
            // Editing an existing store: the logo cannot be changed here
            dialog.findViewById<LinearLayout>(R.id.ll_photo).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tv_title).text = getString(R.string.change_store)
            buttonTitle = R.string.change
            etName.setText(selectedStore?.toko)
            etPhoneNumber.setText(selectedStore?.tlp)
            etWebsite.setText(selectedStore?.website)
        }

        // Choosing a photo starts the permission check, then the source picker, and the result
        // arrives in onActivityResult.
        dialog.findViewById<ImageView>(R.id.select_photo).onClick {
            getPermission()
        }

        // The button runs the form check; onFailed shows the check's message, and onSuccess saves
        // only when every listed field passes.
        dialog.positiveButton(buttonTitle, click = {
            BFormControl()
                    .init(this)
                    .addForm(BFormModel(etName, getString(R.string.store_name), 3, null))
                    .addForm(BFormModel(etPhoneNumber, getString(R.string.store_phone), 5, null))
                    .listener(object : BFormControl.OnFormControlListener {
                        override fun onFailed(errorModel: BFormModel, msg: String) {
                            Toast.makeText(this@LabelActivity, msg, Toast.LENGTH_SHORT).show()
                        }

                        override fun onSuccess() {
                            // Adding needs a photo: its URI is turned into a file path and
                            // uploaded with the text fields; without one, a toast is shown and
                            // nothing is sent. Editing sends only the text fields.
                            if (selectedStore == null) {
                                if (image != null) {
                                    viewModel.uploadImage(etName.text.toString(), etPhoneNumber.text.toString(),
                                            etWebsite.text.toString(), Tools.getRealPathFromURIPath(image!!, this@LabelActivity))
                                } else {
                                    Toast.makeText(this@LabelActivity, "Anda belum memilih foto", Toast.LENGTH_SHORT).show()
                                }
                                
                            } else {
                                viewModel.updateStore(selectedStore?.id.toString(), etName.text.toString(),
                                        etPhoneNumber.text.toString(), etWebsite.text.toString())
                            }
                        }
                    })
                    .check()
        })
        dialog.negativeButton(text = this.getString(R.string.cancel)) { dialog.dismiss() }
        dialog.show()
        // Stored after show so that onActivityResult can reach the store_logo preview in this
        // dialog.
        addDialog = dialog

    }

    fun getPermission() {
        // Both camera and storage access must be granted before either source can be chosen, even
        // the gallery.
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Permissions.check(this /*context*/, permissions, null /*rationale*/, null /*options*/, object : PermissionHandler() {
            override fun onGranted() {
                pictureDialog()
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                Toast.makeText(this@LabelActivity, getString(R.string.camera_gallery_permission), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun pictureDialog() {
        val dialog = com.afollestad.materialdialogs.MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                .cornerRadius(16f)
                .customView(R.layout.bottomsheet_select_image)
        dialog.negativeButton(text = this.getString(R.string.cancel))
        dialog.view.findViewById<LinearLayout>(R.id.ll_gallery).onClick {
            dialog.dismiss()
            chooseImageFromGallery()
        }
        dialog.view.findViewById<LinearLayout>(R.id.ll_camera).onClick {
            dialog.dismiss()
            takeImageFromCamera()
        }
        dialog.show()
    }

    /**
     * Request codes tell the camera result and the gallery result apart in onActivityResult.
     */
    private val REQUEST_CODE_CAMERA = 1
    /**
     * Remembers the output file so that a camera result that comes back without a URI can still be
     * used.
     */
    private var mCameraFileName: String? = null
    fun takeImageFromCamera() {
        // Replaces the VM policy with one built with no detections, so passing a file URI to the
        // camera app is not flagged.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        val date = Date()
        // The name uses minutes and seconds only; a photo taken at 14:07:32 becomes "-07-32.jpg",
        // and so does any photo taken at that minute and second in another hour, which overwrites
        // it.
        val df = SimpleDateFormat("-mm-ss")
        val newPicFile = df.format(date) + ".jpg"
        val outPath = "/sdcard/$newPicFile"
        val outFile = File(outPath)
        mCameraFileName = outFile.toString()
        val outuri = Uri.fromFile(outFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)

    }

    private val REQUEST_CODE_GALLERY = 2
    fun chooseImageFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Null when no add dialog has been shown, in which case the preview updates below are
        // skipped.
        val dialogPhoto = addDialog?.findViewById<ImageView>(R.id.store_logo)

        // The gallery branch does not check resultCode; it acts whenever an intent with data comes
        // back.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data != null) {
                image = data.data
                try {
                    // Decoding can throw IOException; the error is then shown in a toast and the
                    // preview stays unchanged.
                    selectedImage = MediaStore.Images.Media.getBitmap(contentResolver, image)
                    dialogPhoto?.setImageBitmap(selectedImage)
                    dialogPhoto?.visibility = View.VISIBLE

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // Some camera apps return a URI in the result intent; that URI is used when present.
            if (data != null) {
                image = data.data
                dialogPhoto?.setImageURI(image)
                dialogPhoto?.visibility = View.VISIBLE
            }
            // Fall back to the file passed as EXTRA_OUTPUT when the camera returns no URI
            if (data?.data == null && mCameraFileName != null) {
                image = Uri.fromFile(File(mCameraFileName))
                dialogPhoto?.setImageURI(image)
                dialogPhoto?.visibility = View.VISIBLE
            }



        }

        // Expanding the sheet keeps the new preview in view after coming back from the camera or
        // gallery.
        if (addDialog != null) {
            addDialog?.expandBottomSheet()
        }

    }

}
