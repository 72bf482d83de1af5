/*
 * Wraps server calls in suspend functions that unwrap each response envelope. A null code throws a
 * plain Throwable, a code of 1 counts as success, and any other code throws ApiException carrying
 * that code and the server's error message. Fetch calls send the pad code from getPadCode() and
 * return the data payload. Submit calls forward the caller's parameter object and return nothing
 * on success. The methods keep no state of their own besides the injected service, so they can be
 * called in any order.
 */
package com.pelralia.lunarnewpad.buz

import android.app.Application
import com.pelralia.lunarnewpad.app.getPadCode
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.FireWarePo
import com.pelralia.lunarnewpad.bean.ManualParams
import com.pelralia.lunarnewpad.bean.PdfInfoPo
import com.pelralia.lunarnewpad.bean.ProductionDetailPo
import com.pelralia.lunarnewpad.bean.ProductionRecordPo
import com.pelralia.lunarnewpad.bean.ScanResult
import com.pelralia.lunarnewpad.bean.ScanSn
import com.pelralia.lunarnewpad.bean.TaskGetPo
import com.pelralia.lunarnewpad.http.ApiService
import com.cj.base.base.CBaseBuz
import com.cj.base.http.ApiException
import javax.inject.Inject

class DeviceBuz @Inject constructor() : CBaseBuz() {

    /**
     * Set by field injection; calling any method before injection throws
     * UninitializedPropertyAccessException from lateinit.
     */
    @Inject lateinit var apiService: ApiService

    @Inject lateinit var application: Application

    /**
     * 获取工单
     */
    suspend fun getProductionDetail(): ProductionDetailPo {
        val apiResp = apiService.getProductionDetail(getPadCode())
        // A missing code is a failure even when data is present, so callers must handle a
        // non-ApiException Throwable as well.
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            // Only code 1 reaches here, and data is returned without any further check.
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 获取任务
     */
    suspend fun getTask(): TaskGetPo {
        val apiResp = apiService.getTask(getPadCode())
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 查询pad任务历史
     */
    suspend fun getProductionRecord(index: Int, size: Int = 20): ProductionRecordPo {
        // Index and size are forwarded unchanged, so getProductionRecord(3) requests index 3 with
        // size 20.
        val apiResp = apiService.getTestResultHistory(getPadCode(), index, size)
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 提交扫码
     */
    suspend fun identifyScanCode(scanSn: ScanSn): ScanResult {
        val apiResp = apiService.scanSn(scanSn)
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 手动提交
     */
    suspend fun manualSubmit(manualParams: ManualParams) {
        val apiResp = apiService.manualResult(manualParams)
        val code = apiResp.code ?: throw Throwable("no data")
        // Success needs no payload, so only a code other than 1 is acted on.
        if (1 != code) {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 获取pdf链接
     */
    suspend fun getPdfInfo(): PdfInfoPo {
        val apiResp = apiService.getPdfInfo(getPadCode())
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 获取固件下载地址
     */
    suspend fun getFirewareUrl(): FireWarePo {
        val apiResp = apiService.padFirewareDownloadUrl(getPadCode())
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 == code) {
            return apiResp.data
        } else {
            throw ApiException(code, apiResp.errorMsg)
        }
    }

    /**
     * 提交结果上传
     */
    suspend fun reportDtuResult(dtuResultUpParam: DtuResultUpParam) {
        val apiResp = apiService.dtuResultUp(dtuResultUpParam)
        val code = apiResp.code ?: throw Throwable("no data")
        if (1 != code) {
            // Unlike the other methods, a null errorMsg is replaced by a fixed fallback message,
            // so this ApiException always carries text.
            throw ApiException(code, apiResp.errorMsg ?: "服务端未返回错误信息")
        }
    }
}
