/*
 * Bundles an app code, a callback URL and a mutable list of export data types, each defaulting to
 * empty.
 */
package com.jalrivia.diop.sdk

data class DiopExportEntity(
    val appCode: String = "",
    val callbackUrl: String = "",
    val dataTypes: MutableList<DiopExportDataTypeEntity> = mutableListOf()
)
