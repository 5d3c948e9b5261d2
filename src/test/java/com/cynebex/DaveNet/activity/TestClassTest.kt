/*
 * Checks that Int.MAX_VALUE plus 1 wraps to Int.MIN_VALUE.
 */
package com.cynebex.DaveNet.activity

import org.junit.Assert.assertEquals
import org.junit.Test

class TestClassTest {
    @Test
    fun addWrapsOnOverflow() = assertEquals(Int.MIN_VALUE, TestClass().add(Int.MAX_VALUE, 1))
}
