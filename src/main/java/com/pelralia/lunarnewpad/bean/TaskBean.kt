package com.pelralia.lunarnewpad.bean

import android.app.Application
import com.pelralia.lunarnewpad.R

fun convertTaskGetPoToVo(taskGetPo: TaskGetPo, application: Application): TaskGetVo {
    val taskType =
        when (taskGetPo.belongToPadFlow.flowType) {
            "DTU_CHECK" -> application.getString(R.string.dtu_check)
            "CUSTOM" -> application.getString(R.string.custom_check)
            else -> application.getString(R.string.machine_check)
        }

    // Uses the same flowType branches as taskType; any unlisted flow type, including null, gets 2.
    val confirmType =
        when (taskGetPo.belongToPadFlow.flowType) {
            "DTU_CHECK" -> 0
            "CUSTOM" -> 1
            else -> 2
        }

    // Any name other than "WIFI" or "4G" maps to 2.
    val communicationType =
        when (taskGetPo.communicationName) {
            "WIFI" -> 0
            "4G" -> 1
            else -> 2
        }

    // Sets result to true on the items of taskGetPo's own list, which the returned object shares.
    for (manualItemPo in taskGetPo.manualItem) {
        manualItemPo.result = true
    }

    return TaskGetVo(
        taskType = taskType,
        productionLineName = taskGetPo.belongToPadFlow.name ?: "",
        completeQuantity = taskGetPo.belongToPadFlow.finishNumber ?: 0,
        quantity = taskGetPo.productionNumber ?: 0,
        confirmType = confirmType,
        masterMac = taskGetPo.belongToPadFlow.bindMac,
        manualItem = taskGetPo.manualItem,
        communicationType = communicationType,
        bandRate = taskGetPo.bandRate ?: -1
    )
}
