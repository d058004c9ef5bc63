// Stand-in for Firebase Auth's AuthCredential (not served): a provider id and the account address its token names.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String email;

    AuthCredential(String provider, String email) {
        this.provider = provider;
        this.email = email;
    }
}
