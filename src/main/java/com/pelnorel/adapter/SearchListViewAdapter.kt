/*
 * Backs an AdapterView with a list of strings that a typed query can narrow. mStringFilterList
 * keeps the full list and mData holds what is currently shown, which getCount, getItem and getView
 * all read. The lazily created ValueFilter matches only against the full list and then replaces
 * mData and notifies observers. Each query therefore starts from every entry, not from the
 * previous result.
 */
package com.pelnorel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.pelnorel.R

class SearchListViewAdapter(context: Context, internal var mData: List<String>) : BaseAdapter(), Filterable {
    private var context: Context
    private val inflater: LayoutInflater
    private var valueFilter: ValueFilter? = null
    private var mStringFilterList: List<String>

    override fun getFilter(): Filter {
        // Created on the first call and reused, so repeated getFilter calls return one shared
        // filter instance.
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter as ValueFilter
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): String {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.item_listview_search, parent, false)
        val textView = view.findViewById(R.id.name) as TextView

        textView.setText(mData[position])

        return view
    }

    private inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = Filter.FilterResults()

            // A null or empty query returns the full list. For example, clearing the search text
            // shows every entry again.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<String>()
                var i = 0
                val size = mStringFilterList.size
                while (i < size) {
                    // Case-insensitive substring match against the unfiltered list
                    if (mStringFilterList[i].toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(mStringFilterList[i])
                    }
                    i++
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = mStringFilterList.size
                results.values = mStringFilterList
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // Only mData is swapped here. mStringFilterList is left as it is, so later queries
            // still search all entries.
            mData = results.values as List<String>
            notifyDataSetChanged()
        }

    }

    init {
        this.context = context
        // Both fields start as the same list. Afterwards the filter reassigns mData rather than
        // modifying the list in place.
        this.mStringFilterList = mData
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
