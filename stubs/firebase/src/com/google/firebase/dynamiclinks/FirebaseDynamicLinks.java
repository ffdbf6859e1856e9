// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which is not served
// to this build and whose service is shut down. No server is reached: a built link is the long link made
// from the builder's parameters, <domainUriPrefix>?link=<encoded link>&apn=..&amv=..&ibi=..&imv=..;
// shortening gives that long link back as the short one. getDynamicLink(intent) resolves the intent's
// data URI: the link is its "link" query parameter when it has one (a long dynamic link), else the URI
// itself.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        String link = data.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
