/*
 * Pairs an application code with its callback address, both held as strings.
 */
package com.jalrivia.diop.sdk

data class DiopExportAppEntity(
    /**
     * 应用CODE
     */
    val code: String = "",

    /**
     * 应用回调地址
     */
    val callbackUrl: String = ""
)
