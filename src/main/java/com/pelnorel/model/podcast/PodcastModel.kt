/*
 * Describes the JSON shape of a podcast feed response for Gson: a status code and message wrap one
 * Channel, which holds show-level metadata and a list of episode Items, each with its own
 * enclosure, guid and image. Each JSON key is capitalized and mapped to a camelCase property
 * through @SerializedName, so a property can be renamed freely, but changing an annotation string
 * stops that field from being read. Every property is nullable, so a key missing from the payload
 * arrives as null and callers must check each level.
 */
package com.pelnorel.model.podcast

import com.google.gson.annotations.SerializedName

/**
 * The 200 and "sukses" defaults only apply when the object is built in Kotlin. There is no no-arg
 * constructor, so Gson fills fields without running this constructor, and a response lacking code
 * or msg yields null.
 */
data class PodcastModel(
    @SerializedName("code")
    val code: Int? = 200,
    @SerializedName("msg")
    val msg: String? = "sukses",
    @SerializedName("channel")
    val channel: Channel?
) {
    /**
     * Values such as explicit and lastBuildDate stay raw strings with no boolean or date parsing
     * here. The item list is null when its key is absent and empty for an empty JSON array.
     */
    data class Channel(
        @SerializedName("Author")
        val author: String?,
        @SerializedName("Category")
        val category: Category?,
        @SerializedName("Copyright")
        val copyright: String?,
        @SerializedName("Description")
        val description: String?,
        @SerializedName("Explicit")
        val explicit: String?,
        @SerializedName("Generator")
        val generator: String?,
        @SerializedName("Image")
        val image: Image?,
        @SerializedName("Item")
        val item: ArrayList<Item>?,
        @SerializedName("Language")
        val language: String?,
        @SerializedName("LastBuildDate")
        val lastBuildDate: String?,
        @SerializedName("Link")
        val link: Link?,
        @SerializedName("Owner")
        val owner: Owner?,
        @SerializedName("Summary")
        val summary: String?,
        @SerializedName("Text")
        val text: String?,
        @SerializedName("Title")
        val title: String?,
        @SerializedName("Type")
        val type: String?
    ) {
        /**
         * Nesting stops at Category_2, so a further Category object inside it in the JSON is not
         * read.
         */
        data class Category(
            @SerializedName("AttrText")
            val attrText: String?,
            @SerializedName("Category")
            val category: Category_2?,
            @SerializedName("Text")
            val text: String?
        ) {
            data class Category_2(
                @SerializedName("AttrText")
                val attrText: String?,
                @SerializedName("Text")
                val text: String?
            ) {
                /**
                 * Replaces the generated toString so this level prints under the label Category.
                 * For example, attrText "Arts" with text null gives Category(attrText=Arts,
                 * text=null).
                 */
                override fun toString(): String {
                    return "Category(attrText=$attrText, text=$text)"
                }
            }
        }

        /**
         * Channel artwork. Unlike the episode-level Image, it also carries link, title and uRL.
         */
        data class Image(
            @SerializedName("Href")
            val href: String?,
            @SerializedName("Link")
            val link: String?,
            @SerializedName("Text")
            val text: String?,
            @SerializedName("Title")
            val title: String?,
            @SerializedName("URL")
            val uRL: String?
        )

        /**
         * Inside Item, the unqualified Image type resolves to the nested Item.Image rather than
         * Channel.Image, so an episode image keeps only href and text.
         */
        data class Item(
            @SerializedName("Creator")
            val creator: String?,
            @SerializedName("Description")
            val description: String?,
            @SerializedName("Duration")
            val duration: String?,
            @SerializedName("Enclosure")
            val enclosure: Enclosure?,
            @SerializedName("Episode")
            val episode: String?,
            @SerializedName("EpisodeType")
            val episodeType: String?,
            @SerializedName("Explicit")
            val explicit: String?,
            @SerializedName("Guid")
            val guid: Guid?,
            @SerializedName("Image")
            val image: Image?,
            @SerializedName("Link")
            val link: String?,
            @SerializedName("PubDate")
            val pubDate: String?,
            @SerializedName("Summary")
            val summary: String?,
            @SerializedName("Text")
            val text: String?,
            @SerializedName("Title")
            val title: String?
        ) {
            /**
             * Length is kept as a String, so callers must convert it before any size arithmetic.
             */
            data class Enclosure(
                @SerializedName("Length")
                val length: String?,
                @SerializedName("Text")
                val text: String?,
                @SerializedName("Type")
                val type: String?,
                @SerializedName("URL")
                val uRL: String?
            )

            /**
             * isPermaLink is a raw string, not a Boolean.
             */
            data class Guid(
                @SerializedName("IsPermaLink")
                val isPermaLink: String?,
                @SerializedName("Text")
                val text: String?
            )

            data class Image(
                @SerializedName("Href")
                val href: String?,
                @SerializedName("Text")
                val text: String?
            )
        }

        data class Link(
            @SerializedName("Href")
            val href: String?,
            @SerializedName("Rel")
            val rel: String?,
            @SerializedName("Text")
            val text: String?,
            @SerializedName("Type")
            val type: String?
        )

        data class Owner(
            @SerializedName("Email")
            val email: String?,
            @SerializedName("Name")
            val name: String?,
            @SerializedName("Text")
            val text: String?
        )
    }
}
