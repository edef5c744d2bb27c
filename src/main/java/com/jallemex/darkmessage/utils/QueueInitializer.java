/*
 * Builds a Volley request queue as a zero-argument function, so a lazy property can create it on
 * first use.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;

final class QueueInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final Context context;

    QueueInitializer(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public Object invoke() {
        return createRequestQueue();
    }

    public final com.android.volley.RequestQueue createRequestQueue() {
        // Hands Volley the application context, not the context that was passed in.
        return com.android.volley.toolbox.Volley.newRequestQueue(this.context.getApplicationContext());
    }
}
