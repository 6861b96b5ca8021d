package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point. It keeps the token and the application context; no
 * sign-in service is reached.
 */
public final class FacebookSdk {
    private static String clientToken;
    private static Context applicationContext;

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
