// Stand-in state and endpoints of the app's servers: the shop API, couriers (/ongkir), the stock service
// (/stok_manager), the donation API (/api/v1/programs) and the multipart uploads. Seeded from seed.json; every answer
// is computed from the request and this state. The hooks at the end stand in for the back office.
package com.pelnorel.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

const val DAY = 86_400_000L

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
fun day(t: Long): String = SimpleDateFormat("yyyy-MM-dd").format(Date(t))
fun hp(phone: String) = phone.filter { it.isDigit() }.removePrefix("62").removePrefix("0")

class Fail(val code: Int, msg: String) : Exception(msg)

fun fail(msg: String, code: Int = 400): Nothing = throw Fail(code, msg)

class Kec(val id: String = "", val nama: String = "")
class Kota(val id: String = "", val nama: String = "", val kecamatan: List<Kec> = listOf())
class Prov(val id: String = "", val nama: String = "", val zona: Int = 1, val kota: List<Kota> = listOf())
class Kurir(val id: String = "", val service: String = "", val est: String = "", val tarif: Int = 0, val asuransi: Double = 0.0, val booking: Boolean = false)
class CBank(val id: String = "", val bank: String = "", val atas_nama: String = "", val no_rekening: String = "", var img: String = "")
class Brand(val id: String = "", val brand: String = "", val slug: String = "", val priority: Int = 0, val rating: String = "", var logo: String = "")
class Paket(val id: String = "", val nama: String = "", val harga: Int = 0, val bulan: Int = 0)
class Digital(val id: String = "", val nama: String = "", val kode: String = "", val deskripsi: String = "", val paket: List<Paket> = listOf())
class Challenge(val id: String = "", val nama: String = "", val slug: String = "", val color: String = "", val deskripsi: String = "", val mulai: Int = 0, val selesai: Int = 0, val pemenang: String = "")

class Ukuran(val id_variant: String = "", val nama: String = "", val berat: Int = 0, val harga_jual: Int = 0, val harga_member: Int = 0, val cashback: Int = 0, var stok: Int = 0) {
    val disc = "0"
    @Transient var diubah = now()
}

class Warna(val id_warna: String = "", val nama: String = "", val ukuran: List<Ukuran> = listOf())

class Produk(val id: String = "", val nama: String = "", val sku: String = "", val slug: String = "", val brand: String = "", val kategori: String = "", val deskripsi: String = "", val promo: Int = 0, val poin: Int = 0, var terjual: Int = 0, val tanggal: String = "", val warna: List<Warna> = listOf()) {
    @Transient lateinit var b: Brand
    fun sizes() = warna.flatMap { it.ukuran }
    fun min() = sizes().minOf { it.harga_member }
    fun max() = sizes().maxOf { it.harga_member }
    fun stok() = sizes().sumOf { it.stok }
    fun status() = if (stok() == 0) 4 else if (promo > 0) promo else b.priority
}

class Member(var id: String = "", var nama: String = "", var no_hp: String = "", var email: String = "", var password: String = "", var status: String = "1", var token: String = "", var saldo: Int = 0, var poin: Int = 0, var alamat: String = "", var id_alamat: String = "0", var kodepos: String = "", var tgl_lahir: String = "", var tmpt_lahir: String = "", var foto: String = "", var aktif: Int = 0) {
    var expire = 0L
    var fcm = ""
    val wish = mutableSetOf<String>()
}

class Bank(var id: String = "", var id_member: String = "", var bank: String = "", var logo: String = "", var nama: String = "", var rekening: String = "")
class Label(var id: String = "", var id_member: String = "", var toko: String = "", var tlp: String = "", var website: String = "", var logo: String = "")

class Store(var id: String = "", var id_member: String = "", var slug: String = "", var toko: String = "", var logo: String = "", var status: String? = null) {
    @Transient val produk = mutableListOf<String>()
    @Transient var setelan = mapOf<String, String>()
}

class Notif(var id: String = "", var id_member: String = "", var category: String = "1", var img: String = "", var is_read: String = "0", var title: String = "", var text: String = "", var created_at: String = "")
class Ledger(val id: String, val id_member: String, val bank: String, val ket: String, val tanggal: String, val debit: String, val kredit: String, val saldo: String)
class Poin(val id: String, val id_member: String, val ket: String, val tanggal: String, val poin: String, val tambah: String, val kurang: String)
class Msg(val created_at: String, val cs: String, val diskusi: String, val img: String, val status: String)

class Deposit(@Transient val m: Member, val id: String, val id_order: String, val id_rekening: String, val bank: String, val atas_nama: String, val rekening: String, val logo: String, val tanggal: String, val kode_unik: String, val topup: Int?, val total_transfer: String?, val tarik_dana: String?) {
    var status = 1
    val kelebihan = "0"
    @Transient var konfirmasi = mapOf<String, String>()
}

class Order(val id: String, val m: Member, val digital: Boolean, val items: List<Map<String, Any>>, val area: Map<String, String>, val form: Map<String, String>) {
    val tanggal = now()
    val dibuat = System.currentTimeMillis()
    val barang = items.sumOf { it["harga"] as Int * it["qty"] as Int }
    val berat = items.sumOf { it["berat"] as Int }
    var status = 0
    var selesai = ""
    var isread = 0
    var diskusiRead = 0
    var label: Label? = null
    var kurir: Kurir? = null
    var bank: CBank? = null
    var bulan = 0
    var ongkir = 0
    var asuransi = 0
    var admin = 0
    var deposit = 0
    var kodeUnik = 0
    var transfer = 0
    var resi = ""
    var fotoResi = ""
    var konfirmasi = mapOf<String, String>()
    val history = mutableListOf<Map<String, String>>()
    val fotos = mutableListOf<Map<String, String>>()
    val diskusi = mutableListOf<Msg>()
    val konsumen get() = form["konsumen"] ?: m.nama
    val telp get() = form["hp_konsumen"] ?: m.no_hp
    val alamat get() = form["alamat"] ?: m.alamat
    val kodepos get() = form["kodepos"] ?: m.kodepos
}

