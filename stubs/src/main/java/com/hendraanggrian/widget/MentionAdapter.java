// Stand-in for MentionAdapter of SocialView (com.hendraanggrian.widget), which no registry here serves: the list of
// Mentions, each row showing the avatar, "@username" and the display name.
package com.hendraanggrian.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MentionAdapter extends ArrayAdapter<Mention> {
    public MentionAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
            row = new LinearLayout(getContext());
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(4 * pad, 4 * pad));
            row.addView(new TextView(getContext()));
            row.addView(new TextView(getContext()));
            row.getChildAt(1).setPadding(pad, 0, pad, 0);
        }
        Mention mention = getItem(position);
        ImageView avatar = (ImageView) row.getChildAt(0);
        avatar.setImageDrawable(null);
        if (mention.avatar instanceof Integer) avatar.setImageResource((Integer) mention.avatar);
        else if (mention.avatar instanceof Drawable) avatar.setImageDrawable((Drawable) mention.avatar);
        else if (mention.avatar != null && ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().displayImage(mention.avatar.toString(), avatar);
        ((TextView) row.getChildAt(1)).setText("@" + mention.username);
        ((TextView) row.getChildAt(2)).setText(mention.displayname);
        return row;
    }
}
