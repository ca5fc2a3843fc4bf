/*
 * Declares remote calls for Retrofit, each a method returning a Call whose JSON reply Gson turns
 * into the named model class. Paths are relative, so the host comes from whichever NetworkConfig
 * factory built the instance. The one interface serves every factory, so a method reaches its
 * server only when called on an instance whose base hosts that path. Most methods POST a
 * form-encoded body built from their @Field parameters, and a few POST with no fields or with
 * query parameters, or use GET. Nothing is sent until the caller executes or enqueues the returned
 * Call, and a Call can run only once.
 */
package com.pelnorel.network

import com.pelnorel.model.DefaultModel
import com.pelnorel.model.academy.AcademyModel
import com.pelnorel.model.address.AddressModel
import com.pelnorel.model.bank.BankModel
import com.pelnorel.model.bank.BankPickerModel
import com.pelnorel.model.brand.BrandDialogModel
import com.pelnorel.model.brand.BrandModel
import com.pelnorel.model.challenge.ChallengeDetailModel
import com.pelnorel.model.challenge.ChallengeModel
import com.pelnorel.model.checkout.CheckoutModel
import com.pelnorel.model.deposit.DepositeModel
import com.pelnorel.model.deposit.HistoryDepositModel
import com.pelnorel.model.deposit.HistoryTopUpWithDrawModel
import com.pelnorel.model.donation.DonationDetailModel
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.model.home.HomeModel
import com.pelnorel.model.home.HomeModelNewBrand
import com.pelnorel.model.home.HomeModelNewProduct
import com.pelnorel.model.home.HomeOtherModel
import com.pelnorel.model.label.LabelModel
import com.pelnorel.model.notif.NotificationModel
import com.pelnorel.model.order.OrderDetailModel
import com.pelnorel.model.order.OrderDetailProductModel
import com.pelnorel.model.order.OrderDigitalModel
import com.pelnorel.model.order.OrderPhotoPackingModel
import com.pelnorel.model.order.OrderProdukModel
import com.pelnorel.model.order.OrderSuccessModel
import com.pelnorel.model.order.OrderTrackingStatusModel
import com.pelnorel.model.podcast.PodcastModel
import com.pelnorel.model.point.PointModel
import com.pelnorel.model.product.ProductDetailModel
import com.pelnorel.model.product.ProductDigitalModel
import com.pelnorel.model.product.ProductModel
import com.pelnorel.model.product.RegisterProductModel
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.model.qiscus.QiscusInitiateModel
import com.pelnorel.model.shipment.ShipmentModel
import com.pelnorel.model.signin.SignInModel
import com.pelnorel.model.signup.OTPModel
import com.pelnorel.model.signup.SignUpModel
import com.pelnorel.model.stock.StockCheckModel
import com.pelnorel.model.stock.StockModel
import com.pelnorel.model.stock.StockNewModel
import com.pelnorel.model.store.StoreModel
import com.pelnorel.model.user.UserModel
import com.pelnorel.model.whatsapp.WhatsappModel

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime through create(). Kotlin default arguments here
 * are filled in on the caller's side before the proxy sees the call, so registerProduct(),
 * resetPassword and verifyReset send their defaults as ordinary form fields.
 */
interface ApiServices {
    //GET DATA USER
    @POST("member/profile/get")
    fun profile(): Call<UserModel>

    /**
     * home and homeGuest are both parsed with the same HomeModel class, and none of the three
     * homepage calls sends a body field.
     */
    @POST("member/homepage")
    fun home(): Call<HomeModel>

    @POST("member/homepage_other")
    fun homeNew(): Call<HomeOtherModel>

    @POST("guest/homepage")
    fun homeGuest(): Call<HomeModel>

    //STATE
    @POST("wilayah/provinsi")
    fun province(): Call<AddressModel>

    /**
     * id_provinsi selects the province. province, city and district all answer with AddressModel,
     * so one class parses all three address levels.
     */
    @FormUrlEncoded
    @POST("wilayah/kota")
    fun city(@Field("id_provinsi") id_provinsi: String): Call<AddressModel>

    /**
     * Annotation order does not matter to Retrofit, and fields go into the body in parameter
     * order, so notif("2", "sale", "20") posts page=2&search=sale&length=20.
     */
    @POST("member/notif")
    @FormUrlEncoded
    fun notif(
        @Field("page") page: String,
        @Field("search") search: String,
        @Field("length") length: String
    ): Call<NotificationModel>


