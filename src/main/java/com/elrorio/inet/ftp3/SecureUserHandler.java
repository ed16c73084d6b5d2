/*
 * Extends AuthTlsHandler so that a subsystem request is accepted only on a TLS control connection.
 * The handler logs the session out, then stores the request value and replies 331 when the
 * connection is an SSLSocketConnection, or replies 530 otherwise.
 */
package com.elrorio.inet.ftp3;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class SecureUserHandler extends AuthTlsHandler {

    private static final String userAttributeKey;

    public SecureUserHandler(TlsOptions options) {
        super(options);
    }

    @Override
    public void onSubsystemRequest(SubsystemRequest request) {
        ServiceContext context = request.getServiceContext();
        // logout runs before the check, so it runs on both branches.
        logout(context);
        if(context.getConnection() instanceof SSLSocketConnection) {
            // The value is stored only after the TLS check passes; on a plain connection nothing
            // is recorded.
            context.setAttribute(userAttributeKey,
                request.getValue()
            );
            sendMessageById(context, 331);
        } else {
            sendMessageById(context, 530);
        }
        request.setHandled();
    }

    static {
        char[] keyChars = toChars("");
        userAttributeKey = decode(keyChars).intern();
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) {
            // One-character text is XORed with 0x3b here before decode, whose keys cycle through
            // 16, 33, 92, 94, 59 by index modulo 5.
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
