package com.norrilin.mobilesdk;

//This is to specify the request code to differentiate the callback
public class Permission {
    public static final int PERMISSION_CAMERA = 100;
    public static final int PERMISSION_LOCATION = 200;
}
