/*
 * Callback that EditVirtualPathMsg.accept casts its handler to and then invokes with the message.
 */
package com.elrorio.inet.mft.transport.web.accounts;

public interface EditVirtualPathMsg$Handler {
    void handle(EditVirtualPathMsg msg);
}
