/*
 * Lets the user pick an address in three steps: province, then city, then district. It returns the
 * choice to the caller. The single data LiveData carries every level, and the selection fields
 * that are still null decide whether incoming items are read as provinces, cities or districts.
 * The same check decides which field a list click fills. Each pick reveals the next column and
 * asks the view model for that level's items. The district pick ends the activity with the full
 * result.
 */
package com.pelnorel.ui.address

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.pelnorel.R
import com.pelnorel.adapter.SearchListViewAdapter
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : BaseActivity() {

    override fun setLayoutResource(): Int = R.layout.activity_address

    private lateinit var viewModel: AddressViewModel

    // These selections are filled strictly in order, and their null state is the only record of
    // which level the screen is on.
    var provinceId: String? = null
    var provinceName: String? = null
    var cityId: String? = null
    var cityName: String? = null
    var districtId: String? = null
    var districtName: String? = null

    override fun onViewReady() {
        // A custom factory is needed because AddressViewModel takes the activity in its
        // constructor. The apply then points a view model retained across recreation at the
        // current activity.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AddressViewModel(this@AddressActivity) as T
            }
        }).get(AddressViewModel::class.java).apply { mContext = this@AddressActivity }
        viewModel.status.observe(this, Observer {
            loading(it)
        })
        viewModel.data.observe(this, Observer {
            val listId = ArrayList<String>()
            val listName = ArrayList<String>()
            // With no province chosen, items are read as provinces. With a province but no city,
            // they are read as cities. Otherwise they are read as districts.
            when {
                provinceId == null && provinceName == null -> {
                    it.data?.forEach { model ->
                        model.idProvinsi?.let { id ->
                            listId.add(id)
                        }
                        model.provinsi?.let { nama ->
                            listName.add(nama)
                        }
                    }
                }
                cityId == null && cityName == null -> {
                    it.data?.forEach { model ->
                        model.idKota?.let { id ->
                            listId.add(id)
                        }
                        model.kota?.let { nama ->
                            listName.add(nama)
                        }
                    }
                }
                else -> {
                    it.data?.forEach { model ->
                        model.idKecamatan?.let { id ->
                            listId.add(id)
                        }
                        model.kecamatan?.let { nama ->
                            listName.add(nama)
                        }
                    }
                }
            }
            updateListView(listId, listName)
        })
    }

    // Rebuilds the list for the current level. A new adapter wraps the names, a text watcher
    // filters that adapter as the search text changes, and a click handler records the chosen
    // item.
    private fun updateListView(listId: ArrayList<String>, listName: ArrayList<String>) {
        var adapter = SearchListViewAdapter(this, listName)
        listView.adapter = adapter
        searchView.clearFocus()
        searchView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                adapter.filter.filter(searchView.text)
            }
        })
        listView.setOnItemClickListener { _, _, position, _ ->
            val index = listName.indexOf(adapter.getItem(position))
            when {
                provinceId == null && provinceName == null -> {
                    provinceId = listId[index]
                    provinceName = listName[index]
                    tv_provinsi.hint = ""
                    tv_provinsi.text = provinceName
                    ll_city.visibility = View.VISIBLE
                    // The data update that follows is read as cities, because cityId is still null
                    // at this point.
                    viewModel.loadCity(provinceId!!)
                    // The scroll is posted 100 ms later, giving the newly visible column time to
                    // be laid out before scrolling to the right edge.
                    horizontalScrollView.postDelayed({
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT)
                    }, 100)
                }
                cityId == null && cityName == null -> {
                    cityId = listId[index]
                    cityName = listName[index]
                    tv_city.hint = ""
                    tv_city.text = cityName
                    ll_district.visibility = View.VISIBLE
                    viewModel.loadDistrict(cityId!!)
                    horizontalScrollView.postDelayed({
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT)
                    }, 100)
                }
                else -> {
                    // Choosing a district completes the address. All six ids and names go back to
                    // the caller under the key "data" with RESULT_OK, and the activity closes.
                    districtId = listId[index]
                    districtName = listName[index]
                    tv_district.hint = ""
                    tv_district.text = districtName
                    val intent = Intent()
                    intent.putExtra(
                        "data", AddressModelData(
                            districtId,
                            cityId,
                            provinceId,
                            districtName,
                            cityName,
                            provinceName
                        )
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    // Driven by the view model's status. The list is hidden and the spinner shown while a request
    // is in flight, and the reverse once it ends.
    private fun loading(isLoading: Boolean = true) {
        if(isLoading){
            listView.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
        } else {
            listView.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
        }
    }

}
