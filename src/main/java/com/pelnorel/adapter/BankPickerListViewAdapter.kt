/*
 * Backs a ListView of banks to pick from, with each row showing a name and an image loaded by
 * Picasso. Through Filterable, the rows can be narrowed by typed text. mStringFilterList keeps the
 * full list given at construction, while mData holds the rows shown now. performFiltering searches
 * the full list, and publishResults swaps mData and redraws. Because getCount, getItem and getView
 * all read mData, positions refer to the filtered list after a search.
 */
package com.pelnorel.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.pelnorel.R
import com.pelnorel.model.bank.BankPickerModelData
import com.squareup.picasso.Picasso

class BankPickerListViewAdapter(private var context: Context, internal var mData: java.util.ArrayList<BankPickerModelData>) : BaseAdapter(), Filterable {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var mStringFilterList = ArrayList<BankPickerModelData>()
    private var valueFilter: ValueFilter? = null

    init {
        // Both fields start as the same list. Only mData is replaced later, so each new search
        // still starts from the full list.
        mStringFilterList = mData
    }

    override fun getFilter(): Filter {
        // The filter is created once, on first request, and reused on later calls.
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter as ValueFilter
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(i: Int): BankPickerModelData {
        return mData[i]
    }

    /**
     * The id is just the position, so after a search it refers to the filtered list.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {

        // A new row is inflated on every call; the recycled view convertView is not used.
        val v = inflater.inflate(R.layout.item_listview_bank_picker, parent, false)

        v.findViewById<TextView>(R.id.name).text = mData[i].bank
        Picasso.get().load(mData[i].img).into(v.findViewById<ImageView>(R.id.image))

        return v

    }

    @SuppressLint("DefaultLocale")
    private inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = Filter.FilterResults()
            // A null or empty constraint brings back the full list.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<BankPickerModelData>()
                for (index in mStringFilterList.indices) {
                    // Both sides are upper-cased, so the match is a case-insensitive substring
                    // test. For example, the constraint "bn" becomes "BN", which "BNI" contains,
                    // so that bank is kept.
                    if (mStringFilterList[index].bank!!.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(mStringFilterList[index])
                    }
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = mStringFilterList.size
                results.values = mStringFilterList
            }
            return results
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // mData is replaced rather than edited, which leaves mStringFilterList whole.
            // notifyDataSetChanged then makes the ListView read the new count and rows.
            mData = results.values as java.util.ArrayList<BankPickerModelData>
            notifyDataSetChanged()
        }
    }

}
