// Stand-in for Google sign-in, a service that can't run here (no Play services app, no Google
// account). Signed out, unless a test signs in from its own code.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
