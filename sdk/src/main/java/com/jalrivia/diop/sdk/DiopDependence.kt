/*
 * Holds a minimum and a maximum version as two plain strings.
 */
package com.jalrivia.diop.sdk

data class DiopDependence(
    /**
     * 最小版本
     */
    val min: String = "",

    /**
     * 最大版本
     */
    val max: String = ""
)
