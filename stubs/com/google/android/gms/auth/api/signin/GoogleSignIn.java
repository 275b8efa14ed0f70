// Stand-in for Play services' GoogleSignIn (com.google.android.gms.auth.api.signin): as on a device with no
// signed-in account, there is no last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
