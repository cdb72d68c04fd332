package com.jalrivia.diop.sdk.impl

import java.io.File

/**
 * 通知SDK从一个目录将该应用的数据全部导入。
 */
interface DiopImport {
    /**
     * 导入数据存放的目录是 dir，key为 appCode
     */
    @Throws(Exception::class)
    fun doImport(appCode: String, dir: File)
}
