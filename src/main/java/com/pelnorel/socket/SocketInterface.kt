/*
 * Declares one no-argument callback, onNewMessage, for implementers to provide.
 */
package com.pelnorel.socket

interface SocketInterface {

    fun onNewMessage()
}
