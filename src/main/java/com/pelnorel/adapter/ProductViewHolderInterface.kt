/*
 * Lets the adapter bind any holder type to a Produk.
 */
package com.pelnorel.adapter

import com.pelnorel.model.home.HomeOtherModel.Data.Brand.Produk

interface ProductViewHolderInterface {
    fun bind(res : Produk)
}
