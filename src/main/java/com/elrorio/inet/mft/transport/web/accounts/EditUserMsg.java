/*
 * Extends the user-creation message for edits: it inherits every AddUserMsg getter and adds
 * getPaths for a delimited resource list. It overrides getName, and it overrides accept so the
 * message reaches EditUserMsg.Handler instead of AddUserMsg.Handler. DELIM_PATTERN is public and
 * is also used by AddVirtualPathMsg.getActualPaths.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.util.regex.Pattern;

public class EditUserMsg extends AddUserMsg {

    public static final String PARAM_RESOURCES = decode(prepare(""));
    public static final String RESOURCE_DELIM = "";
    /**
     * Compiled once at class load; Pattern objects are immutable, so this one instance can serve
     * every caller, including AddVirtualPathMsg.
     */
    public static final Pattern DELIM_PATTERN = Pattern.compile(decode(prepare("")));

    private static final String NAME = decode(prepare(""));

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public String[] getPaths() {
        String paths = requestContext.getParameter(PARAM_RESOURCES);
        // A missing parameter yields an empty array rather than null, so callers can loop over the
        // result directly; split drops trailing empty strings.
        return paths != null ? DELIM_PATTERN.split(paths) : new String[0];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key cycled by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {
        public void handle(EditUserMsg msg);
    }
}
