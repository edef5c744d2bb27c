package com.jallemex.darkmessage.utils;

import android.content.Context;

final class QueueInitializer extends b.c.b.h implements b.c.a.a_2 {
    final Context $context;

    QueueInitializer(Context context) {
        super(0);
        this.$context = context;
    }

    @Override
    public Object a() {
        return createRequestQueue();
    }

    public final com.a.a.n createRequestQueue() {
        return com.a.a.a.m.a(this.$context.getApplicationContext());
    }
}
