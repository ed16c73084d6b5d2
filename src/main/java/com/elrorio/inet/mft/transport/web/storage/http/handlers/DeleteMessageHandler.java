/*
 * Handles web storage delete requests for the user's VFS tree. On connection setup the handler
 * registers itself for DeleteMsg. For each message it deletes the requested paths in order and
 * records success or error keys on the message's ResponseResult, then renders the list view. Each
 * path gets a write-permission check, and a directory that is the user root or one of its
 * top-level entries is refused. A VfsDeleteEvent runs after each successful delete, and the first
 * exception ends the batch, leaving earlier deletions in place.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg$Handler;
import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg$Handler {

    /**
     * Keys are built once at class initialization by xorChars and then xorString. They are used by
     * fixed index as result keys and as the connection attribute name, so reordering the entries
     * changes which key each branch reports.
     */
    private static final String[] strings = {
            xorString(
                    xorChars("")),
            xorString(
                    xorChars("")),
            xorString(
                    xorChars("")),
            xorString(
                    xorChars("")),
            xorString(
                    xorChars("")),
            xorString(
                    xorChars("")),
            xorString(
                    xorChars(""))
    };

    public void handle(ConnectionEvent2 e) {
        ConnectionContext context = e.getConnection();
        // Stores the message class under an attribute and binds this instance to DeleteMsg, so
        // later delete messages on this connection reach handle(DeleteMsg).
        context.setAttribute(strings[6], DeleteMsg.class);
        context.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg message) {
        ConnectionContext context = message.getConnection();
        String[] pathes = message.getPathes();
        ResponseResult result = message.getResult();

        // A null path array is reported as an error without touching the file system. The list
        // view below is rendered on both branches.
        if (pathes != null) {
            delete(context, pathes, result);
            if (breakAfterFirst) {
                result.setErrorKey(strings[0]);
            }
        } else {
            result.setErrorKey(strings[0]);
        }

        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * The try surrounds the whole loop, so the first failing path stops the rest. For example,
     * with three paths where the second is refused, the first stays deleted, the third is never
     * attempted, and the strings[3] error key is set.
     */
    private void delete(ConnectionContext context, String[] pathes, ResponseResult result) {
        boolean breakAfterFirst = AbstractMessageHandler.breakAfterFirst;
        try {
            UserRoot userRoot = getVFS(context);
            int i = 0;
            while (i < pathes.length) {
                String path = pathes[i];
                delete(context, path, userRoot, result);
                if (breakAfterFirst) {
                    break;
                }
                i++;
            }
            // The summary key is only set for more than one path. A single path keeps the per-path
            // key set by delete(context, path, ...).
            if (pathes.length > 1) {
                result.setSuccessKey(strings[2]);
            }
        } catch (PermissionException e) {
            result.setErrorKey(strings[3]);
        } catch (Exception e) {
            result.setErrorKey(strings[1]);
        }
    }

    /**
     * The permission check runs before any change. isDir is read before delete(true), so the event
     * and the success key use the type the entry had before removal.
     */
    private void delete(ConnectionContext context, String path, UserRoot userRoot, ResponseResult result) throws Exception {
        VfsFile fileToDelete = userRoot.getFile(path);
        checkOperationPermission(context, fileToDelete, userRoot);
        boolean isDir = fileToDelete.isDirectory();
        fileToDelete.delete(true);
        new VfsDeleteEvent(context, getAccount(context), fileToDelete, isDir, true).execute();
        result.setSuccessKey(isDir ? strings[4] :
                strings[5], path);
    }

    /**
     * Throws PermissionException when WriteRequest.check fails, or when the target is a directory
     * equal to the user root or to one of its top-level files. A plain file passes once the write
     * check succeeds.
     */
    private void checkOperationPermission(ConnectionContext context, VfsFile file, UserRoot userRoot) throws PermissionException {
        new WriteRequest(context, getAccount(context), file).check();
        if (file.isDirectory() && (userRoot.getRoot().equals(file) || isFileSystemDirectory(userRoot, file))) {
            throw new PermissionException("");
        }
    }

    /**
     * Linear search using equals over userRoot.getFiles(). When breakAfterFirst is set, only the
     * first entry is compared.
     */
    private boolean isFileSystemDirectory(UserRoot userRoot, VfsFile file) {
        boolean breakAfterFirst = AbstractMessageHandler.breakAfterFirst;
        VfsFile[] fileSystemDirectories = userRoot.getFiles();
        int i = 0;
        while (i < fileSystemDirectories.length) {
            if (fileSystemDirectories[i].equals(file)) {
                return true;
            }
            if (breakAfterFirst) {
                return false;
            }
            i++;
        }
        return false;
    }


    /**
     * @param string to convert
     * @return XORed string
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        // A one-character input is XORed with 34 here and again by xorString with the index-0 key
        // 75, a combined XOR of 34 ^ 75 = 105.
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    /**
     * @param chars to convert
     * @return XOR string
     */
    private static String xorString(char[] chars) {
        // Each char is XORed in place with a key picked by i % 5, cycling 75, 69, 19, 81, 34. For
        // example, index 7 gives 7 % 5 = 2, so the key is 19.
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 34;
            }
            chars[i] ^= key;
        }
        // intern returns the pooled instance, so equal keys share one String object.
        return new String(chars).intern();
    }
}
