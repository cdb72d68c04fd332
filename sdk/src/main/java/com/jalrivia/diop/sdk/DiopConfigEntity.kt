/*
 * Mutable configuration holder; every field has a default, so it can be built empty and filled in
 * later.
 */
package com.jalrivia.diop.sdk

/**
 * The generated copy() is shallow, so a copy shares the same placeHolders list and dependence map;
 * only register starts non-empty.
 */
data class DiopConfigEntity(
        var appCode: String = "",
        var serviceId: String = "",
        var serviceDir: String = "",
        var host: String = "",
        var registerHost: String = "",
        var register: String = "/api/rc-application/diop/type/register",
        var dataTypesUrl: String = "",
        var exportUrl: String = "",
        var importUrl: String = "",
        var version: String = "",
        var maxVersion: String = "",
        var minVersion: String = "",
        var placeHolders: MutableList<DiopHolderEntity> = mutableListOf(),
        var dependence: MutableMap<String, DiopDependence> = mutableMapOf()
)
