/*
 * Maps the update response to UpdateVo: a missing versionCode becomes 0 and a missing url becomes
 * an empty string.
 */
package com.pelralia.lunarnewpad.bean

fun convertUpdatePoToVo(updatePo: UpdatePo): UpdateVo {
    return UpdateVo(updatePo.versionCode ?: 0, updatePo.url ?: "")
}

class UpdatePo(val versionCode: Int? = null, val url: String? = null)

class UpdateVo(val versionCode: Int, val url: String)
