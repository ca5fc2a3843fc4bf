/*
 * Runs a search screen that shows past search keywords as tappable tags above a two-column grid of
 * wishlist products, and sends each search to ProductActivity for a result. Keywords come back
 * through onActivityResult and are stored on background AsyncTasks: a lookup by keyword decides
 * between inserting a new history row and refreshing the time stamp of the existing one. The
 * history list is observed from SearchViewModel, so any change to the table redraws the tags.
 * Wishlist pages load through WishlistViewModel, where page and isLoading decide whether a
 * response replaces the adapter or is appended to it. Wishlist toggles are queued as unique
 * WorkManager jobs that wait for a connected network.
 */
package com.pelnorel.ui.search

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.pelnorel.R
import com.pelnorel.adapter.WishlistAdapter
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.ProductModelProduct
import com.pelnorel.room.AppDatabase
import com.pelnorel.room.dao.SearchHistoryDao
import com.pelnorel.room.table.SearchHistoryEntity
import com.pelnorel.ui.base.RecyclerActivityNew
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.ui.wishlist.WishlistViewModel
import com.pelnorel.utils.Tools
import com.pelnorel.worker.WishlistWorker
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.github.ybq.android.spinkit.SpinKitView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Receives icon and item clicks from WishlistAdapter through its Listener, while the base class
 * supplies the scroll, refresh and load-more hooks wired to the views below.
 */
class SearchActivity : RecyclerActivityNew(), WishlistAdapter.Listener {

    /**
     * Lets onActivityResult tell the ProductActivity result apart from other results.
     */
    private val REQUEST_CODE_PRODUCT = 101
    private var searchHistoryDao: SearchHistoryDao? = null
    /**
     * True while a next page is being requested; it makes a response append to the adapter and
     * makes an empty response end paging.
     */
    private var isLoading = false
    private lateinit var viewModel: WishlistViewModel
    private lateinit var wishlistAdapter: WishlistAdapter
    /**
     * Starts at 1, is reset to 1 by cleanLoad and is raised by one in onLoadDataMore.
     */
    private var page = 1
    private var search = ""
    private var minPrice = ""
    private var maxPrice = ""
    private var brand = ""
    private var category = ""
    private var sort = ""
    private var brandType = ""
    /**
     * The load call takes every argument as a string, so the page size is kept as text.
     */
    private var limit = "10"

    private lateinit var roomViewModel: SearchViewModel

    override fun setLayoutResource() = R.layout.activity_search

    override fun setNestedScrollView(): NestedScrollView = nestedScrollView

    override fun setSwipeRefresh(): SwipeRefreshLayout = swipeRefreshLayout

    override fun setLoadMore(): SpinKitView = spinKit

