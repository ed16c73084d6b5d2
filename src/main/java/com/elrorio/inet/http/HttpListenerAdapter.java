package com.elrorio.inet.http;

/**
 * Empty implementation of HttpListener.
 */
public class HttpListenerAdapter implements HttpListener {

    // implements HttpListener.
    public void onMessage(MessageEvent event) {
    }

    // implements HttpListener.
    public void onStatus(TextEvent event) {
    }

    // implements HttpListener.
    public void onProgress(FileEvent event) {
    }
}
