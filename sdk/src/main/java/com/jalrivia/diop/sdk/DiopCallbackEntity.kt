/*
 * Immutable callback result; every field has a default, so it builds without arguments.
 */
package com.jalrivia.diop.sdk

data class DiopCallbackEntity(
        val appCode: String = "",
        val serviceId: String = "",
        val status: Int = 0,
        val message: String = "",
        val dirPath: String = "",
)
