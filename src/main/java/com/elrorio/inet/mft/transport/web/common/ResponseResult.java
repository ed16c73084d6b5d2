package com.elrorio.inet.mft.transport.web.common;

/**
 * The outcome of a web request that a view shows: a message key with its parameters, or a plain text,
 * marked as success or error.
 */
public class ResponseResult {

    private boolean error;
    private String key;
    private Object[] params;
    private String text;

    public void setErrorKey(String key, Object... params) {
        set(true, key, params);
    }

    public void setSuccessKey(String key, Object... params) {
        set(false, key, params);
    }

    public void setText(String text, boolean success) {
        set(!success, null, null);
        this.text = text;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return !error;
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    private void set(boolean error, String key, Object[] params) {
        this.error = error;
        this.key = key;
        this.params = params;
        this.text = null;
    }
}
