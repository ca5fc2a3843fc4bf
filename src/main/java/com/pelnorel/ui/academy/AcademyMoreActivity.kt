/*
 * Shows the videos of a single category chosen by the caller. The intent's title extra sets the
 * heading, and its idKategori extra is passed to AcademyViewModel.loadCat. Each data emission
 * replaces the list's layout manager and adapter with new ones built from the result.
 */
package com.pelnorel.ui.academy

import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.AcademyAdapterMore
import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.ui.base.SwipeRefreshActivity

import java.util.ArrayList

class AcademyMoreActivity : SwipeRefreshActivity() {
    private lateinit var viewModel: AcademyViewModel

    override fun setSwipeRefresh(): SwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)

    override fun onViewReady() {
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(aClass: Class<T>) =
                    AcademyViewModel(this@AcademyMoreActivity, getPreference().token ?: "") as T
        }).get(AcademyViewModel::class.java)
        viewModel.status.observe(this, Observer { isRefresh(it)})
        // A null data field is shown as an empty list rather than skipped.
        viewModel.data.observe(this, Observer { updateRecyclerView(it.data ?: arrayListOf()) })

        intent.extras?.let {
            it.getString("title")?.let {
                findViewById<TextView>(R.id.tv_title).text = it
            }
            // Without an idKategori extra, this screen requests no load at all.
            it.getString("idKategori")?.let{
                viewModel.loadCat(it)
            }
        }
    }

    private fun updateRecyclerView(res : ArrayList<AcademyModel.Data>) {
        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = AcademyAdapterMore(it.context, res)
        }
    }

    /**
     * Pull-to-refresh requests nothing here, so the list changes only when the viewModel emits new
     * data.
     */
    override fun onPullRefresh() {}

    override fun setLayoutResource(): Int = R.layout.activity_academy_more
}
