/*
 * Groups a service ID, three URLs and a mutable list of bare placeholder name strings; every field
 * defaults to empty.
 */
package com.jalrivia.diop.sdk

data class DiopRegisterEntity(
    val serviceId: String = "",
    val importUrl: String = "",
    val exportUrl: String = "",
    val dataTypesUrl: String = "",
    val placeHolders: MutableList<String> = mutableListOf()
)
