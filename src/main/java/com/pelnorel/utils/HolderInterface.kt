/*
 * Holders bind one item of T and are told whether to show a date.
 */
package com.pelnorel.utils

interface HolderInterface<T> {
    fun bind(res: T)
    fun showDate(show: Boolean)
}
