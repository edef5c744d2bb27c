// Stand-in for PinView (com.chaos.view, ChaosLeung/PinView): the served builds need AndroidX, which does not mix with
// the support library. An EditText for a short code; its text is the code typed.
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {
    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
