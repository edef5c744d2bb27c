/*
 * Shared Volley error listener that discards every failure it receives.
 */
package com.jallemex.darkmessage.utils

import com.android.volley.Response
import com.android.volley.VolleyError

object NoOpErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {

    }
}
