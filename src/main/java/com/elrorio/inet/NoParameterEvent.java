/*
 * Request event with a fixed name and no parameters, dispatched to ExitEventHandler.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParameterEvent extends BaseRequest {

    /**
     * Computed once at class load and returned by every getName call.
     */
    private static final String NAME = decodeString(toKeyChars(""));

    public NoParameterEvent(ServiceContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // There is no data to report, so the parameter text is always empty.
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ExitEventHandler) handler).onEvent(this);
    }

    /**
     * Only a one-char input has its char XORed with 62.
     */
    private static char[] toKeyChars(String s) {
        char id[] = s.toCharArray();
        int len = id.length;
        if (len == 1) {
            id[0] ^= 62;
        }
        return id;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decodeString(char key[]) {
        // The XOR key is picked by index modulo 5, so the five keys repeat every five chars; e.g.
        // index 10 uses the case-0 key.
        int len = key.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 54; // '6'
                    break;
                case 1:
                    key[i] ^= 41; // ')'
                    break;
                case 2:
                    key[i] ^= 38; // '&'
                    break;
                case 3:
                    key[i] ^= 22; // '\026'
                    break;
                default:
                    key[i] ^= 62; // '>'
                    break;
            }
        }
        return new String(key).intern();
    }
}
