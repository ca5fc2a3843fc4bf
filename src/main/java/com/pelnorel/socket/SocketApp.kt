/*
 * Keeps one Socket.IO connection to the chat server for the member stored in UserPreference and
 * turns its incoming discussion messages into EventBus events. Construction registers handlers for
 * the connection lifecycle, "join" and "message", then connects and emits a "join" request for the
 * member's own room. Lifecycle handlers run on the UI thread through the context and keep
 * isConnected in step, so "add user" goes out once per connection. Each "message" payload becomes
 * a Diskusi, which is wrapped with its order id in a SocketModel and posted. close() shuts the
 * socket down.
 */
package com.pelnorel.socket

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import io.socket.client.IO
import io.socket.client.Socket
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONException
import org.json.JSONObject
import java.net.URISyntaxException

class SocketApp(val context: Context) {

    /**
     * Set true on the first connect event and cleared on disconnect, connect error or timeout, so
     * a later reconnect sends "add user" again.
     */
    var isConnected = false
    lateinit var mSocket: Socket
    var TAG: String = javaClass.name
    /**
     * Source of idMember and userData for both the "add user" and "join" emits.
     */
    var userPreference = UserPreference(PreferenceManager.getDefaultSharedPreferences(context))

    companion object {
        private val CHAT_SERVER_URL = NetworkConfig.url("https://chat-server.example/")

    }

    init {
        try {
            // A malformed URL throws URISyntaxException here, which the outer catch rethrows
            // unchecked, so the constructor fails.
            mSocket = IO.socket(CHAT_SERVER_URL)
            mSocket.on(Socket.EVENT_CONNECT) {
                context.runOnUiThread {
                    if (!isConnected) {
                        mSocket.emit("add user", userPreference.idMember)
                        Log.d(TAG, "Socket: Connected")
                        isConnected = true
                    }
                }
            }.on(Socket.EVENT_DISCONNECT) {

                context.runOnUiThread {
                    isConnected = false
                    Log.e(TAG, "Socket: Disconnected")

                }
            }.on(Socket.EVENT_CONNECT_ERROR) {

                context.runOnUiThread {
                    isConnected = false
                    Log.e(TAG, "Socket: Error to connect")

                }
            }.on(Socket.EVENT_CONNECT_TIMEOUT) {

                context.runOnUiThread {
                    isConnected = false
                    Log.e(TAG, "Socket: Connect Timeout")

                }
            }.on("join") {
                context.runOnUiThread {
                    Log.i(TAG, "Socket: Join to server")

                }
            }.on("message") { args ->
                Log.d("SOCKET", "socket: asd")
                // Incoming discussion message is posted to EventBus as a SocketModel
                context.runOnUiThread {
                    val data = args[0] as JSONObject
                    val id_order: String
                    val created_at: String
                    val nama: String
                    val diskusi: String
                    val img: String
                    val status: String
                    // All six fields are required: any missing key raises JSONException, which is
                    // logged, and the message is then dropped without posting.
                    try {
                        Log.i(TAG, data.toString())
                        Log.i(TAG, data.getString("diskusi"))
                        id_order = data.getString("id_order")
                        created_at = data.getString("created_at")
                        nama = data.getString("nama")
                        diskusi = data.getString("diskusi")
                        img = data.getString("img")
                        status = data.getString("status")

                    } catch (e: JSONException) {
                        Log.e(TAG, e.message)
                        return@runOnUiThread
                    }
                    // The order id is not part of Diskusi, so it travels beside it in SocketModel
                    // for subscribers to match against.
                    val discusModel = ProductDiscusModel.Data.Diskusi(created_at, nama, diskusi, img, status)
                    val socketModel = SocketModel(id_order, discusModel)
                    EventBus.getDefault().post(socketModel)
                }
            }
            mSocket.connect()
            join()
        } catch (e: URISyntaxException) {
            throw  RuntimeException(e)
        }
    }

    fun close(){
        mSocket.close()

    }

    private fun join(){
        // The payload holds a username object with nama, id and hp, a room set to the member's own
        // id, and admin set to false.
        val data = JSONObject()
        val username = JSONObject()
        username.put("nama", userPreference.userData.nama)
        username.put("id", userPreference.idMember)
        username.put("hp", userPreference.userData.noHp)
        data.put("username", username)
        data.put("room", userPreference.idMember)
        data.put("admin", false)
        mSocket.emit("join", data)
    }

}
