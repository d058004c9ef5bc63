// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (not served): an account for the address exists already.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
