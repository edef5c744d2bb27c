/*
 * A stateless click listener that does nothing; the one shared instance is used for
 * LoginErrorDialog's forgot-password text.
 */
package com.jallemex.darkmessage.SystemDialogs;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