class Seed(val provinsi: List<Prov>, val kurir: List<Kurir>, val rekening: List<CBank>, val brand: List<Brand>, val produk: List<Produk>, val digital: List<Digital>, val home: JsonObject, val banner: List<MutableMap<String, String>>, val academy: List<Map<String, String>>, val podcast: JsonObject, val donasi: List<Map<String, String>>, val challenge: List<Challenge>, val member: List<Member>, val rekening_member: List<Bank>, val toko: List<Label>, val toko_instan: List<Store>, val notif: List<Notif>)

class Shop(private val base: String) {
    private val gson = Gson()
    private val seed = javaClass.getResourceAsStream("seed.json")!!.reader().use { gson.fromJson(it, Seed::class.java) }
    private val t0 = System.currentTimeMillis()
    private var seq = 1000
    private val kec = HashMap<String, Map<String, String>>()
    private val zona = HashMap<String, Int>()
    var emit: (String, Map<String, String>) -> Unit = { _, _ -> }
    val members = seed.member.toMutableList()
    val tokens = HashMap<String, Member>()
    val otps = HashMap<String, Pair<String, String>>()
    val banks = seed.rekening_member.toMutableList()
    val labels = seed.toko.toMutableList()
    val stores = seed.toko_instan.toMutableList()
    val notifs = seed.notif.toMutableList()
    val orders = mutableListOf<Order>()
    val deposits = mutableListOf<Deposit>()
    val ledger = mutableListOf<Ledger>()
    val points = mutableListOf<Poin>()
    val files = HashMap<String, ByteArray>()
    /** An answer given once, in place of the computed one, to the next request for its path: a server in another state. */
    val once = HashMap<String, Any>()

    init {
        seed.provinsi.forEach { p -> p.kota.forEach { k -> k.kecamatan.forEach { c -> kec[c.id] = area(p, k, c); zona[c.id] = p.zona } } }
        seed.rekening.forEach { it.img = img("bank-${it.bank}") }
        seed.brand.forEach { it.logo = img("brand-${it.slug}") }
        seed.produk.forEach { p -> p.b = seed.brand.first { it.id == p.brand } }
        seed.banner.forEach { it["link"] = img("banner-${it["id"]}") }
        labels.forEach { it.logo = img("label-${it.id}") }
        stores.forEach { it.logo = img("toko-${it.id}") }
        notifs.forEach { it.id = next(); it.created_at = now() }
        members.forEach { m ->
            tokens[m.token] = m
            if (m.foto.isEmpty()) m.foto = img("foto-${m.id}")
            if (m.aktif > 0) m.expire = t0 + m.aktif * DAY
            m.saldo.let { m.saldo = 0; if (it > 0) book(m, "Saldo awal", it) }
            m.poin.let { m.poin = 0; if (it > 0) addPoin(m, "Poin awal", it) }
        }
    }

    private fun img(name: String) = "$base/static/$name.png"

