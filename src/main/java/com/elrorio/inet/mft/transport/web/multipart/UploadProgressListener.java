/*
 * Writes commons-fileupload parsing progress into the UploadProgressToken found through the
 * request context, which is looked up again on every callback. The byte count is written on each
 * update. The total length is written only once, on the first update that finds a token, and falls
 * back to a request header when the library gives no positive length. Subclasses can change what
 * is stored by overriding the two protected setters.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

import org.apache.commons.fileupload.ProgressListener;

/**
 * Progress listener that updates the upload progress.
 */
public class UploadProgressListener implements ProgressListener {

    protected final RequestContext context;

    /**
     * Becomes true once a token has received a length, so later updates only move the byte count.
     */
    private boolean contentLengthSet;

    public UploadProgressListener(RequestContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * With no token present the call does nothing and contentLengthSet stays false, so the length
     * is written by the first later update that does find a token.
     */
    public final void update(long bytesRead, long contentLength, int items) {
        UploadProgressToken token = UploadProgressToken.getToken(context);
        if (token != null) {
            setBytesUploaded(token, bytesRead);
            if (!contentLengthSet) {
                setContentLength(token, contentLength);
                contentLengthSet = true;
            }
        }
    }

    protected void setBytesUploaded(UploadProgressToken token, long bytesUploaded) {
        token.setBytesUploaded(bytesUploaded);
    }

    protected void setContentLength(UploadProgressToken token, long contentLength) {
        // For contentLength 0 or -1 the header is parsed instead. A missing header gives
        // String.valueOf(null), which parseLong rejects, so the stored length becomes -1.
        token.setContentLength(contentLength > 0 ? contentLength : getContentLength(context, -1));
    }

    private long getContentLength(RequestContext context, long defaultValue) {
        try {
            Object header = context.getRequest().getHeader(contentLengthHeader);
            return Long.parseLong(String.valueOf(header));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static final String contentLengthHeader = (xorDecode(toXorChars("")));

    /**
     * Only a one-character string is changed, by XOR with 110; any other length comes back as its
     * plain characters.
     */
    private static char[] toXorChars(String str) {
        char[] src = str.toCharArray();

        if(src.length == 1){
            src[0] = (char) (src[0] ^ 110);
        }

        return src;
    }

    // XOR-decodes an embedded string with a five-entry rotating key
    private static String xorDecode(char[] src) {
        // Each character is XORed in place with the key chosen by its index modulo 5, so index 6
        // uses 82; the result is interned.
        for(int i=0, len=src.length; i < len; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 110;
                    break;
            }
            src[i] = (char)(src[i] ^ key);
        }

        return new String(src).intern();
    }
}
