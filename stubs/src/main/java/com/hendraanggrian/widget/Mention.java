// Stand-in for Mention of SocialView (com.hendraanggrian.widget), which no registry here serves: a user offered for an
// @mention (username, display name, avatar as a URL string, drawable id or Drawable).
package com.hendraanggrian.widget;

public class Mention {
    final String username;
    final String displayname;
    final Object avatar;

    public Mention(String username, String displayname, Object avatar) {
        this.username = username;
        this.displayname = displayname;
        this.avatar = avatar;
    }

    /** The adapter's filter matches the typed text against this. */
    @Override
    public String toString() {
        return username;
    }
}
