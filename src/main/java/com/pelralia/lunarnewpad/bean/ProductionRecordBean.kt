/*
 * Turns one page of inspection history into a list of display records.
 * convertProductionRecordPoToVo walks data in its original order. It fills null times and MACs
 * with empty strings and reduces the status text to a flag.
 */
package com.pelralia.lunarnewpad.bean

fun convertProductionRecordPoToVo(produceRecordPo: ProductionRecordPo): ArrayList<ProductionRecordVo> {

    // An empty data list gives an empty result, not null.
    val arrayList = arrayListOf<ProductionRecordVo>()
    produceRecordPo.data.forEach {
        // checkStatus is true only for the exact text TEST_SUCCESS. A null status, or any other
        // value, gives false.
        val productionRecordVo = ProductionRecordVo(
            checkFinishTime = it.checkFinishTime ?: "",
            checkStartTime = it.checkStartTime ?: "",
            checkStatus = it.checkStatus == "TEST_SUCCESS",
            deviceMac = it.deviceMac ?: ""
        )

        arrayList.add(productionRecordVo)
    }

    return arrayList
}

/**
 * 检测历史的一页
 */
class ProductionRecordPo(val data: ArrayList<ProductionRecordItemPo> = arrayListOf())

class ProductionRecordItemPo(
    val checkFinishTime: String? = null,
    val checkStartTime: String? = null,
    val checkStatus: String? = null,
    val deviceMac: String? = null
)

class ProductionRecordVo(
    val checkFinishTime: String,
    val checkStartTime: String,
    val checkStatus: Boolean,
    val deviceMac: String
)
