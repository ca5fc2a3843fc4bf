/*
 * Builds the product screen's image slider with its page dots, works out the price text for a
 * product's variants, and runs a bottom sheet where the buyer picks a colour, a size and a
 * quantity. The sheet keeps the chosen colour index, the chosen size and the quantity in local
 * variables. Its button handlers and tag listeners all read and change those variables, so a size
 * pick always refers to the colour chosen last. Checkout opens CheckoutActivity with the chosen
 * size's figures. Add to cart hands the selection to the caller's callback and closes the sheet.
 */
package com.pelnorel.helper

import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.android.geolo.library.taggroup.GeoloTagGroup
import com.pelnorel.R
import com.pelnorel.adapter.ProductSliderAdapter
import com.pelnorel.model.product.ProductDetailModelUkuran
import com.pelnorel.model.product.ProductDetailModelVariantData
import com.pelnorel.ui.checkout.CheckoutActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Holds only a Context, which it uses for resources, colours, string formats and new views. Each
 * method keeps its own state in locals and listeners, so the methods do not depend on one another.
 */
class ProductHelper(val context: Context) {


    fun loadSlider(sliderAdapter: ProductSliderAdapter,
                   viewPager: ViewPager,
                   layoutDots: LinearLayout,
                   rlSlide: RelativeLayout,
                   textView: TextView?) {

        // The pager takes rlSlide's current width and height, so rlSlide must already be measured;
        // before layout both values are 0.
        val viewpagerParams = viewPager.layoutParams
        viewpagerParams.width = rlSlide.width
        viewpagerParams.height = rlSlide.height
        viewPager.layoutParams = viewpagerParams

        viewPager.adapter = sliderAdapter
        viewPager.currentItem = 0

        // Rebuilds every dot on each call instead of recolouring the old ones, so the row always
        // matches the adapter's count. All dots get grey_20 first, then the current one gets
        // colorPrimaryLight. The counter shows a 1-based position: page index 2 of 5 shows 3 and
        // 5.
        fun addBottomDots(current: Int, totalSize: Int) {
            val dots = arrayOfNulls<ImageView>(sliderAdapter.count)

            textView?.text = context.getString(R.string.format_sd, (current + 1).toString(), totalSize.toString())
            layoutDots.removeAllViews()
            for (i in dots.indices) {
                dots[i] = ImageView(context)
                val size = context.resources.getDimension(R.dimen._7sdp).toInt()
                val margin = context.resources.getDimension(R.dimen._3sdp).toInt()
                val params =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams(size, size))
                params.setMargins(margin, 0, margin, 0)
                dots[i]!!.layoutParams = params
                dots[i]!!.setImageResource(R.drawable.shape_circle)
                dots[i]!!.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.grey_20
                    ), PorterDuff.Mode.SRC_ATOP
                )
                layoutDots.addView(dots[i])
            }
            // With zero pages there is no dot to highlight, so indexing dots[current] is skipped.
            if (dots.isNotEmpty()) dots[current]!!.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryLight
                ), PorterDuff.Mode.SRC_ATOP
            )
        }

        // Draws the first state before any page change; after that, each selected page redraws the
        // whole row.
        addBottomDots(0, sliderAdapter.count)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(pos: Int) {
                addBottomDots(pos, sliderAdapter.count)

            }

            override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPix: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    /**
     * Reports the lowest and highest selling price over all sizes of all variants, along with the
     * member price and profit of those same two sizes, not separately found extremes. For example,
     * sizes at 50000/45000 and 75000/68000 give 50000–75000, 45000–68000 and 5000–7000 in
     * price_range_format. If lowest equals highest, plain amounts are passed instead. With an
     * empty list, onPrice is never called.
     */
    fun getOptionVariant(
        variant: ArrayList<ProductDetailModelVariantData>,
        onPrice: (price: String, priceMember: String, profit: String) -> Unit
    ){
        var price = 0
        var priceMember = 0
        var profit = 0
        // The maximum starts at 0 and grows only on a strict >, so among equal top prices the
        // first one seen is kept.
        var priceRange = 0
        var priceRangeMember = 0
        var profitRange = 0

        if (variant.size > 0) {
            // Track the cheapest and the most expensive size across all variants. The first size of
            // the first variant that has sizes starts the minimum.
            val firstWithSizes = variant.indexOfFirst { !it.ukuran.isNullOrEmpty() }
            // If no variant has sizes, firstWithSizes is -1 and nothing is visited, so onPrice
            // later receives three zero amounts.
            for (i in variant.indices) {
                for (y in variant[i].ukuran.orEmpty().indices) {
                    if ((variant[i].ukuran!![y].hargaJual ?: 0) > priceRange) {
                        priceRange = variant[i].ukuran!![y].hargaJual ?: 0
                        priceRangeMember = variant[i].ukuran!![y].hargaMember ?: 0
                        profitRange = variant[i].ukuran!![y].hargaJual!! - variant[i].ukuran!![y].hargaMember!!
                    }

                    if (i == firstWithSizes && y == 0) {
                        price = variant[i].ukuran!![y].hargaJual ?: 0
                        priceMember = variant[i].ukuran!![y].hargaMember ?: 0
                        profit = variant[i].ukuran!![y].hargaJual!! - variant[i].ukuran!![y].hargaMember!!
                    } else {
                        // A strict < keeps the earliest size among equal lowest prices.
                        if ((variant[i].ukuran!![y].hargaJual ?: 0) < price) {
                            price = variant[i].ukuran!![y].hargaJual ?: 0
                            priceMember = variant[i].ukuran!![y].hargaMember ?: 0
                            profit = variant[i].ukuran!![y].hargaJual!! - variant[i].ukuran!![y].hargaMember!!
                        }
                    }
                }
            }


            if (price != priceRange) {
                onPrice(
                    String.format(
                        context.resources.getString(R.string.price_range_format),
                        BMoney.toRupiah(price.toString()),
                        BMoney.toRupiah(priceRange.toString())
                    ),
                    String.format(
                        context.resources.getString(R.string.price_range_format),
                        BMoney.toRupiah(priceMember.toString()),
                        BMoney.toRupiah(priceRangeMember.toString())
                    ),
                    String.format(
                        context.resources.getString(R.string.price_range_format),
                        BMoney.toRupiah(profit.toString()),
                        BMoney.toRupiah(profitRange.toString())
                    )
                )
            } else {
                onPrice(
                    BMoney.toRupiah(price.toString()),
                    BMoney.toRupiah(priceMember.toString()),
                    BMoney.toRupiah(profit.toString())
                )
            }

        }
        // These logs run even when variant is empty, and then show the zero starting values.
        Log.d("PRICE", "$price | $priceRange")
        Log.d("PRICE MEMBER", "$priceMember | $priceRangeMember")
        Log.d("PROFIT", "$profit | $profitRange")

    }

    /**
     * Acts only when the chosen colour has exactly one size. It checks that tag, passes the size
     * to onComplete so the caller can store it, and shows member price times qty: 40000 with qty 2
     * gives 80000. With no sizes or several sizes nothing changes, and the buyer must pick.
     */
    private fun autoSelectSize(
        variant: ArrayList<ProductDetailModelVariantData>,
        selectedColorIndex: Int,
        tagSize: GeoloTagGroup,
        priceBottom: TextView,
        qty: Int,
        onComplete: (size: ProductDetailModelUkuran) -> Unit
    ){
        if (variant[selectedColorIndex].ukuran != null) {
            if (variant[selectedColorIndex].ukuran!!.size == 1) {
                val totalPrice = (variant[selectedColorIndex].ukuran?.get(0)?.hargaMember ?: 0) * qty
                tagSize.setCheckedTags(0)

                onComplete(variant[selectedColorIndex].ukuran!![0])
                priceBottom.text = Tools.toRupiahFormat(totalPrice.toString())
            }
        }

    }

    /**
     * selectedColorIndex, selectedVariant and qty are shared by every handler below.
     * selectedVariant stays null until a size is picked or auto-picked, and both buttons refuse to
     * proceed while it is null.
     */
    fun checkoutDialog(
        variant: ArrayList<ProductDetailModelVariantData>,
        onComplete: (size: ProductDetailModelUkuran, color: String, qty: Int) -> Unit
    ) {

        var selectedColorIndex = 0
        var selectedVariant: ProductDetailModelUkuran? = null
        var qty = 1

        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(16f)
        dialog.customView(R.layout.bottomsheet_checkout)
        // Buttons do not close the sheet on their own. Only add to cart dismisses it, so the sheet
        // stays open behind CheckoutActivity after checkout.
        dialog.noAutoDismiss()

        dialog.positiveButton(text = dialog.context.resources.getString(R.string.checkout)) {

            if (selectedVariant != null) {
                val idVariant = selectedVariant!!.idVariant
                // Weight and price scale with qty: berat 250 and qty 3 give weight 750. qty and
                // weight are sent as strings, while productPrice is sent as an Int.
                val weight = (selectedVariant?.berat?.toInt() ?: 0) * qty
                val productPrice = (selectedVariant?.hargaMember ?: 0) * qty

                dialog.context.startActivity<CheckoutActivity>(
                    "variantId" to idVariant,
                    "qty" to qty.toString(),
                    "weight" to weight.toString(),
                    "productPrice" to productPrice
                )
            } else {
                Toast.makeText(dialog.context, dialog.context.getString(R.string.no_item_selected), Toast.LENGTH_SHORT).show()
            }
        }
        dialog.negativeButton(text = dialog.context.resources.getString(R.string.add_to_cart)) {
            if (selectedVariant != null) {
                val color = variant[selectedColorIndex].nama.toString()
                onComplete(selectedVariant!!, color, qty)
                dialog.dismiss()
            } else {
                Toast.makeText(dialog.context, dialog.context.getString(R.string.no_item_selected), Toast.LENGTH_SHORT).show()
            }
        }
        dialog.onShow {
            it.expandBottomSheet()
        }
        dialog.show()

        val qtyMinus = dialog.findViewById<ImageView>(R.id.qt_minus)
        val qtyPlus = dialog.findViewById<ImageView>(R.id.qty_plus)
        val qtySum = dialog.findViewById<TextView>(R.id.tv_qty)

        // These lookups use !! and throw if bottomsheet_checkout lacks any of these ids.
        val rlSize = dialog.view.findViewById<LinearLayout>(R.id.ll_size)!!

        val priceBottom = dialog.view.findViewById<TextView>(R.id.tv_price_bottom)!!
        val tagColor = dialog.view.findViewById<GeoloTagGroup>(R.id.tag_color)!!
        val tagSize = dialog.view.findViewById<GeoloTagGroup>(R.id.tag_size)!!

        val sizeList: ArrayList<String> = ArrayList()
        val colorList: ArrayList<String> = ArrayList()


        // Quantity never drops below 1. The price line is refreshed only once a size is chosen;
        // before that, only the count changes.
        qtyMinus.onClick {
            qty = if (qty == 1) 1 else qty - 1
            qtySum.text = qty.toString()
            val price = selectedVariant?.hargaMember ?: 0
            val totalPrice = price * qty
            if (selectedVariant != null) {
                setPriceBottom(totalPrice, priceBottom)
            }
        }

        // qty has no upper limit here, and the total follows it: member price 40000 at qty 3 shows
        // 120000.
        qtyPlus.onClick {
            qty += 1
            val qtyInputs = dialog.findViewById<TextView>(R.id.tv_qty)
            qtyInputs.text = qty.toString()
            val price = selectedVariant?.hargaMember ?: 0
            val totalPrice = price * qty
            if (selectedVariant != null) {
                setPriceBottom(totalPrice, priceBottom)
            }
        }

        for (c in variant) {
            colorList.add(c.nama.toString())
        }

        tagColor.setTags(colorList)

        // A single colour is checked at once and its sizes are shown, so the buyer goes straight
        // to size; if that colour has one size, it is picked too.
        if (colorList.size == 1) {
            tagColor.setCheckedTags(0)
            selectedColorIndex = 0

            rlSize.visibility = View.VISIBLE
            if (variant[0].ukuran != null) {
                for (s in variant[0].ukuran!!) {
                    sizeList.add(s.nama.toString())
                }
            }
            tagSize.setTags(sizeList)

            autoSelectSize(variant, selectedColorIndex,  tagSize, priceBottom, qty) { size ->
                selectedVariant = size
            }

            dialog.expandBottomSheet()
        }

        tagColor.setOnTagChangeListener(object : GeoloTagGroup.OnTagChangeListener {
            override fun onAppend(geoloTagGroup: GeoloTagGroup?, tag: String?) {}
            override fun onDelete(geoloTagGroup: GeoloTagGroup?, tag: String?) {}

            // Finds the variant index by matching the tag text against colorList, so with
            // duplicate colour names the first one is used. The body runs whatever the value of
            // isChecked.
            override fun onCheckedChanged(geoloTagGroup: GeoloTagGroup, tag: String?, isChecked: Boolean) {

                sizeList.clear()
                for ((i, _) in colorList.withIndex()) {
                    if (colorList[i] == tag) {
                        if (variant[i].ukuran != null) {
                            for (s in variant[i].ukuran!!) {
                                sizeList.add(s.nama.toString())
                            }
                        }
                        selectedColorIndex = i
                        tagSize.setTags(sizeList)
                        // The new colour's sizes show unchecked, so no size of the earlier colour
                        // stays chosen.
                        selectedVariant = null
                        rlSize.visibility = View.VISIBLE

                        // Runs after selectedVariant is reset, so a colour with only one size is
                        // picked again right away.
                        autoSelectSize(variant, selectedColorIndex,  tagSize, priceBottom, qty) { size ->
                            selectedVariant = size
                        }

                        dialog.expandBottomSheet()
                        break
                    }
                }
            }
        })

        tagSize.setOnTagChangeListener(object : GeoloTagGroup.OnTagChangeListener {
            override fun onAppend(geoloTagGroup: GeoloTagGroup?, tag: String?) {}
            override fun onDelete(geoloTagGroup: GeoloTagGroup?, tag: String?) {}

            override fun onCheckedChanged(geoloTagGroup: GeoloTagGroup?, tag: String?, isChecked: Boolean) {

                // sizeList was built from this colour's ukuran in the same order, so position i in
                // sizeList is index i in ukuran. A duplicated size name resolves to its first
                // position.
                for ((i, _) in sizeList.withIndex()) {
                    if (sizeList[i] == tag) {
                        // If this colour's ukuran is null, selectedVariant becomes null and the
                        // price line shows a total of 0.
                        selectedVariant = variant[selectedColorIndex].ukuran?.get(i)
                        val totalPrice = (selectedVariant?.hargaMember ?: 0) * qty
                        setPriceBottom(totalPrice, priceBottom)
                        dialog.expandBottomSheet()
                        break
                    }
                }

            }

        })
    }

    /**
     * Shared by the quantity buttons and the size listener, so every total is shown through the
     * same Tools.toRupiahFormat call.
     */
    private fun setPriceBottom(price: Int, priceBottom: TextView) {
        priceBottom.text = Tools.toRupiahFormat(price.toString())
    }
}