    fun call(r: Req): Any? = once.remove(r.path) ?: when (r.path) {
        "/member/login" -> { val m = user(r["user"]); if (m == null || m.password != r["password"]) fail("No HP/email atau password salah"); session(m) }
        "/member/register" -> { if (user(r["hp"]) != null || user(r["email"]) != null) fail("No HP atau email sudah terdaftar"); session(signUp(r["nama"], r["hp"], r["email"], r["password"])) }
        "/member/register_wa" -> { if (user(r["hp"]) != null) fail("No HP sudah terdaftar"); sendOtp(r["hp"], "daftar") }
        "/member/verify_wa" -> { checkOtp(r["hp"], "daftar", r["otp"]); signUp(r["nama"], r["hp"], "", r["password"]); ok(msg = "Verifikasi berhasil, silakan masuk") }
        "/member/forget_otp" -> sendOtp((user(r["user"]) ?: fail("Akun tidak ditemukan")).no_hp, "lupa")
        "/member/verify_forget" -> { val m = user(r["user"]) ?: fail("Akun tidak ditemukan"); checkOtp(m.no_hp, "lupa", r["otp"]); m.password = r["password"]; ok(msg = "Password berhasil diubah") }
        "/member/profile/get" -> ok(profile(member(r)))
        "/member/profile/update" -> { val m = member(r); m.nama = r["nama"]; m.tmpt_lahir = r["tmpt_lahir"]; m.tgl_lahir = r["tgl_lahir"]; m.alamat = r["alamat"]; m.id_alamat = r["id_alamat"]; m.kodepos = r["kodepos"]; ok(msg = "Profil berhasil disimpan") }
        "/member/profile/updateFotoProfile" -> { member(r).foto = save(r, "foto"); ok(msg = "Foto profil diperbarui") }
        "/member/password/update" -> { val m = member(r); if (m.password != r["old_password"]) fail("Password lama salah"); m.password = r["password"]; ok(msg = "Password berhasil diubah") }
        "/member/update-firebase" -> { member(r).fcm = r["token_f"]; ok() }
        "/member/req/otp" -> sendOtp(member(r).no_hp, "tarik")
        "/member/group/link" -> { member(r); ok(mapOf("link" to seed.home["link_group"])) }

        "/member/homepage" -> ok(home(member(r), false))
        "/guest/homepage" -> ok(home(null, false))
        "/member/homepage_other" -> ok(home(guest(r), true))
        "/home/brand" -> { guest(r); ok(seed.brand.map { mapOf("logo" to it.logo, "nama" to it.brand, "slug" to it.slug) }) }
        "/home/produk" -> { val m = guest(r); ok(seed.produk.sortedByDescending { it.tanggal }.take(10).map { card(it, m) + ("harga" to "${it.min()}") }) }
        "/member/pelnorel-academy" -> { member(r); ok(seed.academy.filter { r["id_kategori"].isEmpty() || it["id_kategori"] == r["id_kategori"] }) }
        "/member/challenge" -> { guest(r); ok(page(r, seed.challenge.map { challenge(it) })) }
        "/member/challenge/detail" -> { guest(r); ok(challenge(seed.challenge.find { it.slug == r["slug"] } ?: fail("Tantangan tidak ditemukan"))) }
        "/podcast" -> podcast()
        "/api/v1/programs/featured" -> donasi(seed.donasi.filter { it["featured"] == "1" }, 1)
        "/api/v1/programs" -> donasi(seed.donasi, r["page"].toIntOrNull() ?: 1)

        "/produk/" -> products(r, seed.produk, guest(r))
        "/produk/slug" -> { val m = guest(r); val p = produk(r["slug"]); ok(card(p, m) + info(p)) }
        "/produk/stock" -> { guest(r); ok(seed.produk.filter { it.sku == r["sku"] }.flatMap { p -> p.warna.flatMap { w -> w.ukuran.map { mapOf("warna" to w.nama, "ukuran" to it.nama, "stok" to it.stok, "last_updated" to it.diubah) } } }) }
        "/produk/ready-stock" -> { member(r); ok(page(r, seed.produk.filter { r["id_brand"] == "null" || it.brand == r["id_brand"] }.flatMap { p -> p.warna.flatMap { w -> w.ukuran.filter { it.stok > 0 }.map { mapOf("sku" to p.sku, "warna" to w.nama, "ukuran" to it.nama, "stock" to "${it.stok}", "foto" to img("produk-${p.slug}")) } } })) }
        "/stok_manager/produk/cari" -> cari(r["kode"])
        "/brand/list" -> { guest(r); ok(seed.brand) }
        "/brand/page" -> brandPage(r)
        "/ongkir/wilayah/provinsi" -> ok(seed.provinsi.map { area(it) })
        "/ongkir/wilayah/kota" -> ok(seed.provinsi.filter { it.id == r["id_provinsi"] }.flatMap { p -> p.kota.map { area(p, it) } })
        "/ongkir/wilayah/kecamatan" -> ok(seed.provinsi.flatMap { p -> p.kota.filter { it.id == r["id_kota"] }.flatMap { k -> k.kecamatan.map { area(p, k, it) } } })
        "/ongkir/wilayah/ongkir" -> shipment(r)

        "/produk/digital/get" -> { member(r); val d = seed.digital.find { it.id == r["id_produk"] } ?: fail("Produk tidak ditemukan"); ok(mapOf("id" to d.id, "nama" to d.nama, "kode" to d.kode, "description" to d.deskripsi, "imgs" to listOf(img("digital-${d.id}")), "variant" to mapOf("type" to 1, "data" to d.paket.map { mapOf("id_variant" to it.id, "nama" to it.nama, "harga" to "${it.harga}", "berat" to "0", "cashback" to "0", "disc" to "0") }))) }
        "/produk/digital/list" -> { member(r); ok(seed.digital.filter { it.id != "1" }.flatMap { d -> d.paket.map { mapOf("id_produk" to d.id, "id_variant" to it.id, "variant" to it.nama, "harga" to "${it.harga}", "berat" to "0", "cashback" to "0", "disc" to "0") } }) }
        "/member/reg/checkout" -> { val m = member(r); val o = digital(r, m, kec[r["id_kecamatan"]] ?: fail("Pilih kecamatan")); pay(o, "0", r["id_rekening"]); m.status = "2"; ok(detail(o), "Order berhasil dibuat") }
        "/member/order_digital/checkout" -> { val m = member(r); val o = digital(r, m, kec[m.id_alamat] ?: mapOf()); pay(o, r["bpay"], r["id_rekening"]); ok(detail(o), "Order berhasil dibuat") }
        "/member/order_digital/list" -> { val m = member(r); ok(page(r, orders.filter { it.m == m && it.digital }.map { row(it) })) }
        "/member/order_digital/detail" -> { val o = order(r, true); o.isread = 1; ok(detail(o)) }
        "/member/order_digital/confirm", "/member/order/confirm" -> { val o = order(r, "digital" in r.path); if (o.status != 1) fail("Order tidak menunggu pembayaran"); o.konfirmasi = proof(r); move(o, 2); ok(msg = "Konfirmasi pembayaran terkirim") }

        "/member/checkout" -> checkout(r)
        "/member/order/list" -> { val m = member(r); ok(page(r, orders.filter { it.m == m && !it.digital }.map { row(it) })) }
        "/member/order/detail" -> { val o = order(r, false); o.isread = 1; ok(detail(o)) }
        "/member/order/tracking" -> ok(order(r).history)
        "/member/order/android/foto" -> ok(order(r).fotos)
        "/member/order/diskusi/list" -> discussion(order(r))
        "/member/order/diskusi/send" -> { val o = order(r); o.diskusi.add(0, Msg(now(), o.m.nama, r["diskusi"], if ("img" in r.files) save(r, "img") else "", "2")); ok(msg = "Pesan terkirim") }

        "/member/deposit/topup" -> topUp(r)
        "/member/deposit/topup/list" -> { val m = member(r); ok(page(r, deposits.filter { it.m == m && it.topup != null })) }
        "/member/deposit/topup/confirm" -> { val m = member(r); val d = deposits.find { it.m == m && it.id_order == r["id_order"] && it.topup != null } ?: fail("Top up tidak ditemukan"); if (d.status != 1) fail("Top up tidak menunggu pembayaran"); d.konfirmasi = proof(r); d.status = 2; ok(msg = "Konfirmasi top up terkirim") }
        "/member/deposit/tarik_dana" -> withdraw(r)
        "/member/deposit/tarik_dana/list" -> { val m = member(r); ok(page(r, deposits.filter { it.m == m && it.tarik_dana != null })) }
        "/member/deposit/history" -> { val m = member(r); ok(page(r, ledger.filter { it.id_member == m.id }.reversed())) }
        "/member/poin/history" -> { val m = member(r); ok(page(r, points.filter { it.id_member == m.id }.reversed())) }
        "/member/rekening/list" -> { member(r); ok(seed.rekening) }
        "/member/bank/list" -> { val m = member(r); ok(banks.filter { it.id_member == m.id }) }
        "/member/bank/add" -> { val m = member(r); val c = seed.rekening.find { it.id == r["id_bank"] }; banks += Bank(next(), m.id, c?.bank ?: r["nama_bank"].ifEmpty { fail("Nama bank wajib diisi") }, c?.img ?: "", r["nama"], r["rekening"]); ok(msg = "Rekening ditambahkan") }
        "/member/bank/del" -> { val m = member(r); if (!banks.removeIf { it.id == r["id_bank"] && it.id_member == m.id }) fail("Rekening tidak ditemukan"); ok(msg = "Rekening dihapus") }

        "/member/toko/list" -> { val m = member(r); ok(labels.filter { it.id_member == m.id }) }
        "/member/toko/add" -> { val m = member(r); labels += Label(next(), m.id, r["nama"], r["tlp"], r["website"], save(r, "img")); ok(msg = "Label ditambahkan") }
        "/member/toko/update" -> { val l = label(r); l.toko = r["nama"]; l.tlp = r["tlp"]; l.website = r["website"]; ok(msg = "Label diperbarui") }
        "/member/toko/delete" -> { labels.remove(label(r)); ok(msg = "Label dihapus") }
        "/member/toko-instan/list" -> { val m = member(r); ok(stores.filter { it.id_member == m.id && (r["status"].isEmpty() || it.status == r["status"]) }) }
        "/member/toko-instan/init" -> { val s = store(r, r["id_toko_instant"]); s.slug = r["slug"]; s.toko = r["nama_toko"]; if ("logo" in r.files) s.logo = save(r, "logo"); s.setelan = r.form.toMap(); s.status = "1"; ok(msg = "Toko berhasil diatur") }
        "/member/toko-produk/add" -> { val s = store(r, r["id_toko"]); val p = produk(r["id_produk"]); if (p.id in s.produk) fail("Produk sudah ada di ${s.toko}"); s.produk += p.id; ok(msg = "Produk ditambahkan ke ${s.toko}") }
        "/member/toko-produk" -> { val s = store(r, r["id_toko_instant"]); products(r, seed.produk.filter { it.id in s.produk }, member(r)) }
        "/member/wishlist/add" -> { val m = member(r); val p = produk(r["id_produk"]); if (!m.wish.remove(p.id)) m.wish += p.id; ok(msg = if (p.id in m.wish) "Ditambahkan ke wishlist" else "Dihapus dari wishlist") }
        "/member/wishlist" -> { val m = guest(r); products(r, seed.produk.filter { m != null && it.id in m.wish }, m) }
        "/member/notif" -> { val m = member(r); ok(page(r, notifs.filter { it.id_member == m.id }.reversed())) }
        "/member/notif/read" -> { val m = member(r); (notifs.find { it.id == r["id_notif"] && it.id_member == m.id } ?: fail("Notifikasi tidak ditemukan")).is_read = "1"; ok() }
        else -> if (r.path.startsWith("/api/v1/programs/")) program(r.path.substringAfterLast('/')) else null
    }

