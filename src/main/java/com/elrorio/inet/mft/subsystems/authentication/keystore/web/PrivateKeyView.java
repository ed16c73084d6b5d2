/*
 * Sends a byte array as the whole HTTP response body; ManageKeystoreHandler uses it to deliver the
 * generated private key file. The constructor rejects null data and sets the content type. render
 * resets the response, sets the type and a header, and writes the bytes. If that fails, it logs
 * the error, resets again and answers 500.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PrivateKeyView extends AbstractView {

    private static final String FILENAME = decodeString(prepareChars(""));

    private static final String[] strings;

    static {
        String[] arr = new String[4];
        arr[0] = decodeString(prepareChars(""));
        arr[1] = decodeString(prepareChars(""));
        arr[2] = decodeString(prepareChars(""));
        arr[3] = decodeString(prepareChars(""));
        strings = arr;
    }

    /**
     * The array is kept by reference, as passed in, and written as is.
     */
    private final byte[] data;

    protected PrivateKeyView(byte[] data) {
        Assert.notNull(data);
        this.data = data;
        setContentType(strings[0]);
    }

    public final void render(HttpServletRequest req, HttpServletResponse res) {
        // Resetting first drops any headers or buffered output set earlier, so the body holds only
        // the key bytes.
        res.reset();
        res.setContentType(getContentType());
        res.setHeader(strings[2], strings[1]);
        OutputStream out = null;
        try {
            out = res.getOutputStream();
            out.write(data);
            res.setStatus(HttpServletResponse.SC_OK);
            res.setContentLength(data.length);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[3], e);
            res.reset();
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Only a one-character input is XORed with a fixed mask; any other length passes through
     * unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] cc = str.toCharArray();
        
        if (cc.length == 1)
            cc[0] ^= 0x2b - 0x00;
        
        return cc;
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeString(final char[] cc) {
        final int[] len = {cc.length};
        for(int i=0;len[0]>i;++i) {
            switch (i%5) {
            case 0: cc[i] ^= 0x0B; break;
            case 1: cc[i] ^= 0x5C; break;
            case 2: cc[i] ^= 0x64; break;
            case 3: cc[i] ^= 0x11; break;
            default: cc[i] ^= 0x2B - 0x00;
            }
        }
        
        return new String(cc).intern();
    }
}
