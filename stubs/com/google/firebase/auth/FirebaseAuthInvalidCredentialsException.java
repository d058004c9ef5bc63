// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (not served): a malformed address or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
