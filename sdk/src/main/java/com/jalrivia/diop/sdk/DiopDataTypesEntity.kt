package com.jalrivia.diop.sdk

/**
 * 应用接收数据类型
 */
data class DiopDataTypesEntity(
    /**
     * 应用编码
     */
    val appCode: String = "",

    /**
     * 数据类型
     */
    val dataTypes: List<DiopDataTypeEntity> = emptyList()
)
