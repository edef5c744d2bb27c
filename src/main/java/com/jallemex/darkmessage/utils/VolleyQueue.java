/*
 * Keeps one process-wide Volley request queue behind a volatile static instance.
 * Companion.getInstance creates that instance on the first call, using double-checked locking on
 * the companion object. The queue itself is only built when getRequestQueue or addToRequestQueue
 * first reads the lazy property.
 */
package com.jallemex.darkmessage.utils;

import android.content.Context;

public final class VolleyQueue {
    static final kotlin.reflect.KProperty[] delegatedProperties = {kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VolleyQueue.class), "requestQueue", "getRequestQueue()Lcom/android/volley/RequestQueue;"))};
    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first reads still build a single
     * queue.
     */
    private final kotlin.Lazy requestQueue;
    /**
     * Volatile so the unlocked read in Companion.getInstance sees a fully constructed instance.
     */
    private static volatile VolleyQueue instance = null;

    public VolleyQueue(Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        this.requestQueue = kotlin.LazyKt.lazy(new QueueInitializer(context));
    }

    public static final void setInstance(VolleyQueue volleyQueue) {
        instance = volleyQueue;
    }

    public static final VolleyQueue getInstance() {
        return instance;
    }

    public final com.android.volley.RequestQueue getRequestQueue() {
        return (com.android.volley.RequestQueue) this.requestQueue.getValue();
    }

    public final <T> void addToRequestQueue(com.android.volley.Request<T> req) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(req, "req");
        // The first request added here also triggers creation of the queue.
        getRequestQueue().add(req);
    }

    public static final class Companion {
        private Companion() {
        }

        private Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final VolleyQueue getInstance(Context context) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
            // Fast path: once the instance exists, no lock is taken.
            VolleyQueue instance = VolleyQueue.getInstance();
            if (instance == null) {
                synchronized (this) {
                    // Reads again under the lock because another thread may have set the instance
                    // while this one waited.
                    instance = VolleyQueue.getInstance();
                    if (instance == null) {
                        // Only the first caller's context is kept; contexts passed on later calls
                        // are ignored.
                        instance = new VolleyQueue(context);
                        VolleyQueue.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }
}
