// Stand-in for Google Sign-In's GoogleSignInAccount (see GoogleSignIn.java).
package com.google.android.gms.auth.api.signin;

/**
 * Only the email and id exist here; Google's account also offers the display name, photo and ID
 * token.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String id;

    GoogleSignInAccount(String email, String id) {
        this.email = email;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
