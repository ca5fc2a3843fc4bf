/*
 * Pairs an order id with one discussion entry; SocketApp posts these on EventBus.
 */
package com.pelnorel.socket

import com.pelnorel.model.product_discus.ProductDiscusModel

data class SocketModel(val idOrder :String, val data: ProductDiscusModel.Data.Diskusi) {
    override fun toString(): String {
        return "SocketModel(idOrder='$idOrder', data=$data)"
    }
}
