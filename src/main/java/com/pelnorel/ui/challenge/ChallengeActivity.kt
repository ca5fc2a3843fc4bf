/*
 * Shows the detail of one challenge. onViewReady hides the member icon, builds a
 * ChallengeViewModel through a factory so it can receive this activity and the saved token, and
 * observes dataDetail before starting the load with the slug from the intent extras. When the
 * detail arrives, updateDetail fills the title, description, image, date range, status text and
 * progress bar, and shows the icon again.
 */
package com.pelnorel.ui.challenge

import android.graphics.Color
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.pelnorel.R
import com.pelnorel.model.challenge.ChallengeDetailModel
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.Tools

import kotlinx.android.synthetic.main.activity_challenge.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class ChallengeActivity : BaseActivity() {
    private lateinit var viewModel : ChallengeViewModel

    override fun setLayoutResource(): Int {
        return R.layout.activity_challenge
    }

    override fun onViewReady() {
        iv_member.visibility = View.GONE
        iv_member.onClick {
            Toast.makeText(this@ChallengeActivity,"Akan hadir.",Toast.LENGTH_SHORT).show()
        }
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // A null token is passed on as an empty string.
                return ChallengeViewModel(this@ChallengeActivity,preference.token ?:"") as T
            }

        }).get(ChallengeViewModel::class.java)

        // Loading state is observed, but nothing is done with it.
        viewModel.status.observe(this, Observer {

        })

        viewModel.dataDetail.observe(this, Observer {
            updateDetail(it.data)
        })

        // Without extras, load is never called and the screen stays unfilled; a missing slug
        // becomes the text "null" through toString.
        intent.extras?.apply {
            viewModel.load(getString("slug").toString())
        }
    }

    private fun updateDetail(data: ChallengeDetailModel.Data?) {
        iv_member.visibility = View.VISIBLE
        tv_title.text = data?.nama
        tv_desc.text = data?.description
        // The image view is hidden only when img turns into an empty string.
        if(data?.img.toString() != ""){
            Tools.displayImageFromUrl(image,null,data?.img.toString())
        }else{
            image.visibility = View.GONE
        }

        tv_date.text = getString(R.string.format_date_range,data?.startDateString,data?.endDateString)
        // The color has to be a string that Color.parseColor accepts, such as "#RRGGBB", or the
        // call throws.
        tv_sisa.setTextColor(Color.parseColor(data?.color))

        // For example, persen 100 shows the finish text, 0 shows the coming-soon text, and 40
        // shows selisih through the remaining-days format.
        tv_sisa.text = if(data?.persen != null && data.persen==100){
            tv_sisa.context.getString(R.string.finish)}
        else if((data?.persen != null && data.persen == 0)){
            tv_sisa.context.getString(R.string.comming_soon)
        }else{
            tv_sisa.context.getString(R.string.format_date_selisih,data?.selisih.toString())
        }

        rpb.progressColor = Color.parseColor(data?.color)
        // A null persen leaves the bar empty.
        rpb.setProgress(data?.persen?.toFloat() ?: 0f)
    }
}
