// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not served to this
// build; no Google account service is reached. The account comes from the result intent handed back to
// onActivityResult: whoever answers the sign-in intent (GoogleSignInClient.getSignInIntent(), action
// ACTION_SIGN_IN) puts the account in these extras:
//   "com.google.android.gms.auth.api.signin.EXTRA_EMAIL"  the account's email (required)
//   "com.google.android.gms.auth.api.signin.EXTRA_ID"     the account's id (optional)
// (also as the constants GoogleSignIn.EXTRA_EMAIL and GoogleSignIn.EXTRA_ID). A result without an email
// (no intent, or the user backed out) fails with ApiException(CommonStatusCodes.CANCELED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.EXTRA_ID";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No account in the result")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID)));
    }
}
