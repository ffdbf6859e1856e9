// Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn.java).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The intent to start for a result; its answer carries the account extras named in GoogleSignIn. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(activity.getPackageName());
    }

    /** No account is kept on the device, so signing out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
