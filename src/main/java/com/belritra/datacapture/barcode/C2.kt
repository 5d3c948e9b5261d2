/*
 * Classifies a pointer movement between two points as a click or as a drag in one of four
 * directions. Moves shorter than the touch slop count as clicks; by default that slop is the
 * platform's scaled slop for the context. Longer moves take the direction of their larger axis.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.view.ViewConfiguration
import kotlin.math.abs

internal class C2(
    touchSlop: Int,
) {
    constructor(context: Context) : this(
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop,
    )

    // Squared slop below which a movement counts as a click
    private val clickSlopSquared = touchSlop * touchSlop

    fun a(
        start: i2,
        end: i2,
    ): B2 {
        val deltaX = end.a() - start.a()
        val deltaY = end.b() - start.b()
        // Comparing squared lengths avoids a square root. Example with a slop of 8 (64 squared): a
        // move of (3, 4) gives 25 and is a CLICK, while (10, -20) gives 500 and is a drag.
        val distSquared = deltaX * deltaX + deltaY * deltaY
        return when {
            distSquared < clickSlopSquared -> B2.CLICK
            else -> {
                val absDeltaX = abs(deltaX)
                val absDeltaY = abs(deltaY)
                when {
                    // A zero delta counts as positive, and ties between the axes go horizontal.
                    // (10, -20) has deltaX ≥ 0, deltaY < 0 and 10 < 20, so it is DRAG_UP; (6, 6)
                    // gives 72, past the slop, and is DRAG_RIGHT.
                    deltaX >= 0.0 -> {
                        when {
                            deltaY >= 0.0 -> {
                                when {
                                    absDeltaX >= absDeltaY -> B2.DRAG_RIGHT
                                    else -> B2.DRAG_DOWN
                                }
                            }
                            else -> {
                                when {
                                    absDeltaX >= absDeltaY -> B2.DRAG_RIGHT
                                    else -> B2.DRAG_UP
                                }
                            }
                        }
                    }
                    else -> {
                        when {
                            deltaY >= 0.0 -> {
                                when {
                                    absDeltaX >= absDeltaY -> B2.DRAG_LEFT
                                    else -> B2.DRAG_DOWN
                                }
                            }
                            else -> {
                                when {
                                    absDeltaX >= absDeltaY -> B2.DRAG_LEFT
                                    else -> B2.DRAG_UP
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
