/*
 * Handles a request to create a directory in the session user's virtual file system, then renders
 * the directory listing. On a connection event the handler binds itself on the session for
 * MakeDirMsg. Each message has its path checked with StringTools.isValidString. If the result
 * still reports success, the directory is created after a read-permission check, a success or
 * error key is stored on the message's ResponseResult, and a VfsDirectoryCreateEvent is
 * dispatched. The list view is rendered whatever the outcome, and the message is then marked
 * handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg$Handler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.ReadRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VfsDirectoryCreateEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg$Handler {

    /**
     * Values built once at class load through xorString(xorChars(...)). Index 0 is the generic
     * error key, 1 the permission error key, 2 the success key, 3 the invalid-path key and 4 the
     * session attribute name.
     */
    private static final String[] encodedStrings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext ses = event.getConnection();
        // Stores the message class under a session attribute, then binds this handler to
        // MakeDirMsg for this session.
        ses.setAttribute(encodedStrings[4], MakeDirMsg.class);
        ses.bind(MakeDirMsg.class, this);
    }

    public void handle(MakeDirMsg message) {
        ResponseResult result = message.getResult();
        // validate can only add an error key, so a directory is attempted only while the result
        // still reports success.
        validate(message, result);
        if (result.isSuccess()) {
            makeDirectory(message.getServiceContext(), message.getPath(), result);
        }
        // Rendered on both success and failure, so the outcome key shows alongside the current
        // listing.
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void validate(MakeDirMsg message, ResponseResult result) {
        if (!StringTools.isValidString(message.getPath())) {
            result.setErrorKey(encodedStrings[3]);
        }
    }

    /**
     * Resolves the path against the session's user root, checks permission, creates the directory,
     * reports success and dispatches an event. Every failure becomes an error key instead of
     * propagating, so handle always reaches rendering.
     */
    private void makeDirectory(ServiceContext ses, String newDir, ResponseResult result) {
        try {
            UserRoot rootFile = getVFS(ses);
            VfsFile newFile = rootFile.getFile(newDir);

            // Must come before createDirectory: a PermissionException here skips creation, the
            // success key and the event.
            checkOperationPermission(ses, newFile);
            newFile.createDirectory();

            result.setSuccessKey(encodedStrings[2], newFile.getName());

            // Reached only after createDirectory returned normally, so listeners hear only of
            // directories that were made.
            new VfsDirectoryCreateEvent(ses, getAccount(ses), newFile, true).dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(encodedStrings[1]);
        } catch (Throwable e) {
            result.setErrorKey(encodedStrings[0]);
        }
    }

    /**
     * Requires read permission on the target; subclasses may override to demand a different check.
     */
    protected void checkOperationPermission(ServiceContext ses, VfsFile file) throws PermissionException {
        new ReadRequest(ses, getAccount(ses), file).check();
    }

    /**
     * Returns the string's characters; only a one-character input is first XORed with a fixed
     * constant.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x3d;
        }
        return c;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so indexes 0, 5, 10…
     * share a key. It then interns the result so equal values share one String.
     */
    private static String xorString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 61;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

}
