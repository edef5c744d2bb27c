// Stand-in for SocialTextView of SocialView (com.hendraanggrian.widget), which no registry here serves: a TextView
// that colours #hashtags and @mentions and calls the mention click listener with the mentioned username.
package com.hendraanggrian.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SocialTextView extends AppCompatTextView {
    private Function2<? super TextView, ? super String, Unit> mentionListener;

    public SocialTextView(Context context) {
        super(context);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMentionClickListener(Function2<? super TextView, ? super String, Unit> listener) {
        mentionListener = listener;
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(getText().toString());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(Socials.spans(text, this, mentionListener), BufferType.SPANNABLE);
    }
}