    private fun next() = "${++seq}"

    private fun ok(data: Any? = null, msg: String = "Berhasil") = mapOf("code" to 200, "msg" to msg, "data" to data)

    private fun guest(r: Req): Member? = r.token?.takeIf { it.isNotEmpty() }?.let { tokens[it] ?: fail("Sesi berakhir, silakan masuk kembali", 403) }

    private fun member(r: Req) = guest(r) ?: fail("Silakan masuk terlebih dahulu", 403)

    private fun user(u: String) = members.find { u.isNotEmpty() && (it.email.equals(u, true) || hp(u).isNotEmpty() && hp(it.no_hp) == hp(u)) }

    private fun session(m: Member): Any {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = m
        return ok(mapOf("user_id" to m.id, "token" to t), "Selamat datang, ${m.nama}")
    }

    private fun signUp(nama: String, phone: String, email: String, password: String) =
        Member(next(), nama, "0" + hp(phone), email, password).also { it.foto = img("foto-${it.id}"); members += it }

    private fun sendOtp(phone: String, purpose: String): Any {
        val code = "%06d".format(Random.nextInt(1_000_000))
        otps[hp(phone)] = purpose to code
        println("[stand-in] OTP $purpose untuk $phone: $code")
        return ok(msg = "Kode OTP telah dikirim ke WhatsApp $phone")
    }

