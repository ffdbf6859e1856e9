// Stand-in for Firebase Dynamic Links' ShortDynamicLink (see FirebaseDynamicLinks.java): the short link
// is the long link itself; the preview link is it with d=1, the parameter that asks for the preview page.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return shortLink.buildUpon().appendQueryParameter("d", "1").build();
    }
}