    override fun onViewReady() {
        initComponents()
        ll_wishlist.visibility = View.GONE
        roomViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // Each emission of the history table rebuilds the tag group.
        roomViewModel.all.observe(this, Observer {
            updateSearchRecyclerView(it)
        })
        // A custom factory is needed because WishlistViewModel takes the activity and a token; a
        // missing token is passed as an empty string.
        viewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T {
                    return WishlistViewModel(
                        this@SearchActivity,
                        preference.token ?: ""
                    ) as T
                }
            }).get(WishlistViewModel::class.java)
        // Every response stops the refresh indicator; a null product list counts as size 0 and
        // goes to emptyPage.
        viewModel.data.observe(this, Observer { res ->
            isRefresh(false)
            if ((res.data?.product?.size ?: 0) > 0) {
                updateWishlistRecyclerView(res)
            } else {
                emptyPage()
            }
        })
    }

    private fun updateWishlistRecyclerView(product: ProductModel) {
        ll_wishlist.visibility = View.VISIBLE
        // A load-more response is appended; any other response builds a new adapter, so a pull
        // refresh after page 3 leaves only the fresh first page.
        if (isLoading) {
            showLoadMore(false)
            isLoading = true
            // The observer only calls this with a non-empty list, so the throw is not reached from
            // there.
            wishlistAdapter.addItem(product.data?.product ?: throw NullPointerException())
        } else {
            wishlistAdapter = WishlistAdapter(
                this,
                product.data?.product ?: throw NullPointerException(),
                this
            )
            recyclerView.run {
                visibility = View.VISIBLE
                adapter = wishlistAdapter
                layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }
        }
    }

    override fun onWishlistIconClick(data: ProductModelProduct, v: View) {
        val ivWishlist = v.findViewById<ImageView>(R.id.iv_wishlist)
        YoYo.with(Techniques.Landing)
            .duration(500)
            .playOn(ivWishlist)
        // The icon and flag flip at once, before the network request runs, so the grid does not
        // wait for the server.
        if ((data.isWishlist ?: 0) == 1) {
            ivWishlist.setImageResource(R.drawable.ic_wishlist)
            data.isWishlist = 0
        } else {
            ivWishlist.setImageResource(R.drawable.ic_wishlist_active)
            data.isWishlist = 1
        }
        doWishList(data.id.toString())
    }

    /**
     * The product id is the unique work name with KEEP, so while a job for that id is still
     * pending or running, another tap enqueues nothing new.
     */
    private fun doWishList(id: String) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
        val data = Data.Builder()
            .putString("token", preference.token ?: "")
            .putString("idProduct", id)
            .build()
        val wishlistWork = OneTimeWorkRequest.Builder(WishlistWorker::class.java)
            .setInputData(data)
            .setConstraints(constraints.build())
            .addTag("wishlist($id)")
            .build()
        WorkManager.getInstance().enqueueUniqueWork(
            id, ExistingWorkPolicy.KEEP, wishlistWork
        )
    }

    override fun onWishlistClick(data: ProductModelProduct) {
        startActivity<ProductDetailActivity>("slug" to data.slug)
    }

    private fun initComponents() {
        val database = AppDatabase.getDatabase(this@SearchActivity)
        searchHistoryDao = database.searchHistory()

        // Only the confirm callback of the dialog empties the table; the observer then hides the
        // history section.
        clear.onClick {
            Tools.bottomAlertDialog(
                this@SearchActivity,
                resources.getString(R.string.are_you_sure),
                resources.getString(R.string.recent_history_will_be_delete),
                {
                    roomViewModel.nukeTable()
                }
            )
        }
        et_search.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                et_search.clearFocus()
                showProductActivity(et_search.text.toString())
                true
            } else {
                false
            }
        }
    }

    /**
     * Keywords are copied in the order the table returns them; an empty table hides the whole
     * history section.
     */
    private fun updateSearchRecyclerView(searchHistoryEntity: List<SearchHistoryEntity>) {
        if (searchHistoryEntity.isNotEmpty()) {
            history.visibility = View.VISIBLE
            val list = ArrayList<String>()
            searchHistoryEntity.forEach {
                list.add(it.keyword)
            }
            tagGroup.run {
                setTags(list)
                // Tapping a tag fills the field and runs that search again.
                setOnTagClickListener { tag ->
                    et_search.setText(tag)
                    showProductActivity(tag)
                }
            }
        } else {
            history.visibility = View.GONE
        }
    }

    private fun showProductActivity(keyword: String) =
        //start product activity for result
        startActivityForResult<ProductActivity>(
            REQUEST_CODE_PRODUCT,
            "keyword" to keyword,
            "from" to "FROM_SEARCH"
        )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the product request records a keyword.
        if (requestCode == REQUEST_CODE_PRODUCT && resultCode == Activity.RESULT_OK) {
            val keyword = data?.getStringExtra("keyword").toString()

            addKeyword(keyword)
        }
    }

    /**
     * Does nothing if the DAO is null; the lookup runs off the main thread, and its onPostExecute
     * chooses insert or update.
     */
    private fun addKeyword(key: String) {
        searchHistoryDao?.let {
            KeywordExistAsync(it).execute(key)
        }
    }

    private fun searchDbInsert() {
        // SimpleDateFormat without a locale formats with the device's default locale and time
        // zone.
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        //create entity and pass value to it
        val searchHistoryEntity = SearchHistoryEntity(null, et_search.text.toString(), timeStamp)

        //call Async task and execute the search data
        searchHistoryDao?.let {
            KeywordInsertAsync(it).execute(searchHistoryEntity)
        }
    }

    /**
     * Keeps the row's id and keyword and replaces only the time stamp.
     */
    private fun searchDbUpdate(searchHistoryEntity: SearchHistoryEntity) {
        val timeStamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        //create entity and pass value to it
        val searchHistoryEntity = SearchHistoryEntity(
            searchHistoryEntity.id,
            searchHistoryEntity.keyword,
            timeStamp
        )

        //call Async task and execute the search data
        searchHistoryDao?.let {
            KeywordUpdateAsync(it).execute(searchHistoryEntity)
        }
    }

    override fun onPullRefresh() {
        cleanLoad()
    }

    /**
     * Resetting page and isLoading makes the next response build a fresh adapter, and load-more is
     * turned back on after emptyPage may have turned it off.
     */
    private fun cleanLoad() {
        page = 1
        isLoading = false
        setEnableLoadMore(true)
        viewModel.load(
            page.toString(),
            search,
            minPrice,
            maxPrice,
            brand,
            category,
            sort,
            limit,
            brandType
        )
    }

    override fun onLoadDataMore() {
        // For example, after the first page page becomes 2, and isLoading makes that response
        // append.
        page += 1
        isLoading = true
        viewModel.load(
            page.toString(),
            search,
            minPrice,
            maxPrice,
            brand,
            category,
            sort,
            limit
        )
    }

    override fun onResume() {
        super.onResume()
        roomViewModel.all
        // Each return to this screen, for example from ProductActivity, reloads the wishlist from
        // page 1.
        cleanLoad()
    }

    /**
     * An empty first page hides the wishlist section; an empty later page means the end was
     * reached, so the spinner is hidden and load-more stays off until cleanLoad.
     */
    private fun emptyPage() {
        if (!isLoading) {
            ll_wishlist.visibility = View.GONE
        } else {
            showLoadMore(false)
            setEnableLoadMore(false)
        }
    }

    /**
     * A nested, not inner, class, so it holds only the DAO; each run handles the first entity
     * passed.
     */
    private class KeywordInsertAsync(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<SearchHistoryEntity, Void, Void>() {
        override fun doInBackground(vararg params: SearchHistoryEntity): Void? {
            mAsyncTaskDao.insert(params[0])
            return null
        }
    }

    private class KeywordUpdateAsync(private val mAsyncTaskDao: SearchHistoryDao) :
        AsyncTask<SearchHistoryEntity, Void, Void>() {
        override fun doInBackground(vararg params: SearchHistoryEntity): Void? {
            mAsyncTaskDao.update(params[0])
            return null
        }
    }

    /**
     * Inner so that onPostExecute, which runs on the main thread, can call the activity's insert
     * and update methods.
     */
    private inner class KeywordExistAsync(private val searchHistoryDao: SearchHistoryDao) :
        AsyncTask<String, Void, SearchHistoryEntity>() {
        override fun doInBackground(vararg params: String): SearchHistoryEntity? {
            return searchHistoryDao.getByKeyword(params[0])
        }

        override fun onPostExecute(result: SearchHistoryEntity?) {
            super.onPostExecute(result)
            // No row for the keyword means it has not been searched before, so a new row is
            // inserted.
            if (result == null) {
                searchDbInsert()
            } else {
                searchDbUpdate(result)
            }
        }
    }
}
