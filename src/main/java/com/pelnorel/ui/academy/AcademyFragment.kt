/*
 * Shows academy videos grouped into seven fixed categories, with shortcuts to a podcast screen and
 * a member zone. onViewReady wires the list and click handlers, builds an AcademyViewModel with
 * the stored token, observes it and starts a load. Each data emission is saved in academyModel and
 * regrouped by category id for the parent adapter. Pull-to-refresh reloads through the same path.
 */
package com.pelnorel.ui.academy

import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.AcademyAdapterParent
import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.memberzone.MemberZoneActivity
import com.pelnorel.ui.podcast.PodcastActivity

import java.util.ArrayList

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class AcademyFragment : SwipeRefreshFragment() {
    private lateinit var academyCategoryModel : ArrayList<AcademyCategoryModel>
    private lateinit var academyAdapter: AcademyAdapterParent
    /**
     * Null until the first data emission, so loadVideo returns empty lists before then.
     */
    private var academyModel: ArrayList<AcademyModel.Data>? = null
    private lateinit var viewModel: AcademyViewModel

    override fun setSwipeRefresh(): SwipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout)

    override fun onViewReady() {
        // Must run before the observers are registered, because updateRecyclerView uses the
        // lateinit adapter created here.
        initComponents()

        // The factory passes the activity and the saved token, turning a null token into an empty
        // string.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(aClass: Class<T>) =
                    AcademyViewModel(requireActivity(), getPreference().token.orEmpty()) as T
        }).get(AcademyViewModel::class.java)

        viewModel.status.observe(this, Observer { isRefresh(it) })
        viewModel.data.observe(this, Observer {
            academyModel = it.data
            updateRecyclerView()
        })
        viewModel.load()
    }

    private fun initComponents() {
        // RecyclerView
        academyAdapter = AcademyAdapterParent(requireActivity(), null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(requireActivity())
            it.adapter = academyAdapter
            it.isNestedScrollingEnabled = true
        }

        requireView().findViewById<CardView>(R.id.cv_podcast).onClick {
            AnkoInternals.internalStartActivity(requireActivity(), PodcastActivity::class.java, arrayOf(
                    "link" to "https://anchor.fm/s/example/podcast/rss"
            ))
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_member_zone).onClick {
            AnkoInternals.internalStartActivity(requireActivity(), MemberZoneActivity::class.java,
                    emptyArray<Pair<String, Any?>>())
        }
    }

    private fun updateRecyclerView() {
        // Category ids 1 to 7 are fixed here, so items with any other id appear in no group. Each
        // loadVideo call makes a full pass over academyModel.
        academyCategoryModel = arrayListOf(
                AcademyCategoryModel(loadVideo(1),"Review","Detail produk"),
                AcademyCategoryModel(loadVideo(2),"Bisnis Online","Cara memulai bisnis"),
                AcademyCategoryModel(loadVideo(3),"Marketplace","Improve toko online"),
                AcademyCategoryModel(loadVideo(4),"Instagram","Sosial Media"),
                AcademyCategoryModel(loadVideo(5),"Facebook","Sosial Media"),
                AcademyCategoryModel(loadVideo(6),"Website","Wordpress"),
                AcademyCategoryModel(loadVideo(7),"Lainnya","Berbagai macam tips")
        )
        academyAdapter.addItem(academyCategoryModel)
    }

    /**
     * Scans the whole list for items whose idKategori equals cat. A null idKategori is treated as
     * 0, which matches none of the ids used above. For example, an item with idKategori 3 lands
     * only in the Marketplace group.
     */
    private fun loadVideo(cat : Int): ArrayList<AcademyModel.Data> {
        val res = ArrayList<AcademyModel.Data>()

        academyModel?.let {
            for (i in it) {
                with(i) {
                    if (idKategori?.toInt() ?: 0 == cat) res.add(i)
                }
            }
        }

        return res
    }

    /**
     * A new emission from load reaches the data observer, which regroups and resubmits all
     * categories.
     */
    override fun onPullRefresh() { viewModel.load() }

    override fun setLayoutResource(): Int = R.layout.fragment_academy
}
