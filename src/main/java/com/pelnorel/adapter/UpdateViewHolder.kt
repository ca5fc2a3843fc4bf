/*
 * Contract for holders that bind an OrderDetailProductModelProduk to their views.
 */
package com.pelnorel.adapter

import com.pelnorel.model.order.OrderDetailProductModelProduk

interface UpdateViewHolder {
    fun bindViews(res: OrderDetailProductModelProduk)
}