    @FormUrlEncoded
    @POST("member/bank/del")
    fun deleteBank(
        @Field("id_bank") id: String
    ): Call<DefaultModel>

    /**
     * bankId goes under id_bank, the same key deleteBank uses, next to nama_bank, nama and
     * rekening.
     */
    @FormUrlEncoded
    @POST("member/bank/add")
    fun addBank(
        @Field("id_bank") bankId: String,
        @Field("nama_bank") nama_bank: String,
        @Field("nama") nama: String,
        @Field("rekening") rekening: String
    ): Call<DefaultModel>

    /**
     * Takes id_kota and, like province and city, answers with AddressModel.
     */
    @FormUrlEncoded
    @POST("wilayah/kecamatan")
    fun district(@Field("id_kota") id_kota: String): Call<AddressModel>

    /**
     * The Kotlin names differ from the keys: idVariant goes as id_variant, bankId as id_rekening
     * and balance as bpay, all as strings.
     */
    @FormUrlEncoded
    @POST("member/order_digital/checkout")
    fun checkoutDigital(
        @Field("id_variant") idVariant: String,
        @Field("id_rekening") bankId: String,
        @Field("bpay") balance: String
    ): Call<OrderSuccessModel>

    /**
     * Both values travel as strings, so any number formatting is up to the caller. Retrofit
     * URL-encodes each value in the form body.
     */
    @FormUrlEncoded
    @POST("wilayah/ongkir")
    fun shipment(
        @Field("id_kecamatan") id_kecamatan: String,
        @Field("berat") berat: String
    ): Call<ShipmentModel>

    /**
     * Posts with no body fields, so the request carries only what the client adds, such as the
     * token header from memberApi.
     */
    @POST("member/req/otp")
    fun requestOTP(): Call<DefaultModel>

    /**
     * Five required fields, sent in parameter order. The reply is a CheckoutModel, whereas
     * checkoutOrder and checkoutDigital return OrderSuccessModel.
     */
    @FormUrlEncoded
    @POST("member/reg/checkout")
    fun checkoutRegistration(
        @Field("id_kecamatan") id_kecamatan: String,
        @Field("alamat") alamat: String,
        @Field("kodepos") kodepos: String,
        @Field("id_variant") id_variant: String,
        @Field("id_rekening") id_rekening: String
    ): Call<CheckoutModel>

    /**
     * Seventeen string fields, none with a default. Adding one changes every call site, and
     * Retrofit writes them into the body in declaration order.
     */
    @FormUrlEncoded
    @POST("member/checkout")
    fun checkoutOrder(
        @Field("id_toko") id_toko: String,
        @Field("konsumen") konsumen: String,
        @Field("hp_konsumen") hp_konsumen: String,
        @Field("id_kecamatan") id_kecamatan: String,
        @Field("alamat") alamat: String,
        @Field("kodepos") kodepos: String,
        @Field("kado") kado: String,
        @Field("ucapan") ucapan: String,
        @Field("id_kurir") id_kurir: String,
        @Field("bpay") bpay: String,
        @Field("asuransi") asuransi: String,
        @Field("id_rekening") id_rekening: String,
        @Field("catatan_admin") catatan_admin: String,
        @Field("catatan_kurir") catatan_kurir: String,
        @Field("donasi") donasi: String,
        @Field("id_variant") id_variant: String,
        @Field("qty") qty: String
    ): Call<OrderSuccessModel>

    /**
     * The default fills id_produk with 1, so a bare registerProduct() posts id_produk=1.
     */
    @FormUrlEncoded
    @POST("produk/digital/get")
    fun registerProduct(@Field("id_produk") id_produk: String = "1"): Call<RegisterProductModel>

    /**
     * bank and bankList hit different paths and parse into different classes, BankModel and
     * BankPickerModel.
     */
    @POST("member/bank/list")
    fun bank(): Call<BankModel>

    @POST("member/rekening/list")
    fun bankList(): Call<BankPickerModel>

    /**
     * Every filter, including paging, date range and sort, is a required string with no default.
     */
    @FormUrlEncoded
    @POST("member/order_digital/list")
    fun orderDigital(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String,
        @Field("sort") sort: String
    ): Call<OrderDigitalModel>

    /**
     * Same filters as orderDigital except sort, parsed as OrderProdukModel.
     */
    @FormUrlEncoded
    @POST("member/order/list")
    fun orderProduct(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String
    ): Call<OrderProdukModel>