    private fun checkOtp(phone: String, purpose: String, code: String) {
        if (otps[hp(phone)] != purpose to code) fail("Kode OTP salah")
        otps.remove(hp(phone))
    }

    private fun profile(m: Member) = mapOf("alamat" to m.alamat, "alamat_list" to kec[m.id_alamat], "email" to m.email, "id_alamat" to m.id_alamat, "kodepos" to m.kodepos, "nama" to m.nama, "no_hp" to m.no_hp, "foto" to m.foto, "poin" to "${m.poin}", "saldo" to "${m.saldo}", "status" to m.status, "tgl_lahir" to m.tgl_lahir, "tmpt_lahir" to m.tmpt_lahir)

    private fun area(p: Prov, k: Kota? = null, c: Kec? = null) = listOfNotNull("id_provinsi" to p.id, "provinsi" to p.nama, k?.let { "id_kota" to it.id }, k?.let { "kota" to it.nama }, c?.let { "id_kecamatan" to it.id }, c?.let { "kecamatan" to it.nama }).toMap()

    private fun home(m: Member?, other: Boolean): Map<String, Any?> {
        // a guest has no membership that could expire
        val left = m?.let { ((it.expire - System.currentTimeMillis() + DAY - 1) / DAY).coerceAtLeast(0) } ?: 365
        return mapOf(
            "banner" to seed.banner,
            "ranking" to members.sortedByDescending { it.poin }.take(10).map { mapOf("foto" to it.foto, "id_member" to it.id, "nama" to it.nama, "total_poin" to "${it.poin}") },
            "brand" to if (other) seed.brand.map { strip(it, m) } else seed.brand,
            "version" to seed.home["version"], "link_group" to seed.home["link_group"], "sticky" to seed.home["sticky"], "penjualan" to seed.home["penjualan"],
            "trans_read" to orders.count { it.m == m && it.isread == 0 }, "expire_in" to left, "expire_at" to if (m != null && m.expire > 0) day(m.expire) else "",
            "notif_not_read" to notifs.count { it.id_member == m?.id && it.is_read == "0" })
    }

    private fun strip(b: Brand, m: Member?) = mapOf("id" to b.id, "brand" to b.brand, "logo" to b.logo, "priority" to "${b.priority}", "slug" to b.slug,
        "produk" to seed.produk.filter { it.b == b }.take(4).map { card(it, m) + mapOf("is_produk" to "1", "id_brand" to b.id, "total_terjual" to "${it.terjual}") } +
            mapOf("is_produk" to "0", "id_brand" to b.id, "brand" to b.brand, "logo_brand" to b.logo, "slug_brand" to b.slug))

    private fun produk(id: String) = seed.produk.find { it.id == id || it.slug == id } ?: fail("Produk tidak ditemukan")

    private fun variant(id: String) = seed.produk.firstNotNullOfOrNull { p -> p.warna.firstNotNullOfOrNull { w -> w.ukuran.find { it.id_variant == id }?.let { Triple(p, w, it) } } }

    private fun card(p: Produk, m: Member?) = mapOf("id" to p.id, "nama" to p.nama, "sku" to p.sku, "slug" to p.slug, "foto" to img("produk-${p.slug}"), "brand" to p.b.brand, "logo_brand" to p.b.logo, "slug_brand" to p.b.slug, "min_harga" to "${p.min()}", "max_harga" to "${p.max()}", "priority" to p.b.priority, "stock" to p.stok(), "is_wishlist" to if (m != null && p.id in m.wish) 1 else 0, "status_promo" to p.status(), "variant" to mapOf("type" to 1, "data" to p.warna))

    private fun info(p: Produk) = mapOf("kode" to p.sku, "brand_logo" to p.b.logo, "kategori" to p.kategori, "description" to p.deskripsi.replace("\n", "<br>"), "imgs" to listOf(img("produk-${p.slug}"), img("produk-${p.slug}-2")), "realpic" to listOf(img("real-${p.slug}")), "poin" to "${p.poin}", "cashback_min" to p.sizes().minOf { it.cashback }, "cashback_max" to p.sizes().maxOf { it.cashback })

    private fun products(r: Req, from: List<Produk>, m: Member?): Any {
        val min = r["min_price"].toIntOrNull()
        val max = r["max_price"].toIntOrNull()
        val l = from.filter { p ->
            (p.nama.contains(r["search"], true) || p.sku.contains(r["search"], true)) && (min == null || p.min() >= min) && (max == null || p.min() <= max) &&
                r["brand"].let { it.isEmpty() || it == p.b.slug } && r["kategori"].let { it.isEmpty() || it == p.kategori } &&
                (r["brand_type"] != "1" || p.b.priority == 1) && r["status_promo"].let { it.isEmpty() || it == "${p.status()}" }
        }.let { l ->
            when (r["sort"]) {
                "newest" -> l.sortedByDescending { it.tanggal }
                "best_seller" -> l.sortedByDescending { it.terjual }
                "lowest" -> l.sortedBy { it.min() }
                "higest" -> l.sortedByDescending { it.min() }
                else -> l
            }
        }
        val n = r["limit"].toIntOrNull() ?: 10
        val pg = r["page"].toIntOrNull() ?: 1
        return ok(mapOf("item_count" to l.size, "page_count" to (l.size + n - 1) / n, "page_current" to "$pg", "product" to l.drop((pg - 1) * n).take(n).map { card(it, m) }))
    }

