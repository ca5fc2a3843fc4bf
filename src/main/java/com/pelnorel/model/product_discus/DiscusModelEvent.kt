/*
 * Pairs one discussion entry with the order id it belongs to.
 */
package com.pelnorel.model.product_discus

class DiscusModelEvent (
        val discus: ProductDiscusModel.Data.Diskusi,
        val idOrder : String
){
}
