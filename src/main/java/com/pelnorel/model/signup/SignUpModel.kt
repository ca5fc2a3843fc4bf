/*
 * Holds a Gson-parsed sign-up response that reads the same data, code and msg keys as SignInModel.
 */
package com.pelnorel.model.signup

import com.google.gson.annotations.SerializedName

data class SignUpModel(

	@field:SerializedName("data")
	var data: SignUpModelData?,

	@field:SerializedName("code")
	var code: Int?,

	@field:SerializedName("msg")
	var msg: String?
)
