/*
 * Builds a member-zone menu in which each row either opens an external link, starts the academy
 * screen, loads a page inside WebActivity or shows a "coming soon" toast. BaseActivity supplies
 * the layout through setLayoutResource and the stored preference, and onViewReady wires up every
 * row.
 */
package com.pelnorel.ui.memberzone

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.Toast
import com.pelnorel.R
import com.pelnorel.ui.academy.AcademyActivity
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.web.WebActivity
import org.jetbrains.anko.startActivity

class MemberZoneActivity : BaseActivity() {

    override fun setLayoutResource(): Int {
        return R.layout.activity_member_zone
    }

    override fun onViewReady() {
        initButton()
    }

    private fun initButton() {
        (findViewById(R.id.ll_whatsapp) as LinearLayout).setOnClickListener {
            // A null or empty link is treated as not logged in, so only a toast is shown.
            if (preference.whatsappLink == null || preference.whatsappLink == "") {
                Toast.makeText(this, "Silahkan login untuk melanjutkan.", Toast.LENGTH_SHORT).show()
            } else {
                // The system picks the app that handles the parsed link; if nothing can handle it,
                // startActivity throws ActivityNotFoundException.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(preference.whatsappLink))
                startActivity(intent)
            }
        }
        (findViewById(R.id.ll_pelnorel_academy) as LinearLayout).setOnClickListener {
            // Anko builds an explicit intent with no extras.
            startActivity<AcademyActivity>()
        }
        (findViewById(R.id.ll_facebook) as LinearLayout).setOnClickListener {
            // The title comes from string resources and is sent with the address under the "title"
            // and "url" keys, which must match what WebActivity reads.
            startActivity(
                Intent(this, WebActivity::class.java).putExtra("title", resources.getString(R.string.facebook_group)).putExtra("url", "https://www.facebook.com/groups/100000000000000/"))
        }
        (findViewById(R.id.ll_product_knowledge) as LinearLayout).setOnClickListener {
            startActivity(
                Intent(this, WebActivity::class.java).putExtra("title", resources.getString(R.string.product_knowledge)).putExtra("url", "https://kb.shop.example/"))
        }
        (findViewById(R.id.ll_jualan_whatsapp) as LinearLayout).setOnClickListener {
            // This row, like the offline, marketplace, Instagram and website rows, has no target
            // yet and only shows a toast.
            Toast.makeText(this, "Materi akan segera hadir", Toast.LENGTH_SHORT).show()
        }
        (findViewById(R.id.ll_jualan_offline) as LinearLayout).setOnClickListener {
            Toast.makeText(this, "Materi akan segera hadir", Toast.LENGTH_SHORT).show()
        }
        (findViewById(R.id.ll_jualan_marketplace) as LinearLayout).setOnClickListener {
            Toast.makeText(this, "Materi akan segera hadir", Toast.LENGTH_SHORT).show()
        }
        (findViewById(R.id.ll_jualan_instagram) as LinearLayout).setOnClickListener {
            Toast.makeText(this, "Materi akan segera hadir", Toast.LENGTH_SHORT).show()
        }
        (findViewById(R.id.ll_jualan_facebook) as LinearLayout).setOnClickListener {
            // Uses the same "title" and "url" extras as the other web rows, with its title from
            // its own string resource.
            startActivity(
                Intent(this, WebActivity::class.java).putExtra("title", resources.getString(R.string.facebook_sell)).putExtra("url", "https://kb.shop.example/cara-jualan-instagram.html"))
        }
        (findViewById(R.id.ll_jualan_website) as LinearLayout).setOnClickListener {
            Toast.makeText(this, "Materi akan segera hadir", Toast.LENGTH_SHORT).show()
        }
    }
}
