/*
 * A sample app whose data types are the files in a data folder: export copies the requested files
 * into the export folder, and import copies a folder's content back over data.
 */
package com.jalrivia.diop.example

import com.jalrivia.diop.boot.service.BaseDiopService
import com.jalrivia.diop.sdk.DiopDataTypeEntity
import com.jalrivia.diop.sdk.DiopExportDataTypeEntity
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication
import org.springframework.stereotype.Service
import java.io.File

/**
 * Example app on diop-boot; its data is the files of the `data` folder in the working directory.
 */
@SpringBootApplication(scanBasePackages = ["com.jalrivia.diop"])
open class ExampleApplication

fun main(args: Array<String>) {
    runApplication<ExampleApplication>(*args)
}

@Service
class ExampleDiopService : BaseDiopService() {
    private val data = File("data")

    /**
     * listFiles gives null when the folder is missing, so orEmpty turns that into no types;
     * sorting keeps the names in path order.
     */
    override fun getDataTypes() = data.listFiles().orEmpty().sorted().map { DiopDataTypeEntity(it.name, "file ${it.name}") }

    override fun doExport(diopDir: File, appCode: String, dataTypes: List<DiopExportDataTypeEntity>) {
        dataTypes.forEach { File(data, it.name).copyTo(File(diopDir, it.name)) }
    }

    override fun doImport(appCode: String, dir: File) {
        // Files in data that the import folder lacks are kept.
        dir.copyRecursively(data, overwrite = true)
    }
}