    private fun page(r: Req, rows: List<Any>): Map<String, Any> {
        val s = r["search"]
        val from = r["start_date"]
        val to = r["end_date"]
        val l = rows.map { gson.toJsonTree(it).asJsonObject }.filter { o ->
            val t = (o["tanggal"] ?: o["created_at"])?.asString.orEmpty().take(10)
            (s.isEmpty() || o.entrySet().any { it.value.isJsonPrimitive && it.value.asString.contains(s, true) }) && (from.isEmpty() || t >= from) && (to.isEmpty() || t <= to)
        }
        val n = r["length"].toIntOrNull() ?: 10
        val p = r["page"].toIntOrNull() ?: 1
        return mapOf("data" to l.drop((p - 1) * n).take(n), "length" to n, "num_page" to (l.size + n - 1) / n, "total_data" to l.size)
    }

    private fun brandPage(r: Req): Any {
        val m = guest(r)
        val b = seed.brand.find { it.slug == r["slug"] } ?: fail("Brand tidak ditemukan")
        val l = seed.produk.filter { it.b == b }
        return ok(mapOf("brand" to b, "rating" to b.rating, "terjual" to l.sumOf { it.terjual },
            "batal" to orders.filter { it.status == 0 }.sumOf { o -> o.items.count { i -> l.any { it.id == i["id_produk"] } } },
            "best_seller" to l.sortedByDescending { it.terjual }.take(10).map { card(it, m) }, "newest" to l.sortedByDescending { it.tanggal }.take(10).map { card(it, m) }))
    }

    private fun cari(kode: String): Any {
        val p = seed.produk.find { it.sku == kode }
        return mapOf("error" to if (p == null) 1 else 0, "page" to 1, "totalpage" to 1, "productcount" to "${p?.warna?.size ?: 0}",
            "result" to p?.warna?.map { w -> mapOf("id" to w.id_warna, "warna" to w.nama, "image_url" to img("produk-${p.slug}"), "stok" to w.ukuran.map { mapOf("id" to it.id_variant, "kode" to p.sku, "warna" to w.nama, "ukuran" to it.nama, "stok" to it.stok, "last_updated" to it.diubah) }) }.orEmpty())
    }

    private fun ongkir(k: Kurir, zona: Int, berat: Int) = k.tarif * zona * maxOf(1, (berat + 999) / 1000)

    private fun shipment(r: Req): Any {
        val z = zona[r["id_kecamatan"]] ?: fail("Kecamatan tidak ditemukan")
        val w = r["berat"].toIntOrNull() ?: 0
        val rows = seed.kurir.groupBy { it.booking }.mapValues { (_, l) -> l.map { mapOf("id" to it.id, "service" to it.service, "logo" to img("kurir-${it.id}"), "est" to it.est, "ongkir" to ongkir(it, z, w), "asuransi" to it.asuransi) } }
        return ok(mapOf("kurir_booking" to rows[true].orEmpty(), "kurir_reguler" to rows[false].orEmpty()))
    }

    private fun challenge(c: Challenge): Map<String, Any> {
        val a = t0 + c.mulai * DAY
        val b = t0 + c.selesai * DAY
        val t = System.currentTimeMillis()
        val long = SimpleDateFormat("d MMMM yyyy", Locale("id"))
        return mapOf("id" to c.id, "nama" to c.nama, "slug" to c.slug, "img" to img("challenge-${c.slug}"), "color" to c.color, "description" to c.deskripsi,
            "start_date" to day(a), "end_date" to day(b), "start_date_string" to long.format(Date(a)), "end_date_string" to long.format(Date(b)), "pemenang" to c.pemenang,
            "persen" to when { t < a -> 0; t > b -> 100; else -> ((t - a) * 100 / (b - a)).toInt().coerceIn(1, 99) }, "selisih" to maxOf(0L, (b - t) / DAY))
    }

    private fun podcast() = mapOf("code" to 200, "msg" to "OK", "channel" to seed.podcast.deepCopy().apply {
        add("Image", gson.toJsonTree(mapOf("Href" to img("podcast"))))
        getAsJsonArray("Item").forEachIndexed { i, e ->
            val o = e.asJsonObject
            val ms = o["Duration"].asInt
            val url = "$base/static/episode${i + 1}-$ms.wav"
            o.add("Enclosure", gson.toJsonTree(mapOf("URL" to url, "Type" to "audio/wav", "Length" to "${44 + ms * 8}")))
            o.add("Image", gson.toJsonTree(mapOf("Href" to img("episode${i + 1}"))))
            o.add("Guid", gson.toJsonTree(mapOf("Text" to url)))
        }
    })

    private fun donasi(l: List<Map<String, String>>, page: Int) = mapOf("status" to "success", "data" to mapOf(
        "data" to l.drop((page - 1) * 10).take(10).map { it + ("image_url" to img("donasi-${it["slug"]}")) }, "pagination" to mapOf("last_page" to (l.size + 9) / 10)))

    private fun program(slug: String) = seed.donasi.find { it["slug"] == slug }?.let { mapOf("status" to "success", "data" to mapOf("program" to it + ("image_url" to img("donasi-$slug")))) } ?: mapOf("status" to "error")

    private fun save(r: Req, part: String): String {
        val (name, bytes) = r.files[part] ?: fail("Berkas $part wajib diunggah")
        val key = next() + "-" + name.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[key] = bytes
        return "$base/files/$key"
    }