    /**
     * Shares its path with ordeDigitalDetail, but this one parses the reply as OrderDetailModel
     * and that one as OrderDetailProductModel. Gson fills only the fields whose names match and
     * leaves the rest null or default.
     */
    @FormUrlEncoded
    @POST("member/order_digital/detail")
    fun productDigitalDetail(
        @Field("id_order") id_order: String
    ): Call<OrderDetailModel>

    /**
     * productDiscus reads and sendDiscus writes under member/order/diskusi, both keyed by
     * id_order.
     */
    @FormUrlEncoded
    @POST("member/order/diskusi/list")
    fun productDiscus(
        @Field("id_order") id_order: String
    ): Call<ProductDiscusModel>

    @FormUrlEncoded
    @POST("member/order/diskusi/send")
    fun sendDiscus(
        @Field("id_order") id_order: String,
        @Field("diskusi") diskusi: String
    ): Call<DefaultModel>

    @FormUrlEncoded
    @POST("member/order_digital/detail")
    fun ordeDigitalDetail(
        @Field("id_order") id_order: String
    ): Call<OrderDetailProductModel>

    /**
     * Parses into the same OrderDetailProductModel as ordeDigitalDetail, but on the member/order
     * path.
     */
    @FormUrlEncoded
    @POST("member/order/detail")
    fun orderProductDetail(
        @Field("id_order") id_order: String
    ): Call<OrderDetailProductModel>

    @POST("produk/digital/list")
    fun productDigital(
    ): Call<ProductDigitalModel>

    @POST("member/toko/list")
    fun label(
    ): Call<LabelModel>

    /**
     * Both home endpoints sit outside member/ and take no fields.
     */
    @POST("home/produk")
    fun homeProduct(
    ): Call<HomeModelNewProduct>

    @POST("home/brand")
    fun homeBrand(
    ): Call<HomeModelNewBrand>

    /**
     * Not form-encoded: both values go into the URL query and the POST body is empty. Resolved
     * against apiStock's base, the request goes to stok_manager/produk/cari?apikey=…&kode=….
     */
    @POST("cari")
    fun checkStock(
        @Query("apikey") apikey: String,
        @Query("kode") kode: String
    ): Call<StockCheckModel>

    /**
     * The trailing slash in produk/ is kept when resolved against the base. Of these ten filters,
     * status_promo is the only one wishlist lacks.
     */
    @FormUrlEncoded
    @POST("produk/")
    fun product(
        @Field("page") page: String,
        @Field("search") search: String,
        @Field("min_price") min_price: String,
        @Field("max_price") max_price: String,
        @Field("brand") brand: String,
        @Field("kategori") kategori: String,
        @Field("sort") sort: String,
        @Field("limit") limit: String,
        @Field("brand_type") brand_type: String,
        @Field("status_promo") status_promo: String,
    ): Call<ProductModel>

    /**
     * idBrand is sent as id_brand, with page and length for paging.
     */
    @FormUrlEncoded
    @POST("produk/ready-stock")
    fun stock(
        @Field("id_brand") idBrand: String,
        @Field("page") page: String,
        @Field("length") length: String,
    ): Call<StockModel>

    /**
     * Sends a single id_produk field and parses the reply as DefaultModel.
     */
    @FormUrlEncoded
    @POST("member/wishlist/add")
    fun addWishlist(
        @Field("id_produk") id_produk: String
    ): Call<DefaultModel>

    /**
     * Parsed with ProductModel, the same class product and productStore use, so one response class
     * serves all three lists.
     */
    @FormUrlEncoded
    @POST("member/wishlist")
    fun wishlist(
        @Field("page") page: String,
        @Field("search") search: String,
        @Field("min_price") min_price: String,
        @Field("max_price") max_price: String,
        @Field("brand") brand: String,
        @Field("kategori") kategori: String,
        @Field("sort") sort: String,
        @Field("limit") limit: String,
        @Field("brand_type") brand_type: String
    ): Call<ProductModel>

    /**
     * brandDialog and productDetail look things up by slug in a form field, while donationDetail
     * puts its slug in the path.
     */
    @FormUrlEncoded
    @POST("brand/page")
    fun brandDialog(
        @Field("slug") slug: String
    ): Call<BrandDialogModel>

    @FormUrlEncoded
    @POST("brand/list")
    fun brand(
        @Field("sort") sort: String
    ): Call<BrandModel>

    @FormUrlEncoded
    @POST("produk/slug")
    fun productDetail(
        @Field("slug") slug: String
    ): Call<ProductDetailModel>

