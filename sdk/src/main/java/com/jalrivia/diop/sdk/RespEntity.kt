/*
 * Wraps a result as an integer code, a message string and optional data of type T.
 */
package com.jalrivia.diop.sdk

data class RespEntity<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
) {
    companion object {
        /**
         * Returns only defaults, typed as Any?: code 0, an empty message and null data.
         */
        fun ok() = RespEntity<Any?>()
    }
}
