package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The RETR command (RFC 959) with the path of the file to send.
 */
public final class TextMessage4 extends StringParameterRequest {

    public TextMessage4(ServiceContext context, String path) {
        super(context, path);
    }

    public String getPath() {
        return getParameter();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DownloadHandler) handler).onDownload(this);
    }
}
