/*
 * Validates and completes the YAML service configuration when it is constructed, then optionally
 * registers. A concrete subclass supplies the DiopDataTypes, DiopExport and DiopImport behaviour,
 * and the three public methods hand this object to DiopService. Construction fails with
 * DiopException if appCode, serviceId or host is empty.
 */
package com.jalrivia.diop.boot.service

import com.jalrivia.diop.sdk.DiopDataTypesEntity
import com.jalrivia.diop.sdk.DiopExportEntity
import com.jalrivia.diop.sdk.DiopImportEntity
import com.jalrivia.diop.sdk.DiopService
import com.jalrivia.diop.sdk.exception.DiopException
import com.jalrivia.diop.sdk.impl.DiopDataTypes
import com.jalrivia.diop.sdk.impl.DiopExport
import com.jalrivia.diop.sdk.impl.DiopImport
import java.io.InputStream

abstract class BaseDiopService(inputStream: InputStream? = null):
    DiopDataTypes, DiopExport, DiopImport {

    init {
        var isCanRegister = false
        // The loaded entity is changed in place below, which fills in defaults and derived URLs.
        val entity = DiopService.loadYamlConfig(inputStream)

        if (entity.appCode == "") {
            throw DiopException("App Code must not null")
        }

        if (entity.serviceId == "") {
            throw DiopException("Service Id must not null")
        }

        if (entity.host == "") {
            throw DiopException("Host must not null")
        }

        if (entity.serviceDir == "") {
            // For example, serviceId "orders" and appCode "shop" give
            // /home/orders/data/diop/shop/orders.
            entity.serviceDir = "/home/${entity.serviceId}/data/diop/${entity.appCode}/${entity.serviceId}"
        }

        // These paths match DiopController's mappings, so a host value H gives
        // H/api/app/diop/datatypes, H/api/app/diop/import and H/api/app/diop/export.
        entity.dataTypesUrl = "${entity.host}/api/app/diop/datatypes"
        entity.importUrl = "${entity.host}/api/app/diop/import"
        entity.exportUrl = "${entity.host}/api/app/diop/export"
        // Registration is attempted only when registerHost is set.
        if (entity.registerHost != "") {
            isCanRegister = true
        }

        if (entity.version == "") {
            entity.version = "1.0.0"
        }

        // An empty maxVersion or minVersion becomes the wildcard "*".
        if (entity.maxVersion == "") {
            entity.maxVersion = "*"
        }

        if (entity.minVersion == "") {
            entity.minVersion = "*"
        }

        // A DiopException from registration propagates and aborts construction.
        try {
            if (isCanRegister) {
                DiopService.registerDiop()
            }
        } catch (e: DiopException) {
            if (isCanRegister) {
                throw e
            }
        }
    }

    fun exportData(diopExportEntity: DiopExportEntity, token: String) {
        // This object is passed as the implementation that DiopService drives.
        DiopService.exportDiop(diopExportEntity, token, this)
    }

    fun importData(diopImportEntity: DiopImportEntity, token: String) {
        DiopService.importDiop(diopImportEntity, token, this)
    }

    fun dataTypes(): DiopDataTypesEntity {
        return DiopService.dataTypesDiop(this)
    }
}
