/*
 * Maps the codes 1000 to 1003 to English messages; any other code gives "unknown error".
 */
package com.bc.loader.code;

public class ErrorCode {

    public static String getErrorMsg(int code) {
        switch (code) {
            case 1000:
                return "request failed";
            case 1001:
                return "request timeout";
            case 1002:
                return "ad is empty";
            case 1003:
                return "load image failed";
            default:
                return "unknown error";
        }
    }
}
