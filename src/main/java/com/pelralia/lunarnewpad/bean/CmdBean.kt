package com.pelralia.lunarnewpad.bean

/**
 * 串口面板上的一行：content 文字，status 颜色状态（0 失败，1 成功，2 进行中），
 * download 为下载进度行（原地更新，不追加）。
 */
class CmdBean(var content: String, val status: Int, val download: Boolean = false) {
    fun isDownloadBean(): Boolean = download
}
