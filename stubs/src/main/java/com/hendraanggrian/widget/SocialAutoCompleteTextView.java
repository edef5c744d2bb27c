// Stand-in for SocialAutoCompleteTextView of SocialView (com.hendraanggrian.widget), which no registry here serves:
// colours #hashtags and @mentions as they are typed; while the word at the cursor is an @mention it calls the mention
// listener with the typed name (without '@') and offers the mention adapter's entries, a pick replacing the name.
package com.hendraanggrian.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    private Function2<? super MultiAutoCompleteTextView, ? super String, Unit> mentionListener;

    /** A token is the word after an '@' up to the cursor; other words are no tokens. */
    private static final Tokenizer MENTIONS = new Tokenizer() {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && !Character.isWhitespace(text.charAt(i - 1)) && text.charAt(i - 1) != '@') i--;
            return i > 0 && text.charAt(i - 1) == '@' ? i : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    };

    public SocialAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setTokenizer(MENTIONS);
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
                int cursor = getSelectionEnd();
                if (mentionListener == null || cursor < 0) return;
                int start = MENTIONS.findTokenStart(s, cursor);
                if (start < cursor) mentionListener.invoke(SocialAutoCompleteTextView.this, s.subSequence(start, cursor).toString());
            }
        });
    }

    public void setMentionTextChangedListener(Function2<? super MultiAutoCompleteTextView, ? super String, Unit> listener) {
        mentionListener = listener;
    }

    public void setMentionAdapter(ArrayAdapter<Mention> adapter) {
        setAdapter(adapter);
    }
}
