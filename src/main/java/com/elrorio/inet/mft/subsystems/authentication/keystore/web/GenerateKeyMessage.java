/*
 * Wraps a key generation request and reads the form fields from the request context: key type, key
 * length, file type, file password, its confirmation and a challenge. ManageKeystoreHandler
 * receives it through GenerateKeyMessage$Handler, validates it and then uses these getters to
 * build the key pair and the private key file. The parameter names and the message name are fixed
 * at class load by prepare followed by decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GenerateKeyMessage extends AccountMsg {

    private static final String PARAM_KEY_TYPE = decode(prepare(""));
    private static final String PARAM_KEY_LENGTH = decode(prepare(""));
    private static final String PARAM_FILE_TYPE = decode(prepare(""));
    private static final String PARAM_FILE_PASSWORD = decode(prepare(""));
    private static final String PARAM_FILE_CONFIRM_PASSWORD = decode(prepare(""));
    private static final String PARAM_CHALLENGE = "";
    private static final String name = decode(prepare(""));
    public static boolean enabled;

    public GenerateKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);

    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return requestContext.getParameter(PARAM_KEY_TYPE);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the length parameter is missing (null) or
     * not numeric; ManageKeystoreHandler calls this inside its try block, so such input ends as an
     * error result rather than an unhandled failure.
     */
    public int getLength() {
        return Integer.parseInt(requestContext.getParameter(PARAM_KEY_LENGTH));
    }

    public String getFileType() {
        return requestContext.getParameter(PARAM_FILE_TYPE);
    }

    /**
     * Gives a new char array each call, copied from the parameter, or an empty array when the
     * parameter is absent, so callers never get null.
     */
    public char[] getFilePassword() {
        final char[] cc;
        final String s0 = requestContext.getParameter(PARAM_FILE_PASSWORD);
                
        if(s0 != null)
            cc = s0.toCharArray();
        else
            cc = new char[0];
        
        return cc;
    }

    /**
     * Same contract as getFilePassword: a fresh array, or an empty one when the confirmation field
     * is missing.
     */
    public char[] getFileConfirmPassword() {
        final char[] cc;
        final String s0 = requestContext.getParameter(PARAM_FILE_CONFIRM_PASSWORD);
                
        if(s0 != null)
            cc = s0.toCharArray();
        else
            cc = new char[0];
        
        return cc;
    }

    public String getChallenge() {
        return requestContext.getParameter(PARAM_CHALLENGE);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GenerateKeyMessage$Handler)handler).handle(this);
    }

    /**
     * Only a one-character input is changed, with a single fixed mask; longer or empty input
     * passes through as the same array.
     */
    private static char[] prepare(final String str) {
        char[] cc = str.toCharArray();
        
        if (cc.length == 1)
            cc[0] ^= 0x64 - 0x00;
        
        return cc;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final char[] cc) {
        final int[] len = {cc.length};
        for(int i=0;len[0]>i;++i) {
            switch (i%5) {
            case 0: cc[i] ^= 0x2B; break;
            case 1: cc[i] ^= 0x46; break;
            case 2: cc[i] ^= 0x46; break;
            case 3: cc[i] ^= 0x3D; break;
            default: cc[i] ^= 0x64 - 0x00;
            }
        }
        
        return new String(cc).intern();
    }
}
