/*
 * Shows the user's notifications in a paged list with pull-to-refresh and load-more, fed by
 * NotificationViewModel.data. cleanLoad resets to page 1 and onLoadDataMore moves to the next
 * page. isLoading tells the observer whether a response should be appended to the adapter or
 * replace it. Opening an item starts the detail screen for a result, and each RESULT_OK back from
 * it adds one to totalRead, which is handed to the caller on back.
 */
package com.pelnorel.ui.notif

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.NotificationAdapter
import com.pelnorel.model.notif.NotificationModel
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.ui.base.RecyclerActivityNew
import com.pelnorel.ui.main.MainActivity
import com.github.ybq.android.spinkit.SpinKitView

import kotlinx.android.synthetic.main.activity_notification.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class NotificationActivity : RecyclerActivityNew(), NotificationAdapter.Listener {
   override fun setLayoutResource(): Int = R.layout.activity_notification
   /**
    * Request code that identifies results coming back from NotificationDetailActivity.
    */
   private val REQUEST_CODE_NOTIF = 100
   private lateinit var viewModel: NotificationViewModel
   /**
    * Starts at 1; cleanLoad resets it and onLoadDataMore increments it before each request.
    */
   private var page = 1
   private var search = ""
   private var length = "10"
   /**
    * True while a load-more page is expected; the observer checks it to append instead of rebuild,
    * and to stop load-more when a page comes back empty.
    */
   private var isLoading = false
   /**
    * Counts detail screens that returned RESULT_OK during this visit.
    */
   private var totalRead = 0
   override fun setNestedScrollView(): NestedScrollView = nestedScrollView
   override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout
   override fun setLoadMore(): SpinKitView = spinKit
   
   @SuppressLint("CheckResult")
   override fun onViewReady() {
      isRefresh(true)
      // The factory builds the view model with the stored token, or an empty string if there is
      // none, and passes this Activity as its context.
      viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
         override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return NotificationViewModel(this@NotificationActivity, preference?.getToken() ?: "") as T
         }
      }).get(NotificationViewModel::class.java).apply { mContext = this@NotificationActivity }
      viewModel.data.observe(this, Observer { model ->
         isRefresh(false)
            // Example: a page with 10 items goes to updateRecyclerView. An empty page during
            // load-more hides the spinner and disables further load-more. An empty first page goes
            // to emptyPageShow.
            if ((model.data?.data?.size ?: 0) > 0) {
               updateRecyclerView(model)
            } else if (isLoading) {
               showLoadMore(false)
               setEnableLoadMore(false)
            } else {
               emptyPageShow()
            }
      })
   }
   
   private lateinit var notificationAdapter: NotificationAdapter
   /**
    * On load-more, items are appended to the existing adapter; otherwise a new adapter replaces
    * the list. A first page must therefore set notificationAdapter before any load-more result
    * arrives.
    */
   private fun updateRecyclerView(res: NotificationModel) {
      if (isLoading) {
         showLoadMore(false)
         isLoading = true
         notificationAdapter.addItem(res.data?.data!!)
      } else {
         notificationAdapter = NotificationAdapter(this, res.data?.data!!, this)
         recyclerView.visibility = View.VISIBLE
         recyclerView.adapter = notificationAdapter
         recyclerView.layoutManager = LinearLayoutManager(this)
      }
   }
   
   private fun emptyPageShow() {
   }
   
   override fun onItemClicked(data: NotificationModelData, itemView: View) {
      // Repaints the card white at once to mark the item as opened, without waiting for a reload.
      itemView.findViewById<CardView>(R.id.cv_item_notification).setCardBackgroundColor(ContextCompat.getColor(this, R.color.white))
      startActivityForResult<NotificationDetailActivity>(REQUEST_CODE_NOTIF, "data" to data)
   }
   
   override fun onPullRefresh() {
      cleanLoad()
   }
   
   private fun cleanLoad() {
      page = 1
      isLoading = false
      // Re-enables load-more, since an earlier empty page may have disabled it.
      setEnableLoadMore(true)
      viewModel.load(page.toString(), search, length)
   }
   
   override fun onLoadDataMore() {
      // Example: after pages 1 and 2, this requests page "3" with isLoading true, so its items are
      // appended.
      page++
      isLoading = true
      viewModel.load(page.toString(), search, length)
   }
   
   override fun onBackPressed() {
      // As task root there is no caller to return a result to, so the main screen is opened
      // instead.
      if (isTaskRoot) {
         startActivity<MainActivity>()
         finish()
      } else {
         val resultIntent = Intent()
         // Tells the caller how many notifications were read from this list.
         resultIntent.putExtra("total_read", totalRead)
         setResult(Activity.RESULT_OK, resultIntent)
         finish()
      }
   }
   
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      if (requestCode == REQUEST_CODE_NOTIF && resultCode == Activity.RESULT_OK) {
         totalRead++
      }
   }
}
