/*
 * Checks ByteUtils' hex formatting, unsigned widening and XOR checksums, and that toast ignores
 * null text and leaves the latest text showing.
 */
package com.cj.base.utils

import com.cj.base.utils.ByteUtils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun hexAndXor() {
        // Each byte becomes two lower-case hex digits, joined by the given separator, or by
        // nothing when none is passed.
        assertEquals("01 03 0b 0f 17 37", byteToHex(b(1, 3, 11, 15, 23, 55), " "))
        assertEquals("ff:0a", byteToHex(b(0xff, 10), ":"))
        assertEquals("ff0a", byteToHex(b(0xff, 10)))
        assertEquals("255 65535 4294967295", "${getUnsignedByte(-1)} ${getUnsignedShort(-1)} ${getUnsignedInt(-1)}")
        // 0x01 xor 0x02 xor 0x80 is 0x83. Leaving out the last byte gives 0x01 xor 0x02, which is
        // 3.
        assertEquals(0x83.toByte(), getXor(b(1, 2, 0x80)))
        assertEquals(3.toByte(), getXorExceptLastOne(b(1, 2, 0x80)))
        // With one byte, getXorExceptLastOne has nothing left to combine and gives 0.
        assertEquals(listOf<Byte>(9, 0), listOf(getXor(b(9)), getXorExceptLastOne(b(9))))
        assertEquals("data error", runCatching { getXor(null) }.exceptionOrNull()?.message)
        assertEquals("data error", runCatching { getXorExceptLastOne(null) }.exceptionOrNull()?.message)
    }

    @Test
    fun toastShowsLatestText() {
        toastObj = null
        toast("保存成功")
        toast(null)
        toast("已退出")
        // Three calls show two toasts, so the null call shows nothing.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("已退出", ShadowToast.getTextOfLatestToast())
    }
}
