/*
 * Opens the product's variant checkout dialog when the product has variant data, and otherwise
 * does nothing. Once the user picks a size, colour and stock, it stores the variant id on the
 * activity and builds a cart entry from the product and chosen size. It then adds the entry
 * through CartHelper and calls onAdded.
 */
package com.pelnorel.ui.product

import com.pelnorel.model.product.ProductDetailModelData
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.cart.CartHelper

internal fun showVariantCheckout(activity: ProductDetailActivity, data: ProductDetailModelData, onAdded: () -> Unit) {
    data.variant?.data?.let {
        activity.productHelper.checkoutDialog(it) { size, color, stock ->
            activity.variantId = "${size.idVariant}"
            val cartEntity = CartEntity(
                null,
                "${size.idVariant}",
                "${size.hargaJual}",
                "${size.hargaMember}",
                "${data.nama}",
                "${data.kode}",
                color,
                "${size.nama}",
                if (!data.imgs.isNullOrEmpty()) data.imgs!![0] else "",
                stock,
                size.berat?.toInt() ?: 0
            )
            val cart = CartHelper(activity, cartEntity)
            cart.addCart()
            onAdded()
        }
    }
}
