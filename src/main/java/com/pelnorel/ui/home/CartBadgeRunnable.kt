/*
 * Runnable whose run body is empty, so scheduling it does nothing.
 */
package com.pelnorel.ui.home

class CartBadgeRunnable : Runnable {

    override fun run() {

    }
}
