/*
 * Returns the sum of two Ints; results past the Int range wrap around.
 */
package com.cynebex.DaveNet.activity

class TestClass {
    fun add(a: Int, b: Int): Int {
        return a + b
    }
}
