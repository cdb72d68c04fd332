package com.jalrivia.diop.sdk.impl

import com.jalrivia.diop.sdk.DiopExportDataTypeEntity
import java.io.File

/**
 * 通知SDK将该应用的数据全部导出到一个目录上。
 */
interface DiopExport {
    /**
     * 导出目录为diopDir, key为 appCode, 导出数据类型为 dataTypes
     */
    @Throws(Exception::class)
    fun doExport(diopDir: File, appCode: String, dataTypes: List<DiopExportDataTypeEntity>)
}
