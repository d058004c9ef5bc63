// Stand-in for the Facebook SDK's AccessToken (not served): the token is the account's e-mail address (see LoginManager).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
