package com.pelralia.lunarnewpad.bean

fun convertProductionDetailPoToVo(productionDetailPo: ProductionDetailPo): ProductionDetailVo {

    // Every field falls back to an empty string when null, so the resulting view object never
    // holds nulls.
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
