// Stand-in for the Facebook SDK's FacebookSdk (not served): there is no app id or Graph API to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
