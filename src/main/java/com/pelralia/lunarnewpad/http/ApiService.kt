package com.pelralia.lunarnewpad.http

import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.FireWarePo
import com.pelralia.lunarnewpad.bean.LoginPo
import com.pelralia.lunarnewpad.bean.ManualParams
import com.pelralia.lunarnewpad.bean.PdfInfoPo
import com.pelralia.lunarnewpad.bean.ProductionDetailPo
import com.pelralia.lunarnewpad.bean.ProductionRecordPo
import com.pelralia.lunarnewpad.bean.ScanResult
import com.pelralia.lunarnewpad.bean.ScanSn
import com.pelralia.lunarnewpad.bean.TaskGetPo
import com.cj.base.http.BaseResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 产线后台接口。登录后的 token 由 OkHttp 拦截器放在请求头 "token" 中。
 */
interface ApiService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("pad/login")
    suspend fun loginPad(
        @Field("username") username: String?,
        @Field("pwd") pwd: String?,
        @Field("padCode") padCode: String
    ): BaseResponse<LoginPo>

    /**
     * 修改密码（当前登录用户）
     */
    @FormUrlEncoded
    @POST("pad/editPassword")
    suspend fun editPassword(@Field("newPwd") newPwd: String?): BaseResponse<Any>

    /**
     * 获取任务
     */
    @GET("pad/task")
    suspend fun getTask(@Query("padCode") padCode: String): BaseResponse<TaskGetPo>

    /**
     * 获取工单
     */
    @GET("pad/productionDetail")
    suspend fun getProductionDetail(@Query("padCode") padCode: String): BaseResponse<ProductionDetailPo>

    /**
     * 查询pad任务历史，index 从 1 开始
     */
    @GET("pad/testResultHistory")
    suspend fun getTestResultHistory(
        @Query("padCode") padCode: String,
        @Query("index") index: Int,
        @Query("size") size: Int
    ): BaseResponse<ProductionRecordPo>

    /**
     * 提交扫码
     */
    @POST("pad/scanSn")
    suspend fun scanSn(@Body scanSn: ScanSn): BaseResponse<ScanResult>

    /**
     * 手动提交
     */
    @POST("pad/manualResult")
    suspend fun manualResult(@Body manualParams: ManualParams): BaseResponse<Any>

    /**
     * 获取pdf链接
     */
    @GET("pad/pdfInfo")
    suspend fun getPdfInfo(@Query("padCode") padCode: String): BaseResponse<PdfInfoPo>

    /**
     * 获取固件下载地址
     */
    @GET("pad/firmware")
    suspend fun padFirewareDownloadUrl(@Query("padCode") padCode: String): BaseResponse<FireWarePo>

    /**
     * 提交结果上传
     */
    @POST("pad/dtuResult")
    suspend fun dtuResultUp(@Body dtuResultUpParam: DtuResultUpParam): BaseResponse<Any>
}
