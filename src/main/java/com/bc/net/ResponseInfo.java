package com.bc.net;

public class ResponseInfo {

    private final int code;
    private final byte[] body;

    public ResponseInfo(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ResponseInfo{code=" + code + ", length=" + (body == null ? 0 : body.length) + '}';
    }
}
