package com.jallemex.darkmessage.Generic

import android.view.MotionEvent
import android.view.View
import com.jallemex.darkmessage.R

/**
 * While the comment input is touched, keeps its parent from
 * intercepting the touch events until the touch is released
 */
object FlowCommentTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        if (view!!.id == R.id.inputCommentFlowActivity) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Masking strips the pointer index bits from the action before it is compared.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event to the input, so its own touch handling still runs.
        return false
    }
}
