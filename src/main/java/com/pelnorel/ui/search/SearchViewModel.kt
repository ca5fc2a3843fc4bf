/*
 * Keeps the search screen's history records. It builds one SearchHistoryRepository from the
 * application and passes insert, update, delete and nukeTable calls straight through to it. It
 * exposes the repository's getAll() result as all, and holds a separate MutableLiveData of
 * ProductModel for callers to set and observe.
 */
package com.pelnorel.ui.search

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.pelnorel.model.product.ProductModel
import com.pelnorel.room.repo.SearchHistoryRepository
import com.pelnorel.room.table.SearchHistoryEntity

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val searchHistoryRepository: SearchHistoryRepository =
        SearchHistoryRepository(application)
    /**
     * Fetched once when the view model is built, so every observer of all shares this one LiveData
     * for the view model's lifetime.
     */
    val all: LiveData<List<SearchHistoryEntity>> = searchHistoryRepository.getAll()

    fun get(searchHistoryEntity: SearchHistoryEntity) {
        searchHistoryRepository.getAll()
    }

    fun insert(searchHistoryEntity: SearchHistoryEntity) {
        searchHistoryRepository.insert(searchHistoryEntity)
    }

    fun update(searchHistoryEntity: SearchHistoryEntity) {
        searchHistoryRepository.update(searchHistoryEntity)
    }

    fun nukeTable() {
        searchHistoryRepository.nukeTable()
    }

    fun delete(searchHistoryEntity: SearchHistoryEntity) {
        searchHistoryRepository.delete(searchHistoryEntity)
    }

    var dataWishlist: MutableLiveData<ProductModel> = MutableLiveData()

}
