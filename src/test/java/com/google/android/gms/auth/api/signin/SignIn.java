package com.google.android.gms.auth.api.signin;

/**
 * Signs the sign-in stand-in in or out, for tests only.
 */
public class SignIn {
    public static void signedIn(boolean signedIn) {
        GoogleSignIn.lastSignedInAccount = signedIn ? new GoogleSignInAccount() : null;
    }
}
