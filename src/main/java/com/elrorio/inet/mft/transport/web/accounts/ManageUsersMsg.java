/*
 * Request message for the manage-users page. It wraps the request and response contexts, reports a
 * fixed name and no parameters, and its accept method hands it to a ManageUsersMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends AccountMsg {
    private static final String messageName;

    public ManageUsersMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return messageName;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public Domain getDomain() {
        // The domain is the context two levels of enclosure above this message's own context.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public void getSortOrder() {
    }

    static {
        // messageName is computed once at class load. A one-character input first has its char
        // XORed with 30, then decode applies a five-entry key cycled by i % 5.
        char[] chars = "".toCharArray();
        if (chars.length == 1) chars[0] ^= 30;
        messageName = decode(chars);
    }

    // Decodes the obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (new int[] { 14, 121, 10, 107, 30 })[i % 5];
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManageUsersMsg msg);
    }
}
