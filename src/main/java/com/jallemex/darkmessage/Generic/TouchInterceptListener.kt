/*
 * Stops the parent from intercepting touches on the view with id inputContentCreateFlow until the
 * finger lifts.
 */
package com.jallemex.darkmessage.Generic

import android.view.MotionEvent
import android.view.View

import com.jallemex.darkmessage.R

internal object TouchInterceptListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.inputContentCreateFlow) {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the touch for the view itself to handle.
        return false
    }
}
