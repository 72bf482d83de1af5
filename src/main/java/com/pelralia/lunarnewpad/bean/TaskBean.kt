/*
 * Builds the pad's task view from the task response. Flow and communication codes become a
 * localized task name and numeric type codes, and missing numbers get defaults. The Application is
 * used only to read string resources. The incoming manualItem list is changed in place and the
 * same list object goes into TaskGetVo, so the caller and the Vo share it.
 */
package com.pelralia.lunarnewpad.bean

import android.app.Application
import com.pelralia.lunarnewpad.R

fun convertTaskGetPoToVo(taskGetPo: TaskGetPo, application: Application): TaskGetVo {
    // Any flowType other than DTU_CHECK or CUSTOM, including null, is shown as a machine check.
    val taskType =
        when (taskGetPo.belongToPadFlow.flowType) {
            "DTU_CHECK" -> application.getString(R.string.dtu_check)
            "CUSTOM" -> application.getString(R.string.custom_check)
            else -> application.getString(R.string.machine_check)
        }

    // Uses the same branches as taskType: DTU_CHECK gives 0, CUSTOM gives 1, anything else gives
    // 2.
    val confirmType =
        when (taskGetPo.belongToPadFlow.flowType) {
            "DTU_CHECK" -> 0
            "CUSTOM" -> 1
            else -> 2
        }

    // WIFI gives 0 and 4G gives 1; any other or null name gives 2.
    val communicationType =
        when (taskGetPo.communicationName) {
            "WIFI" -> 0
            "4G" -> 1
            else -> 2
        }

    // Every manual item starts as passed, overwriting whatever result the response held.
    for (manualItemPo in taskGetPo.manualItem) {
        manualItemPo.result = true
    }

    // Missing counts default to 0 and a missing bandRate to -1, while masterMac stays nullable.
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

/**
 * 平板的任务
 */
class TaskGetPo(
    val belongToPadFlow: BelongToPadFlowPo = BelongToPadFlowPo(),
    val communicationName: String? = null,
    val productionNumber: Int? = null,
    val manualItem: ArrayList<ManualItemPo> = arrayListOf(),
    val bandRate: Int? = null
)

/**
 * 任务所属流程：flowType 为流程类型，name 为产线名称，finishNumber 为已完成数量
 */
class BelongToPadFlowPo(
    val flowType: String? = null,
    val name: String? = null,
    val finishNumber: Int? = null,
    val bindMac: String? = null
)

class ManualItemPo(val name: String? = null, var result: Boolean = false)

class TaskGetVo(
    val taskType: String,
    val productionLineName: String,
    val completeQuantity: Int,
    val quantity: Int,
    val confirmType: Int,
    val masterMac: String?,
    val manualItem: ArrayList<ManualItemPo>,
    val communicationType: Int,
    val bandRate: Int
)