    /**
     * token_f is a form field. Any token header comes separately from the client built in
     * NetworkConfig.
     */
    @FormUrlEncoded
    @POST("member/update-firebase")
    fun refreshTokenFCM(
        @Field("token_f") token_f: String
    ): Call<DefaultModel>

    /**
     * The credentials go in the form body, not the URL. The client logs at HEADERS level, which
     * leaves request bodies out of the log.
     */
    @FormUrlEncoded
    @POST("member/login")
    fun signIn(
        @Field("user") user: String,
        @Field("password") password: String,
    ): Call<SignInModel>

    /**
     * Four fields, parsed as SignUpModel, the same class otp uses.
     */
    @FormUrlEncoded
    @POST("member/register")
    fun register(
        @Field("nama") nama: String,
        @Field("hp") hp: String,
        @Field("email") email: String,
        @Field("password") password: String,
    ): Call<SignUpModel>

    /**
     * type defaults to 2 and is sent under jenis. verifyReset has the same default, so the two
     * calls agree unless a caller overrides one.
     */
    @FormUrlEncoded
    @POST("member/forget_otp")
    fun resetPassword(
        @Field("user") phone: String,
        @Field("jenis") type: String = "2"
    ): Call<DefaultModel>

    /**
     * Pairs with resetPassword through the shared user and jenis keys, and adds otp and the new
     * password.
     */
    @FormUrlEncoded
    @POST("member/verify_forget")
    fun verifyReset(
        @Field("user") phone: String,
        @Field("otp") otp: String,
        @Field("password") password: String,
        @Field("jenis") type: String = "2"
    ): Call<DefaultModel>

    /**
     * Posts nama and hp and parses SignUpModel. verifyOTP repeats nama and hp, adds password and
     * otp, and parses OTPModel.
     */
    @FormUrlEncoded
    @POST("member/register_wa")
    fun otp(
        @Field("nama") nama: String,
        @Field("hp") hp: String,
    ): Call<SignUpModel>

    @FormUrlEncoded
    @POST("member/verify_wa")
    fun verifyOTP(
        @Field("nama") nama: String,
        @Field("password") password: String,
        @Field("hp") hp: String,
        @Field("otp") otp: String
    ): Call<OTPModel>

    /**
     * oldPassword maps to old_password and newPassword to plain password.
     */
    @FormUrlEncoded
    @POST("member/password/update")
    fun changePassword(
        @Field("old_password") oldPassword: String,
        @Field("password") newPassword: String
    ): Call<DefaultModel>


    /**
     * All six fields are required, so even a partial edit must resend every value.
     */
    @FormUrlEncoded
    @POST("member/profile/update")
    fun profileUpdate(
        @Field("nama") nama: String,
        @Field("tmpt_lahir") tmpt_lahir: String,
        @Field("tgl_lahir") tgl_lahir: String,
        @Field("alamat") alamat: String,
        @Field("id_alamat") id_alamat: String,
        @Field("kodepos") kodepos: String
    ): Call<DefaultModel>

    @FormUrlEncoded
    @POST("member/notif/read")
    fun readNotif(
        @Field("id_notif") id_notif: String
    ): Call<DefaultModel>

    /**
     * nominal is an Int that Retrofit turns into text with toString(), so topUp(50000, …) posts
     * nilai=50000. withdraw sends nilai as a String instead.
     */
    @FormUrlEncoded
    @POST("member/deposit/topup")
    fun topUp(
        @Field("nilai") nominal: Int,
        @Field("id_rekening") bankId: String
    ): Call<DepositeModel>

    @FormUrlEncoded
    @POST("member/order/tracking")
    fun trackingStatus(
        @Field("id_order") id_order: String
    ): Call<OrderTrackingStatusModel>


    /**
     * topupHistory and withdrawHistory take the same five filters and both parse into
     * HistoryTopUpWithDrawModel. historyDeposit and historyPoint take the same filters but parse
     * into their own models.
     */
    @FormUrlEncoded
    @POST("member/deposit/topup/list")
    fun topupHistory(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String
    ): Call<HistoryTopUpWithDrawModel>

    @FormUrlEncoded
    @POST("member/deposit/tarik_dana/list")
    fun withdrawHistory(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String
    ): Call<HistoryTopUpWithDrawModel>

    @FormUrlEncoded
    @POST("member/deposit/history")
    fun historyDeposit(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String
    ): Call<HistoryDepositModel>

    @FormUrlEncoded
    @POST("member/order/android/foto")
    fun photoPacking(
        @Field("id_order") id_order: String
    ): Call<OrderPhotoPackingModel>

