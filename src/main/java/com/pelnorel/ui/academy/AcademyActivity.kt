/*
 * Shows academy videos grouped into seven fixed categories in a RecyclerView, with
 * pull-to-refresh. onViewReady sets up the views, builds AcademyViewModel with the stored token
 * (or an empty string when there is none), attaches observers and then starts the first load. The
 * status observer drives the refresh indicator. The data observer saves the list and regroups it
 * into categories. onPullRefresh simply loads again, and the same observers handle the result.
 */
package com.pelnorel.ui.academy

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.AcademyAdapterParent
import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.ui.memberzone.MemberZoneActivity
import com.pelnorel.ui.podcast.PodcastActivity

import kotlinx.android.synthetic.main.activity_academy.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AcademyActivity: SwipeRefreshActivity() {
    private lateinit var viewModel: AcademyViewModel
    private lateinit var academyAdapter: AcademyAdapterParent
    private var academyModel: ArrayList<AcademyModel.Data>? = null
    private lateinit var academyCategoryModel: ArrayList<AcademyCategoryModel>

    override fun setLayoutResource(): Int {
        return R.layout.activity_academy
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun onViewReady() {
        initComponents()
        // A custom factory is needed because AcademyViewModel takes constructor arguments. The
        // factory runs only when the provider has no existing instance, so the token is read once,
        // at creation.
        viewModel = ViewModelProviders.of(this,object:ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                val token = getPreference().getToken()?:""
                return AcademyViewModel(this@AcademyActivity,token) as T
            }

        }).get(AcademyViewModel::class.java)
        viewModel.status.observe(this,object:Observer<Boolean>{
            override fun onChanged(status: Boolean?) {
                isRefresh(status!!)
            }

        })
        viewModel.data.observe(this,object:Observer<AcademyModel>{
            override fun onChanged(model: AcademyModel?) {
                academyModel = model!!.data
                updateRecyclerView()
            }

        })
        // Runs after both observers are attached, so the first result is delivered to them.
        viewModel.load()

    }

    private fun initComponents() {
        // The adapter starts without data and is filled by updateRecyclerView once the view model
        // delivers.
        academyAdapter = AcademyAdapterParent(this,null)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@AcademyActivity)
            adapter = academyAdapter
            isNestedScrollingEnabled = true
        }
        cv_podcast.onClick {
            startActivity<PodcastActivity>("link" to "https://podcast.example/feed/rss")
        }
        rlPodcast?.onClick {
            startActivity<MemberZoneActivity>()
        }
    }

    private fun updateRecyclerView() {
        // A new category list is built on every data update and handed to addItem. The fixed
        // category ids 1 to 7 line up with the titles in the order they are added here.
        academyCategoryModel = ArrayList()
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(1),"Review","Detail produk"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(2),"Bisnis Online","Cara memulai bisnis"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(3),"Marketplace","Improve toko online"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(4),"Instagram","Sosial Media"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(5),"Facebook","Sosial Media"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(6),"Website","Wordpress"))
        academyCategoryModel.add(AcademyCategoryModel(loadVideo(7),"Lainnya","Berbagai macam tips"))
        academyAdapter.addItem(academyCategoryModel)
    }

    /**
     * Collects the items whose idKategori equals cat. For example, idKategori "3" lands in
     * Marketplace. A null idKategori becomes 0 and an id such as 8 matches no category, so both
     * kinds of item are dropped. When no data has arrived yet, the result is an empty list.
     */
    private fun loadVideo(cat: Int): ArrayList<AcademyModel.Data>{
        val list = ArrayList<AcademyModel.Data>()
        academyModel?.forEach {
            if((it.idKategori?.toInt() ?: 0) == cat){
                list.add(it)
            }
        }
        return list
    }

    /**
     * Reuses the same view model and observers, so the refreshed data rebuilds the categories
     * through updateRecyclerView.
     */
    override fun onPullRefresh() {
        viewModel.load()
    }


}
