/*
 * Pairs a name string with a value string, both empty by default.
 */
package com.jalrivia.diop.sdk

data class DiopHolderEntity(
    val name: String = "",
    val value: String = ""
)
