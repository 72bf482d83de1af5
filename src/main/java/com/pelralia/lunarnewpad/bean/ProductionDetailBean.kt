/*
 * Converts a work-order detail response, whose fields may each be null, into ProductionDetailVo
 * with every field non-null. Each of the nine fields passes straight through, with null replaced
 * by an empty string. Counts and rates such as failureCount and failureRate therefore stay as
 * text.
 */
package com.pelralia.lunarnewpad.bean

fun convertProductionDetailPoToVo(productionDetailPo: ProductionDetailPo): ProductionDetailVo {

    // The arguments are positional and all of them are Strings. Reordering the properties in
    // either class would swap values without any compile error.
    return ProductionDetailVo(
        productionDetailPo.brandId ?: "",
        productionDetailPo.number ?: "",
        productionDetailPo.flowName ?: "",
        productionDetailPo.failureCount ?: "",
        productionDetailPo.failureRate ?: "",
        productionDetailPo.finishNumber ?: "",
        productionDetailPo.productionNumber ?: "",
        productionDetailPo.productLineCode ?: "",
        productionDetailPo.code ?: ""
    )


}

/**
 * 工单详情
 */
class ProductionDetailPo(
    val brandId: String? = null,
    val number: String? = null,
    val flowName: String? = null,
    val failureCount: String? = null,
    val failureRate: String? = null,
    val finishNumber: String? = null,
    val productionNumber: String? = null,
    val productLineCode: String? = null,
    val code: String? = null
)

class ProductionDetailVo(
    val brandId: String,
    val number: String,
    val flowName: String,
    val failureCount: String,
    val failureRate: String,
    val finishNumber: String,
    val productionNumber: String,
    val productLineCode: String,
    val code: String
)
