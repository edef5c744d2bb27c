package com.jallemex.darkmessage.utils;

import android.content.Context;

public final class VolleyQueue {
    static final b.e.e[] delegatedProperties = {(b.e.e) b.c.b.m.a(new b.c.b.k(b.c.b.m.a(VolleyQueue.class), "requestQueue", "getRequestQueue()Lcom/android/volley/RequestQueue;"))};
    public static final Companion Companion = new Companion(null);
    private final b.b_2 requestQueue;
    private static volatile VolleyQueue instance = null;

    public VolleyQueue(Context context) {
        b.c.b.g.b(context, "context");
        this.requestQueue = b.c_2.a((b.c.a.a_2) new QueueInitializer(context));
    }

    public static final void setInstance(VolleyQueue volleyQueue) {
        instance = volleyQueue;
    }

    public static final VolleyQueue getInstance() {
        return instance;
    }

    public final com.a.a.n getRequestQueue() {
        return (com.a.a.n) this.requestQueue.a();
    }

    public final <T> void addToRequestQueue(com.a.a.m<T> req) {
        b.c.b.g.b(req, "req");
        getRequestQueue().a(req);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(b.c.b.e eVar) {
            this();
        }

        public final VolleyQueue getInstance(Context context) {
            b.c.b.g.b(context, "context");
            VolleyQueue instance = VolleyQueue.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = VolleyQueue.getInstance();
                    if (instance == null) {
                        instance = new VolleyQueue(context);
                        VolleyQueue.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }
}