    private fun proof(r: Req) = r.form + ("bukti" to save(r, r.files.keys.firstOrNull() ?: fail("Bukti transfer wajib diunggah")))

    private fun book(m: Member, ket: String, n: Int, bank: String = "") {
        m.saldo += n
        ledger += Ledger(next(), m.id, bank, ket, now(), "${maxOf(-n, 0)}", "${maxOf(n, 0)}", "${m.saldo}")
    }

    private fun addPoin(m: Member, ket: String, n: Int) {
        m.poin += n
        points += Poin(next(), m.id, ket, now(), "${m.poin}", "${maxOf(n, 0)}", "${maxOf(-n, 0)}")
    }

    private fun label(r: Req): Label {
        val m = member(r)
        return labels.find { it.id == r["id_toko"] && it.id_member == m.id } ?: fail("Pilih label pengirim")
    }

    private fun store(r: Req, id: String): Store {
        val m = member(r)
        return stores.find { it.id == id && it.id_member == m.id } ?: fail("Toko tidak ditemukan")
    }

    private fun order(r: Req, digital: Boolean? = null): Order {
        val m = member(r)
        return orders.find { it.id == r["id_order"] && it.m == m && (digital == null || it.digital == digital) } ?: fail("Order tidak ditemukan")
    }

    private fun move(o: Order, status: Int) {
        o.status = status
        o.isread = 0
        o.history += mapOf("status" to "$status", "tanggal" to now())
    }

    private fun pay(o: Order, bpay: String, rekening: String) {
        val total = o.barang + o.ongkir + o.asuransi + o.admin
        o.deposit = if (bpay == "1") minOf(o.m.saldo, total) else 0
        if (total > o.deposit) {
            o.bank = seed.rekening.find { it.id == rekening } ?: fail("Pilih rekening tujuan transfer")
            o.kodeUnik = Random.nextInt(1, 1000)
        }
        o.transfer = total - o.deposit + o.kodeUnik
        if (o.deposit > 0) book(o.m, "Pembayaran order #${o.id}", -o.deposit)
        orders.add(0, o)
        move(o, if (o.transfer > 0) 1 else 2)
    }

    private fun digital(r: Req, m: Member, area: Map<String, String>): Order {
        val (d, pk) = seed.digital.flatMap { d -> d.paket.map { d to it } }.find { it.second.id == r["id_variant"] } ?: fail("Paket tidak ditemukan")
        val item = mapOf("id_produk" to d.id, "id_variant" to pk.id, "produk" to d.nama, "variant" to pk.nama, "sku" to d.kode, "foto" to img("digital-${d.id}"), "status_od" to "1", "berat" to 0, "harga" to pk.harga, "qty" to 1)
        return Order(next(), m, true, listOf(item), area, r.form).also { it.bulan = pk.bulan }
    }

    private fun checkout(r: Req): Any {
        val m = member(r)
        val label = label(r)
        val area = kec[r["id_kecamatan"]] ?: fail("Pilih kecamatan tujuan")
        val k = seed.kurir.find { it.id == r["id_kurir"] } ?: fail("Pilih kurir")
        val qty = r["qty"].split(",")
        val picks = r["id_variant"].split(",").mapIndexed { i, v -> (variant(v.trim()) ?: fail("Varian tidak ditemukan")) to (qty.getOrNull(i)?.trim()?.toIntOrNull() ?: 1) }
        picks.forEach { (t, n) -> if (t.third.stok < n) fail("Stok ${t.first.nama} ${t.second.nama} ${t.third.nama} tidak cukup") }
        val items = picks.map { (t, n) ->
            val (p, w, u) = t
            mapOf("id_produk" to p.id, "id_variant" to u.id_variant, "produk" to p.nama, "variant" to "${w.nama} / ${u.nama}", "sku" to p.sku, "slug" to p.slug, "warna" to w.nama, "ukuran" to u.nama, "foto" to img("produk-${p.slug}"), "status_od" to "1", "berat" to u.berat * n, "harga" to u.harga_member, "qty" to n, "poin" to p.poin * n)
        }
        val o = Order(next(), m, false, items, area, r.form)
        o.label = label
        o.kurir = k
        o.ongkir = ongkir(k, zona.getValue(r["id_kecamatan"]), o.berat)
        o.asuransi = if (r["asuransi"] == "1") (o.barang * k.asuransi / 100).toInt() else 0
        o.admin = if (r["kado"] == "1") 10000 else 0
        if ("foto_resi" in r.files) o.fotoResi = save(r, "foto_resi")
        pay(o, r["bpay"], r["id_rekening"])
        picks.forEach { (t, n) -> t.third.stok -= n; t.third.diubah = now(); t.first.terjual += n }
        return ok(detail(o), "Order berhasil dibuat")
    }

    private fun detail(o: Order) = mapOf("id_order" to o.id, "status" to "${o.status}", "tanggal_order" to o.tanggal, "tanggal_selesai" to o.selesai, "berat" to o.berat, "foto" to o.fotos.size,
        "toko" to o.label?.let { mapOf("logo" to it.logo, "toko" to it.toko) },
        "kurir" to o.area + mapOf("alamat" to o.alamat, "kodepos" to o.kodepos, "penerima" to o.konsumen, "nama" to o.konsumen, "no_hp" to o.telp, "kurir" to (o.kurir?.service ?: ""), "ongkir" to o.kurir?.let { o.ongkir }, "resi" to o.resi, "foto_resi" to o.fotoResi, "kode_booking" to (o.form["kode_booking"] ?: "")),
        "list_produk" to o.items,
        "pembayaran" to mapOf("id_order" to o.id, "id_rekening" to (o.bank?.id ?: "0"), "bank" to (o.bank?.bank ?: ""), "atas_nama" to (o.bank?.atas_nama ?: ""), "rekening" to (o.bank?.no_rekening ?: ""), "logo" to (o.bank?.img ?: ""), "tanggal" to o.tanggal,
            "asuransi" to o.asuransi, "biaya_admin" to o.admin, "discount" to 0, "kode_unik" to o.kodeUnik, "ongkir" to o.ongkir, "total_barang" to o.barang, "deposit_terpakai" to o.deposit, "total_transfer" to o.transfer))

