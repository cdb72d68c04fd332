/*
 * Exposes three HTTP endpoints under /api/app/diop that pass export, import and data-type requests
 * to an injected BaseDiopService. The import and export endpoints return a bare ok once the
 * service call returns.
 */
package com.jalrivia.diop.boot.controller

import com.jalrivia.diop.boot.service.BaseDiopService
import com.jalrivia.diop.sdk.DiopDataTypesEntity
import com.jalrivia.diop.sdk.DiopExportEntity
import com.jalrivia.diop.sdk.DiopImportEntity
import com.jalrivia.diop.sdk.RespEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestHeader
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/app/diop")
class DiopController {

    /**
     * Spring injects this after construction, so it is never read before a request arrives; it
     * needs a BaseDiopService bean in the context.
     */
    @Autowired
    lateinit var diop: BaseDiopService

    @RequestMapping("/export")
    fun exportData(@RequestBody diopExportEntity: DiopExportEntity, @RequestHeader token: String?): RespEntity<*> {
        // A null token is passed on as an empty string because the service only takes a non-null
        // String.
        diop.exportData(diopExportEntity, token ?: "")
        // Ok is returned only when the call returns normally; an exception from the service
        // propagates instead.
        return RespEntity.ok()
    }

    @RequestMapping("/import")
    fun importData(@RequestBody diopImportEntity: DiopImportEntity, @RequestHeader token: String?): RespEntity<*> {
        diop.importData(diopImportEntity, token ?: "")
        return RespEntity.ok()
    }

    @RequestMapping("/datatypes")
    fun datatypes(): RespEntity<DiopDataTypesEntity> {
        // The response uses code 0 and message "ok" around the service's data-type description.
        return RespEntity(0, "ok", diop.dataTypes())
    }
}
