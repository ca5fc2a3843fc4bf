/*
 * Holds a Gson-parsed sign-in response whose data, code and msg JSON keys fill nullable fields.
 */
package com.pelnorel.model.signin

import com.google.gson.annotations.SerializedName

data class SignInModel(

	@field:SerializedName("data")
	var data: SignInModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