    private fun row(o: Order) = o.area + mapOf("id_order" to o.id, "tanggal" to o.tanggal, "status" to "${o.status}", "nama_konsumen" to o.konsumen, "alamat" to o.alamat, "total_bpay" to "${o.deposit}", "total_transfer" to "${o.transfer}", "isread" to o.isread, "diskusi_read" to o.diskusiRead,
        "expire" to if (o.status == 1) maxOf(0L, (o.dibuat + DAY - System.currentTimeMillis()) / 1000) else 0L, "foto" to o.items[0]["foto"], "variant" to o.items[0]["variant"], "kode_unik" to "${o.kodeUnik}", "tanggal_selesai" to o.selesai)

    private fun discussion(o: Order): Any {
        o.diskusiRead = 0
        return ok(o.area + mapOf("nama_konsumen" to o.konsumen, "alamat" to o.alamat, "kurir" to (o.kurir?.service ?: ""), "ongkir" to "${o.ongkir}", "qty" to "${o.items.sumOf { it["qty"] as Int }}", "status" to "${o.status}", "total_barang" to "${o.barang}", "foto" to o.items[0]["foto"], "diskusi" to o.diskusi))
    }

    private fun topUp(r: Req): Any {
        val m = member(r)
        val n = r["nilai"].toIntOrNull()?.takeIf { it > 0 } ?: fail("Nominal tidak valid")
        val b = seed.rekening.find { it.id == r["id_rekening"] } ?: fail("Pilih rekening tujuan transfer")
        val k = Random.nextInt(1, 1000)
        val d = Deposit(m, next(), next(), b.id, b.bank, b.atas_nama, b.no_rekening, b.img, now(), "$k", n, "${n + k}", null)
        deposits.add(0, d)
        return ok(mapOf("status" to "1", "pembayaran" to d), "Top up dibuat, silakan transfer")
    }

    private fun withdraw(r: Req): Any {
        val m = member(r)
        checkOtp(m.no_hp, "tarik", r["otp"])
        val n = r["nilai"].toIntOrNull()?.takeIf { it > 0 } ?: fail("Nominal tidak valid", 422)
        val b = banks.find { it.id == r["id_rekening"] && it.id_member == m.id } ?: fail("Rekening tidak ditemukan", 404)
        if (n > m.saldo) fail("Saldo tidak cukup", 402)
        book(m, "Tarik dana ke ${b.bank} ${b.rekening}", -n, b.bank)
        deposits.add(0, Deposit(m, next(), next(), b.id, b.bank, b.nama, b.rekening, b.logo, now(), "0", null, null, "$n"))
        return ok(msg = "Penarikan dana sedang diproses")
    }

    fun otp(phone: String) = synchronized(this) { otps[hp(phone)]?.second }

    fun setStatus(memberId: String, status: String) = synchronized(this) { members.first { it.id == memberId }.status = status }

    fun approveDigital(idOrder: String) = synchronized(this) {
        val o = orders.first { it.id == idOrder && it.digital }
        move(o, 3)
        o.selesai = now()
        o.m.status = "3"
        o.m.expire = maxOf(o.m.expire, System.currentTimeMillis()) + o.bulan * 30 * DAY
    }

    /** Moves a product order on: 3 payment accepted, 4 shipped (with [resi]), 5 done (credits the points), 0 cancelled. */
    fun orderStatus(idOrder: String, status: Int, resi: String = "") = synchronized(this) {
        val o = orders.first { it.id == idOrder && !it.digital }
        move(o, status)
        if (resi.isNotEmpty()) o.resi = resi
        if (status == 5) {
            o.selesai = now()
            addPoin(o.m, "Poin order #${o.id}", o.items.sumOf { it["poin"] as Int })
        }
    }

    fun packingPhoto(idOrder: String) = synchronized(this) {
        val o = orders.first { it.id == idOrder }
        o.fotos += mapOf("foto" to img("packing-${o.id}-${o.fotos.size + 1}"), "tanggal" to now())
    }

    fun approveTopUp(idOrder: String) = synchronized(this) {
        val d = deposits.first { it.id_order == idOrder && it.topup != null }
        d.status = 3
        book(d.m, "Top up saldo #${d.id_order}", d.topup!!, d.bank)
    }

    /** A CS reply in an order's discussion, also sent as the socket `message` to the member's room. */
    fun reply(idOrder: String, text: String, img: String = "") = synchronized(this) {
        val o = orders.first { it.id == idOrder }
        val msg = Msg(now(), "CS Pelnorel", text, img, "1")
        o.diskusi.add(0, msg)
        o.diskusiRead++
        emit(o.m.id, mapOf("id_order" to o.id, "created_at" to msg.created_at, "nama" to msg.cs, "diskusi" to text, "img" to img, "status" to msg.status))
    }

    fun notify(memberId: String, title: String, text: String, category: String = "1") = synchronized(this) {
        notifs += Notif(next(), memberId, category, "", "0", title, text, now())
    }
}
