// Part of the stand-in for SocialView (com.hendraanggrian.widget, hanggrian/socialview), which no registry here serves:
// finds #hashtags and @mentions in a text and colours them; mentions become clickable where a listener is given.
package com.hendraanggrian.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class Socials {
    static final int HASHTAG_COLOR = 0xFF1E88E5;
    static final int MENTION_COLOR = 0xFF43A047;
    private static final Pattern TAGS = Pattern.compile("(?<![\\w@#])([@#])([\\w.]+)", Pattern.UNICODE_CHARACTER_CLASS);

    /** Our colour span, so that re-colouring an edited text removes only these. */
    static final class Colour extends ForegroundColorSpan {
        Colour(int color) {
            super(color);
        }
    }

    private Socials() {
    }

    /** Colours the tags of an editable text again (after each edit). */
    static void colour(Spannable text) {
        for (Colour span : text.getSpans(0, text.length(), Colour.class)) text.removeSpan(span);
        Matcher m = TAGS.matcher(text);
        while (m.find()) {
            int color = m.group(1).equals("#") ? HASHTAG_COLOR : MENTION_COLOR;
            text.setSpan(new Colour(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** A copy of text with its tags coloured and, if listener is set, its mentions calling listener(view, username). */
    static CharSequence spans(CharSequence text, final TextView view,
                              final Function2<? super TextView, ? super String, Unit> listener) {
        if (text == null) return null;
        SpannableString out = new SpannableString(text);
        colour(out);
        if (listener == null) return out;
        Matcher m = TAGS.matcher(text);
        while (m.find()) {
            if (!m.group(1).equals("@")) continue;
            final String username = m.group(2);
            out.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.invoke(view, username);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(MENTION_COLOR);
                }
            }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }
}
