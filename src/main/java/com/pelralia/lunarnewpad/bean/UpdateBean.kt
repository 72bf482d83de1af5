package com.pelralia.lunarnewpad.bean

/**
 * A null versionCode becomes 0 and a null url becomes empty.
 */
fun convertUpdatePoToVo(updatePo: UpdatePo): UpdateVo {
    return UpdateVo(updatePo.versionCode ?: 0, updatePo.url ?: "")
}
