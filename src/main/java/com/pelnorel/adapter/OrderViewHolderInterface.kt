/*
 * Lets the adapter fill any order row and toggle its date header.
 */
package com.pelnorel.adapter

import com.pelnorel.model.order.OrderProdukModelResult

interface OrderViewHolderInterface {
    fun bind(res: OrderProdukModelResult)
    fun showDate(visible: Boolean)
}
