/*
 * Emits one JavaScript call that reports an upload error. prepareWriter looks up a localized
 * message in the request context under a decoded key. It passes that message and a decoded
 * function name to JavaScriptWriter.writeFunction. Both strings are decoded once when the class
 * loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {

    /**
     * Index 0 is the message key; index 1 is the function name given to writeFunction.
     */
    private static final String[] errorStrings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    @Override
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext context = createRequestContext(request);
        // The message comes from a RequestContext created for this request, so it follows that
        // request's localization.
        writer.writeFunction(errorStrings[1], context.getMessage(errorStrings[0]));
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input is XORed, with 0x7f; other input reaches decodeString
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char c = result[i];
            int k;
            // Index 6 gives 6 % 5 = 1, so that char is XORed with 1.
            switch (i % 5) {
                case 0:
                    k = 54;
                    break;
                case 1:
                    k = 1;
                    break;
                case 2:
                    k = 27;
                    break;
                case 3:
                    k = 52;
                    break;
                default:
                    k = 127;
                    break;
            }
            result[i] = (char) (c ^ k);
        }
        return new String(result).intern();
    }
}
