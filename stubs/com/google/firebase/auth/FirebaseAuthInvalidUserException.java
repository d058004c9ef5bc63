// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (not served): no account for the address.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
