// Stand-in for SocialEditText of SocialView (com.hendraanggrian.widget), which no registry here serves: an EditText
// that colours #hashtags and @mentions as they are typed.
package com.hendraanggrian.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class SocialEditText extends AppCompatEditText {
    public SocialEditText(Context context) {
        this(context, null);
    }

    public SocialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Socials.colour(s);
            }
        });
    }
}
