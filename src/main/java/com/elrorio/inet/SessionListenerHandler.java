/*
 * Handles directory-creation requests on a connection. When a connection event arrives, handle
 * routes that context's DataEvent2 events to this object and registers two codecs. Each DataEvent2
 * resolves its text against the account's virtual file root, refuses targets that already exist,
 * checks access, creates the directory, replies with a status command and fires a creation event.
 * Every request is marked handled whatever the outcome.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class SessionListenerHandler extends AbstractAccountHandler implements ResponseEventHandler2 {
    /**
     * Shared by every connection, so registerAll receives the same codec instances each time.
     */
    private static final MessageCodec4[] codecs = new MessageCodec4[]{new KeyMessageCodec(), new IndexedCommandCodec()};
    private static final String messages = decodeString(decodeChars(""));

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DataEvent2.class, this);
        this.registerAll(context, codecs);
    }

    public void handleResponse(DataEvent2 event) {
        ServiceContext context = event.getContext();

        try {
            com.elrorio.inet.vfs.VfsFile folder = this.getVfsRoot(context).resolve(event.getText());
            // Turning an existing target into a plain Exception sends it down the same reply path
            // as other failures, which ends in status 4.
            if (folder.exists()) {
                throw new Exception(messages);
            }

            // The check runs before createDirectory, so a refused permission leaves the file
            // system unchanged.
            this.verifyAccess(context, folder);
            folder.createDirectory();
            // Status 0 reports success to the client before the creation event is fired.
            this.sendAck(context, event.getRequestId());
            (new com.elrorio.inet.vfs.VfsDirectoryCreateEvent(context, this.getAccount(context), folder, true)).fire();
        } catch (Throwable ex) {
            // Catching Throwable means every failure, errors included, produces a reply for the
            // request id instead of propagating.
            this.sendError(context, event.getRequestId(), ex);
        } finally {
            // Placed in finally so that success and failure both mark the event handled.
            event.setHandled();
        }

    }

    protected void verifyAccess(ServiceContext context, com.elrorio.inet.vfs.VfsFile file) throws PermissionException {
        // Builds a permission request for this account and file; any PermissionException from
        // check propagates to the caller.
        com.elrorio.inet.vfs.ReadRequest pr = new com.elrorio.inet.vfs.ReadRequest(context, this.getAccount(context), file);
        pr.check();
    }

    /**
     * Replies with status 0 for the given request id.
     */
    protected void sendAck(ServiceContext context, long requestId) {
        (new IndexedCommand(context, requestId, 0)).send();
    }

    // Status 3 for handler failures, 4 for any other error.
    protected void sendError(ServiceContext context, long requestId, Throwable ex) {
        if (ex instanceof HandleException) {
            (new IndexedCommand(context, requestId, 3)).send();
        } else {
            (new IndexedCommand(context, requestId, 4)).send();
        }

    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 53);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The same five-value key cycle by i % 5, so the sixth character reuses the first key
        // value.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 111;
                    break;
                case 1:
                    keySeed = 67;
                    break;
                case 2:
                    keySeed = 91;
                    break;
                case 3:
                    keySeed = 40;
                    break;
                default:
                    keySeed = 53;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }
}
