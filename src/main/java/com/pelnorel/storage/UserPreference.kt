/*
 * Keeps the signed-in user's session, profile and app flags in one SharedPreferences instance,
 * stored under fixed string keys. Each reader returns the stored value or a fixed default. Each
 * writer opens an editor, puts its values and calls apply, so memory is updated at once and disk
 * is written in the background. getUserData rebuilds a UserModelData from the same keys that
 * storeUserData writes. logout removes the token, unsubscribes from a Firebase messaging topic and
 * restarts MainActivity in a fresh task.
 */
package com.pelnorel.storage

import android.content.Context
import android.content.SharedPreferences

import com.pelnorel.model.user.UserModelAlamatList
import com.pelnorel.model.user.UserModelData
import com.pelnorel.ui.main.MainActivity
import com.google.firebase.messaging.FirebaseMessaging

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class UserPreference(private val mSharedPreferences: SharedPreferences) {
    /**
     * Renaming any key string leaves data already saved under the old key unreadable, because
     * readers then fall back to their defaults.
     */
    private val QISCUS_USER_ID = "QISCUS_USER_ID"
    private val USER_TOKEN = "USER_TOKEN"
    private val USER_ID = "USER_ID"
    private val USER_ADDRESS = "USER_ADDRESS"
    private val USER_EMAIL = "USER_EMAIL"
    private val USER_ADDRESS_ID = "USER_ADDRESS_ID"
    private val USER_KODEPOS = "USER_KODEPOS"
    private val USER_NAME = "USER_NAME"
    private val USER_PHONE = "USER_PHONE"
    private val USER_STATUS = "USER_STATUS"
    private val USER_BIRTH_DATE = "USER_BIRTH_DATE"
    private val USER_BIRTH_PLACE = "USER_BIRTH_PLACE"
    private val USER_DISTRICT_ID = "USER_DISTRICT_ID"
    private val USER_CITY_ID = "USER_CITY_ID"
    private val USER_PHOTO = "USER_PHOTO"
    private val USER_EXPIRED_AT = "USER_EXPIRED_AT"
    private val USER_BALLANCE = "USER_BALLANCE"
    private val USER_POINT = "USER_POINT"
    private val USER_PROVINCE_ID = "USER_PROVINCE_ID"
    private val USER_DISTRICT_NAME = "USER_DISTRICT_NAME"
    private val USER_CITY_NAME = "USER_CITY_NAME"
    private val USER_PROVINCE_NAME = "USER_PROVINCE_NAME"
    private val WHATSAPP_URL = "WHATSAPP_URL"
    private val SUBSCRIPTION_TOKO_INSTANT = "SUBSCRIPTION_TOKO_INSTANT"
    private val IS_FIRST_INSTALL = "IS_FIRST_INSTALL"
    private val QISCUS_ROOMID = "QISCUS_ROOMID"
    private val CHAT_ACTIVITY_ACTIVE = "CHAT_ACTIVITY_ACTIVE"
    private val SHOW_NOTIF = "SHOW_NOTIF"
    private val SHOW_NOTIF_ORDER = "SHOW_NOTIF_ORDER"

    // The same values as properties, the form most callers read them in
    val token: String? @JvmName("tokenValue") get() = getToken()
    val idMember: String? @JvmName("idMemberValue") get() = getIdMember()
    val userData: UserModelData @JvmName("userDataValue") get() = getUserData()
    val whatsappLink: String? @JvmName("whatsappLinkValue") get() = getWhatsappLink()
    val expireDate: String? @JvmName("expireDateValue") get() = getExpireDate()
    val isFirstInstall: Boolean @JvmName("isFirstInstallValue") get() = isFirstInstall()
    val isSubscriptionTokoInstant: Boolean @JvmName("isSubscriptionTokoInstantValue") get() = isSubscriptionTokoInstant()
    /**
     * Assigning this property calls setShowNotif, so each assignment does its own apply.
     */
    var isShowNotif: Boolean
        @JvmName("isShowNotifValue") get() = isShowNotif()
        @JvmName("setShowNotifValue") set(value) = setShowNotif(value)
    var isShowNotifOrder: Boolean
        @JvmName("isShowNotifOrderValue") get() = isShowNotifOrder()
        @JvmName("setShowNotifOrderValue") set(value) = setShowNotifOrder(value)

    /**
     * Defaults to true, so a new install with no stored key counts as a first install.
     * setFirstInstall is the only writer here, and it only ever writes false.
     */
    fun isFirstInstall(): Boolean{
        return mSharedPreferences.getBoolean(IS_FIRST_INSTALL,true)
    }

    /**
     * Reads the flag written by the isChatActivityActive(Boolean) overload further down, and is
     * false until that overload is called.
     */
    fun isChatActivityActive(): Boolean{
        return mSharedPreferences.getBoolean(CHAT_ACTIVITY_ACTIVE,false)
    }

    fun getToken(): String?{
        return mSharedPreferences.getString(USER_TOKEN,null)
    }

    fun getIdMember(): String?{
        return mSharedPreferences.getString(USER_ID,null)
    }

    fun getQiscusUserId(): String?{
        return mSharedPreferences.getString(QISCUS_USER_ID,null)
    }

    /**
     * Returns 0 when no room id is stored, so a stored 0 cannot be told apart from a missing one.
     */
    fun getQiscusRoomId(): Long{
        return mSharedPreferences.getLong(QISCUS_ROOMID,0)
    }

    fun isSubscriptionTokoInstant(): Boolean{
        return mSharedPreferences.getBoolean(SUBSCRIPTION_TOKO_INSTANT,false)
    }

    /**
     * Notifications count as on until setShowNotif(false) is called. isShowNotifOrder follows the
     * same rule.
     */
    fun isShowNotif(): Boolean{
        return mSharedPreferences.getBoolean(SHOW_NOTIF,true)
    }

    /**
     * Unlike the other string readers, this falls back to the literal "Unknown" instead of null
     * when nothing is stored.
     */
    fun getExpireDate(): String?{
        return mSharedPreferences.getString(USER_EXPIRED_AT,"Unknown")
    }

    fun isShowNotifOrder(): Boolean{
        return mSharedPreferences.getBoolean(SHOW_NOTIF_ORDER,true)
    }

    fun getWhatsappLink(): String?{
        return mSharedPreferences.getString(WHATSAPP_URL,null)
    }

    /**
     * Reads every key again on each call, so the result reflects the latest apply. Fields that
     * were never stored come back null. The arguments are positional, so their order must match
     * the UserModelData and UserModelAlamatList constructors.
     */
    fun getUserData(): UserModelData{
        return UserModelData(
            mSharedPreferences.getString(USER_ADDRESS,null),
            UserModelAlamatList(
                mSharedPreferences.getString(USER_DISTRICT_ID,null),
                mSharedPreferences.getString(USER_CITY_ID,null),
                mSharedPreferences.getString(USER_PROVINCE_ID,null),
                mSharedPreferences.getString(USER_DISTRICT_NAME,null),
                mSharedPreferences.getString(USER_CITY_NAME,null),
                mSharedPreferences.getString(USER_PROVINCE_NAME,null)),
            mSharedPreferences.getString(USER_EMAIL,null),
            mSharedPreferences.getString(USER_ADDRESS_ID,null),
            mSharedPreferences.getString(USER_KODEPOS,null),
            mSharedPreferences.getString(USER_NAME,null),
            mSharedPreferences.getString(USER_PHONE,null),
            mSharedPreferences.getString(USER_PHOTO,null),
            mSharedPreferences.getString(USER_POINT,null),
            mSharedPreferences.getString(USER_BALLANCE,null),
            mSharedPreferences.getString(USER_STATUS,null),
            mSharedPreferences.getString(USER_BIRTH_DATE,null),
            mSharedPreferences.getString(USER_BIRTH_PLACE,null)
        )
    }

    /**
     * apply reports no success or failure, and the new value can be read straight away.
     */
    fun storeExpiredDate(date: String){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(USER_EXPIRED_AT,date)
        mEditor.apply()
    }

    /**
     * All fields go into one editor and one apply, so they are committed together. A null field,
     * or a null alamatList, is passed to putString as null, which removes that key, so getUserData
     * later returns null for it.
     */
    fun storeUserData(userData: UserModelData){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(USER_ADDRESS,userData.alamat)
        mEditor.putString(USER_DISTRICT_ID,userData.alamatList?.idKecamatan)
        mEditor.putString(USER_CITY_ID,userData.alamatList?.idKota)
        mEditor.putString(USER_PROVINCE_ID,userData.alamatList?.idProvinsi)
        mEditor.putString(USER_DISTRICT_NAME,userData.alamatList?.kecamatan)
        mEditor.putString(USER_CITY_NAME,userData.alamatList?.kota)
        mEditor.putString(USER_PROVINCE_NAME,userData.alamatList?.provinsi)
        mEditor.putString(USER_EMAIL,userData.email)
        mEditor.putString(USER_ADDRESS_ID,userData.idAlamat)
        mEditor.putString(USER_KODEPOS,userData.kodepos)
        mEditor.putString(USER_PHOTO,userData.foto)
        mEditor.putString(USER_POINT,userData.poin)
        mEditor.putString(USER_BALLANCE,userData.saldo)
        mEditor.putString(USER_NAME,userData.nama)
        mEditor.putString(USER_PHONE,userData.noHp)
        mEditor.putString(USER_STATUS,userData.status)
        mEditor.putString(USER_BIRTH_DATE,userData.tglLahir)
        mEditor.putString(USER_BIRTH_PLACE,userData.tmptLahir)
        mEditor.apply()
    }

    fun setShowNotif(isShow: Boolean){
        val mEditor = mSharedPreferences.edit()
        mEditor.putBoolean(SHOW_NOTIF,isShow)
        mEditor.apply()
    }

    /**
     * A null url removes the key, and getWhatsappLink then returns null.
     */
    fun setWhatsapp(url: String?){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(WHATSAPP_URL,url)
        mEditor.apply()
    }

    fun setShowNotifOrder(isShow: Boolean){
        val mEditor = mSharedPreferences.edit()
        mEditor.putBoolean(SHOW_NOTIF_ORDER,isShow)
        mEditor.apply()
    }

    /**
     * Stores the value that getQiscusRoomId reads back.
     */
    fun storeRoomId(roomId: Long){
        val mEditor = mSharedPreferences.edit()
        mEditor.putLong(QISCUS_ROOMID,roomId)
        mEditor.apply()
    }

    /**
     * Marks the first-install state as done.
     */
    fun setFirstInstall(){
        val mEditor = mSharedPreferences.edit()
        mEditor.putBoolean(IS_FIRST_INSTALL,false)
        mEditor.apply()
    }

    fun storeSubscriptionTokoInstant(isSubscription: Boolean){
        val mEditor = mSharedPreferences.edit()
        mEditor.putBoolean(SUBSCRIPTION_TOKO_INSTANT,isSubscription)
        mEditor.apply()
    }

    /**
     * Despite the name, this overload is the writer for the flag that the no-argument
     * isChatActivityActive reads.
     */
    fun isChatActivityActive(isActive: Boolean){
        val mEditor = mSharedPreferences.edit()
        mEditor.putBoolean(CHAT_ACTIVITY_ACTIVE,isActive)
        mEditor.apply()
    }

    fun storeToken(token: String){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(USER_TOKEN,token)
        mEditor.apply()
    }

    fun storeIdMember(id: String){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(USER_ID,id)
        mEditor.apply()
    }

    fun storeQiscusId(id: String){
        val mEditor = mSharedPreferences.edit()
        mEditor.putString(QISCUS_USER_ID,id)
        mEditor.apply()
    }

    /**
     * Only the token key is removed. The member id, the Qiscus ids, the profile fields and the
     * flags stay in storage.
     */
    fun removeToken(){
        val mEditor = mSharedPreferences.edit()
        mEditor.remove(USER_TOKEN)
        mEditor.apply()
    }

    /**
     * The token is removed before MainActivity starts, so anything that calls getToken then sees
     * null. The topic unsubscription is started but not awaited. FLAG_ACTIVITY_CLEAR_TASK only
     * works together with NEW_TASK, and the pair drops the whole existing back stack.
     */
    fun logout(mContext: Context){
        removeToken()
        FirebaseMessaging.getInstance().unsubscribeFromTopic("live2020")
        mContext.startActivity(
            mContext.intentFor<MainActivity>().clearTask().newTask()
        )
    }
}
