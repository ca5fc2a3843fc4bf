/*
 * Adds a product variant to the local Room cart, raising the quantity by one when that variant is
 * already stored. addCart looks the variant up by model.idVariant in a background AsyncTask, and
 * onPostExecute then picks either doAddCart (insert model) or doUpdateCart (rewrite the stored
 * row). Each database write runs in its own AsyncTask, and a snackbar is shown on the main thread
 * once the write is done.
 */
package com.pelnorel.ui.cart

import android.content.Context
import android.os.AsyncTask

import com.pelnorel.R
import com.pelnorel.room.AppDatabase
import com.pelnorel.room.dao.CartDao
import com.pelnorel.room.table.CartEntity
import com.pelnorel.utils.Tools

class CartHelper(val context: Context, val model: CartEntity) {

    fun addCart() {
        val cartDao = AppDatabase.getDatabase(context).cart()
        CheckCartExistAsync(cartDao).execute(model.idVariant)
    }

    fun doAddCart() {
        val cartDao = AppDatabase.getDatabase(context).cart()
        AddCartAsync(cartDao).execute(model)
    }

    fun doUpdateCart(cartEntity: CartEntity,isPlus : Boolean) {
        val cartDao = AppDatabase.getDatabase(context).cart()
        // No lower bound is applied, so a stored qty of 1 with isPlus false becomes 0 and is
        // written as is.
        val qty = if(isPlus) cartEntity.qty + 1 else cartEntity.qty - 1
        // The new entity keeps cartEntity.id and carries the changed qty, so the update is aimed
        // at the row that was read rather than at a new one.
        val model = CartEntity(cartEntity.id, cartEntity.idVariant, cartEntity.hargaMember, cartEntity.hargaMember, cartEntity.nama, cartEntity.sku, cartEntity.warna, cartEntity.ukuran, cartEntity.img, qty, cartEntity.weight)
        UpdateCartAsync(cartDao).execute(model)
    }

    private inner class CheckCartExistAsync internal constructor(private val cartDao: CartDao) : AsyncTask<String, Void, CartEntity>() {

        override fun doInBackground(vararg params: String): CartEntity? {
            // params[0] is the idVariant passed by addCart, and a null result means the cart has
            // no row for it.
            return cartDao.getVariant(params[0])
        }

        override fun onPostExecute(result: CartEntity?) {
            super.onPostExecute(result)
            // For example, the first add inserts model; a second add finds that stored row with
            // qty 1 and updates it to qty 2 through the isPlus branch.
            if (result == null) {
                doAddCart()
            } else {
                // The increment starts from the stored row's qty, not from model.qty.
                doUpdateCart(result,true)
            }
        }
    }

    private inner class AddCartAsync internal constructor(private val cartDao: CartDao) : AsyncTask<CartEntity, Void, Void>() {

        override fun doInBackground(vararg params: CartEntity): Void? {
            cartDao.insert(params[0])
            return null
        }

        // The message is shown on the main thread once the row is stored.
        override fun onPostExecute(result: Void?) {
            Tools.snackBarCustom(context, context.resources.getString(R.string.add_cart_success), color = R.color.color_success)
        }
    }

    private inner class UpdateCartAsync internal constructor(private val cartDao: CartDao) : AsyncTask<CartEntity, Void, Void>() {

        override fun doInBackground(vararg params: CartEntity): Void? {
            cartDao.update(params[0])
            return null
        }

        override fun onPostExecute(result: Void?) {
            // The update reuses the add-success text and tells it apart from an insert only by the
            // info color.
            Tools.snackBarCustom(context, context.resources.getString(R.string.add_cart_success), color = R.color.color_info)
        }
    }
}
