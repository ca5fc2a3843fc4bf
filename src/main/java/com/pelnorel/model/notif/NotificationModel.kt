/*
 * Gson-mapped response wrapper holding a notification page, a numeric status code and a message.
 */
package com.pelnorel.model.notif

import com.google.gson.annotations.SerializedName

data class NotificationModel(
	@field:SerializedName("data")
	var data: NotificationModelPage?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
