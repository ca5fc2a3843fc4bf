/*
 * Shows one donation item passed in the launching intent: its name, its HTML content as styled
 * text and an optional image, plus a button that opens the item's donate page in a browser.
 * readNotif queues a background job, allowed to run only while a network is connected, that marks
 * a notification read, and it raises isRead. onBackPressed turns isRead into a RESULT_OK for the
 * caller.
 */
package com.pelnorel.ui.donationdetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelnorel.R
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.utils.Tools
import com.pelnorel.worker.ReadNotificationWorker
import kotlinx.android.synthetic.main.activity_donation_detail.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class DonationDetailActivity : BaseActivity() {

    private var isRead = false
    private lateinit var model: DonationModel.Data.Res

    override fun onViewReady() {
        // The extra under "data" must be a DonationModel.Data.Res, and model is lateinit, so it is
        // set here before any view reads it.
        model = intent.getParcelableExtra("data")

        notif_title.text = model.name

        bt_donation.onClick {
            // The page path comes from the item's slug, so a Res with slug "x" opens .../x/donate
            // with the fixed ref query.
            val link = "https://www.amalsholeh.com/${model.slug}/donate?ref=76XEe"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(intent)
        }

       // From API 24 up the text goes through HtmlCompat in legacy mode, and older builds use the
       // single-argument Html.fromHtml.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notif_content.text =
                HtmlCompat.fromHtml(model.content.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            notif_content.text =
                Html.fromHtml(model.content.toString())
        }

        // The image view is hidden when the URL string is empty, so no blank image slot remains.
        if (model.imageUrl.toString() != "") {
            Tools.displayImageFromUrl(image, null, model.imageUrl.toString())
        } else {
            image.visibility = View.GONE
        }
    }

    override fun setLayoutResource(): Int = R.layout.activity_donation_detail

    private fun readNotif(id: String) {
        val constraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
        val data = Data.Builder()
            .putString("token", preference.token ?: "")
            .putString("idNotif", id)
            .build()

        val request =
            OneTimeWorkRequest.Builder(ReadNotificationWorker::class.java)
                .setInputData(data)
                .setConstraints(constraint.build())
                .addTag("notif($id)")
                .build()

        // The work is unique per notification id with KEEP, so a second call for the same id while
        // the first job is still pending adds no new job.
        WorkManager.getInstance().enqueueUniqueWork(id, ExistingWorkPolicy.KEEP, request)
        isRead = true
    }

    /**
     * When this screen is the task root, MainActivity starts first so that back does not leave the
     * app. Otherwise the caller gets RESULT_OK only after readNotif has run.
     */
    override fun onBackPressed() {
        when {
            isTaskRoot -> {
                startActivity<MainActivity>()
                finish()
            }
            isRead -> {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            else -> finish()
        }
    }
}
