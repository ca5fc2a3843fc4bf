/*
 * Holds a Gson-parsed response carrying only a nullable integer code and msg text.
 */
package com.pelnorel.model.signup

import com.google.gson.annotations.SerializedName

data class OTPModel(

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
