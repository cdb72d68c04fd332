package com.jalrivia.diop.sdk

/**
 * 应用接收数据类型
 */
data class DiopExportDataTypeEntity(
    /**
     * 码值
     */
    val name: String = "",

    /**
     * 名字
     */
    val desc: String = "",

    /**
     * 是否是动态扩展字段
     */
    val isDynamic: Boolean = false,

    /**
     * 服务编码
     */
    val serviceId: String = "",

    /**
     * 子服务编码
     */
    val subServiceId: String = "",

    /**
     * 外部数据类型编码
     */
    val externalData: String = "",

    /**
     * 扩展信息，规则和最外层结构一致
     */
    val extra: MutableList<DiopExportDataTypeEntity> = mutableListOf()
)
