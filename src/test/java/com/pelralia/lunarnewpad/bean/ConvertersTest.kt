/*
 * Checks the bean converters: how a task's flow and communication strings become labels and type
 * codes, and how missing fields in record, detail, login and update beans become empty strings,
 * zeros or false.
 */
package com.pelralia.lunarnewpad.bean

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConvertersTest {

    @Test
    fun taskMapping() {
        val app = RuntimeEnvironment.getApplication()
        // Builds a task on line L1 with 3 done of 10 and one manual item, changing only the flow,
        // communication and band rate.
        fun vo(flow: String?, comm: String?, band: Int?) = convertTaskGetPoToVo(
            TaskGetPo(BelongToPadFlowPo(flow, "L1", 3), comm, 10, arrayListOf(ManualItemPo("m")), band), app)
        // DTU_CHECK gives label DTU检测 and confirm type 0, WIFI gives communication type 0, and the
        // manual item's result comes out true.
        val dtu = vo("DTU_CHECK", "WIFI", 115200)
        assertEquals(listOf("DTU检测", 0, 0, 115200, true, "L1", 3, 10),
            listOf(dtu.taskType, dtu.confirmType, dtu.communicationType, dtu.bandRate, dtu.manualItem[0].result,
                dtu.productionLineName, dtu.completeQuantity, dtu.quantity))
        // CUSTOM and 4G both map to 1, and a null band rate becomes -1.
        val custom = vo("CUSTOM", "4G", null)
        assertEquals(listOf("自定义检测", 1, 1, -1), listOf(custom.taskType, custom.confirmType, custom.communicationType, custom.bandRate))
        // A task with all defaults falls through to type 2 for both, an empty line name and zero
        // counts.
        val other = convertTaskGetPoToVo(TaskGetPo(), app)
        assertEquals(listOf("整机检测", 2, 2, "", 0, 0),
            listOf(other.taskType, other.confirmType, other.communicationType, other.productionLineName, other.completeQuantity, other.quantity))
    }

    @Test
    fun recordAndNullDefaults() {
        // Only TEST_SUCCESS gives true; TEST_FAIL and null both give false.
        val items = listOf("TEST_SUCCESS", "TEST_FAIL", null).map { ProductionRecordItemPo(checkStatus = it) }
        val vos = convertProductionRecordPoToVo(ProductionRecordPo(ArrayList(items)))
        assertEquals(listOf(true, false, false), vos.map { it.checkStatus })
        assertEquals("", vos[0].deviceMac + vos[0].checkStartTime + vos[0].checkFinishTime)
        val d = convertProductionDetailPoToVo(ProductionDetailPo())
        assertEquals("", with(d) { brandId + number + flowName + failureCount + failureRate + finishNumber +
            productionNumber + productLineCode + code })
        assertEquals("", convertLogin(LoginPo("t")).userName)
        val u = convertUpdatePoToVo(UpdatePo())
        assertEquals(0 to "", u.versionCode to u.url)
    }
}
