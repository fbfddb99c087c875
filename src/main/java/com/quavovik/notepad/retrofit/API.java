/*
 * Returns the server base address. Because DEBUG is fixed to false, API_HOST always yields the
 * HTTPS address.
 */
package com.quavovik.notepad.retrofit;

public class API {

    private static final String API_DEBUG_URL = "http://api.example:9999";
    private static final String API_URL = "https://api.example";

    private static final boolean DEBUG = false;

    public static String API_HOST() {
        if (DEBUG) {
            return API_DEBUG_URL;
        } else {
            return API_URL;
        }
    }
}
