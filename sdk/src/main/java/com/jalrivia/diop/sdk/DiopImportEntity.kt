/*
 * Bundles an app code, a directory path and a callback URL with a mutable list of name-value
 * holders, all empty by default.
 */
package com.jalrivia.diop.sdk

data class DiopImportEntity(
    val appCode: String = "",
    val dirPath: String = "",
    val callbackUrl: String = "",
    val placeHolders: MutableList<DiopHolderEntity> = mutableListOf()
)
