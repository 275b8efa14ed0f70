// Stand-in for Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin): a signed-in
// account's e-mail and names; GoogleSignIn never has one here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
