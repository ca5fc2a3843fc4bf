/*
 * Gson fills one deposit history entry from JSON keys via @SerializedName; every field, amounts
 * included, stays a nullable String, so absent keys leave null and numbers arrive unparsed.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class HistoryDepositModelResult(

	@field:SerializedName("bank")
	var bank: String?,

	@field:SerializedName("debit")
	var debit: String?,

	@field:SerializedName("id")
	var id: String?,

	@field:SerializedName("id_member")
	var idMember: String?,

	@field:SerializedName("ket")
	var keterangan: String?,

	@field:SerializedName("kredit")
	var kredit: String?,

	@field:SerializedName("saldo")
	var saldo: String?,

	@field:SerializedName("tanggal")
	var tanggal: String?
)
