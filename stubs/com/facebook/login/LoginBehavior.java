// Stand-in for Facebook Login's LoginBehavior (not served).
package com.facebook.login;

public enum LoginBehavior {
    WEB_VIEW_ONLY
}
