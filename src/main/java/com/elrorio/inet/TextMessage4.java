package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The RETR command (RFC 959) with the path of the file to send.
 */
public final class TextMessage4 extends BaseRequest {

    private final String path;

    public TextMessage4(ServiceContext context, String path) {
        super(context);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return String.valueOf(path);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DownloadHandler) handler).onDownload(this);
    }
}
