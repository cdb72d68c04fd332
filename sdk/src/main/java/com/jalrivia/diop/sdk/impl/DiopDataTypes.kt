/*
 * Declares one method that returns the data types the SDK supports, as DiopDataTypeEntity values.
 */
package com.jalrivia.diop.sdk.impl

import com.jalrivia.diop.sdk.DiopDataTypeEntity

interface DiopDataTypes {
    /**
     * 获取SDK支持的所有的数据类型
     *
     * @return refer [DiopDataTypeEntity]
     */
    fun getDataTypes(): List<DiopDataTypeEntity>
}
