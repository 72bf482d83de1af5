/*
 * An open class with no members, for other classes to extend.
 */
package com.cj.base.base

open class CBaseBuz
