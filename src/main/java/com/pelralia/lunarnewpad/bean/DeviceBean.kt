/*
 * Request and answer bodies for the device endpoints. Fields filled from backend answers are
 * nullable and default to null, while the bodies the tablet sends take non-null values, with iccid
 * defaulting to an empty string.
 */
package com.pelralia.lunarnewpad.bean

/**
 * 扫码提交：本平板编号和扫到的条码
 */
class ScanSn(val padCode: String, val sn: String)

/**
 * 扫码识别结果：checkStatus 为该条码设备最近一次的检测结果（TEST_SUCCESS / TEST_FAIL / UNTESTED）
 */
class ScanResult(val sn: String? = null, val checkStatus: String? = null)

/**
 * 手动提交的检测结果
 */
class ManualParams(val padCode: String, val sn: String, val result: Boolean)

/**
 * Both fields stay null when the answer leaves them out.
 */
class PdfInfoPo(val name: String? = null, val url: String? = null)

/**
 * 固件：下载地址、MD5、文件大小（字节）
 */
class FireWarePo(val downloadUrl: String? = null, val md5: String? = null, val fileSize: Int? = null)

/**
 * DTU 检测结果上报
 */
class DtuResultUpParam(
    val mac: String,
    val result: Boolean,
    val version: String,
    val padCode: String,
    val props: ArrayList<DtuResultUpProps>,
    val iccid: String = ""
)

/**
 * Built empty and then filled through its mutable code and value.
 */
class DtuResultUpProps {
    var code: String? = null
    var value: String? = null
}
