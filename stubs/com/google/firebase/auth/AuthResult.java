// Stand-in for Firebase Authentication (not served here): outcome of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