    @FormUrlEncoded
    @POST("member/poin/history")
    fun historyPoint(
        @Field("page") page: String,
        @Field("length") length: String,
        @Field("search") search: String,
        @Field("start_date") start_date: String,
        @Field("end_date") end_date: String
    ): Call<PointModel>

    /**
     * Three fields, nilai, id_rekening and otp, all strings.
     */
    @FormUrlEncoded
    @POST("member/deposit/tarik_dana")
    fun withdraw(
        @Field("nilai") nominal: String,
        @Field("id_rekening") bankId: String,
        @Field("otp") otp: String
    ): Call<DefaultModel>

    /**
     * Every store field is resent on update, and the store is identified by id_toko.
     */
    @FormUrlEncoded
    @POST("member/toko/update")
    fun updateStore(
        @Field("id_toko") id_toko: String,
        @Field("nama") nama: String,
        @Field("tlp") tlp: String,
        @Field("website") website: String
    ): Call<DefaultModel>

    @FormUrlEncoded
    @POST("member/toko/delete")
    fun deleteStore(
        @Field("id_toko") id_toko: String
    ): Call<DefaultModel>

    /**
     * Links one id_produk to one id_toko per call.
     */
    @FormUrlEncoded
    @POST("member/toko-produk/add")
    fun storeAdd(
        @Field("id_toko") id_toko: String,
        @Field("id_produk") id_produk: String
    ): Call<DefaultModel>

    @FormUrlEncoded
    @POST("member/toko-instan/list")
    fun store(
        @Field("status") status: String
    ): Call<StoreModel>


    /**
     * Same filters as wishlist, without brand_type, plus id sent under id_toko_instant.
     */
    @FormUrlEncoded
    @POST("member/toko-produk")
    fun productStore(
        @Field("page") page: String,
        @Field("search") search: String,
        @Field("min_price") min_price: String,
        @Field("max_price") max_price: String,
        @Field("brand") brand: String,
        @Field("kategori") kategori: String,
        @Field("sort") sort: String,
        @Field("limit") limit: String,
        @Field("id_toko_instant") id: String
    ): Call<ProductModel>

    /**
     * Looks a product up by sku and parses the reply as StockNewModel, a class separate from the
     * ones stock and checkStock use.
     */
    @FormUrlEncoded
    @POST("produk/stock")
    fun productStock(
        @Field("sku") sku: String
    ): Call<StockNewModel>

    @FormUrlEncoded
    @POST("member/pelnorel-academy")
    fun academy(
        @Field("id_kategori") id_kategori: String
    ): Call<AcademyModel>

    @POST("member/pelnorel-academy")
    fun academys(
    ): Call<AcademyModel>

    @FormUrlEncoded
    @POST("qiscus/initiate_chat ")
    fun qiscusInitiate(
        @Field("app_id") app_id: String,
        @Field("nonce") nonce: String,
        @Field("user_id") user_id: String,
        @Field("name") name: String,
        @Field("ignore_agent_availability") ignore_agent_availability: String,
        @Field("room_badge") room_badge: String
    ): Call<QiscusInitiateModel>

    /**
     * Overloaded by argument count: this three-argument challenge parses a ChallengeModel, and the
     * one-argument version below sends slug to the detail path.
     */
    @FormUrlEncoded
    @POST("member/challenge")
    fun challenge(
        @Field("search") search: String,
        @Field("page") page: String,
        @Field("length") length: String
    ): Call<ChallengeModel>

    @FormUrlEncoded
    @POST("member/challenge/detail")
    fun challenge(
        @Field("slug") slug: String
    ): Call<ChallengeDetailModel>

    /**
     * podcast, the two donation calls and donationDetail are the only GET requests in the
     * interface.
     */
    @GET("podcast")
    fun podcast(): Call<PodcastModel>

    @GET("programs/featured")
    fun donation(): Call<DonationModel>

    /**
     * page is an Int added as a query parameter, so donation(2) requests programs?page=2. The
     * no-argument overload goes to programs/featured instead.
     */
    @GET("programs")
    fun donation(@Query("page") page: Int): Call<DonationModel>

    @GET("programs/{slug}")
    fun donationDetail(@Path("slug") slug: String): Call<DonationDetailModel>


    /**
     * Posts no fields and parses into WhatsappModel, whose data.link holds the returned link.
     */
    @POST("member/group/link")
    fun whatsapp(): Call<WhatsappModel>

}
