/*
 * Handles rename requests on the session user's virtual file system and re-renders the listing. On
 * a connection event the handler binds itself for RenameMsg. A message missing its source or
 * destination gets an empty-filename error. Otherwise rename resolves both paths against the user
 * root and requires both files to allow renaming. It also refuses any source that is a top-level
 * entry of the root. After that it renames, records success with both names and dispatches a
 * VfsRenameEvent. Every exception becomes an error key, so the list view is always rendered and
 * the message marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsRenameEvent;

import java.io.IOException;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

    /**
     * Index 0 and 1 are the exception messages thrown by checkOperationPermission; index 2 is the
     * session attribute name.
     */
    private static final String[] encodedStrings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
    };

    /**
     * Result keys for the outcomes of handle and rename: missing name, denied, I/O failure,
     * success.
     */
    private static final String ERROR_EMPTY_FILENAME = xorString(xorChars(""));
    private static final String ERROR_ACCESS_DENIED = xorString(xorChars(""));
    private static final String ERROR_IO = xorString(xorChars(""));
    private static final String SUCCESS_MSG = xorString(xorChars(""));

    public void handle(ConnectionEvent2 event) {
        ServiceContext ses = event.getConnection();
        // Stores the message class under a session attribute and binds this handler to RenameMsg
        // for the session.
        ses.setAttribute(encodedStrings[2], RenameMsg.class);
        ses.bind(RenameMsg.class, this);
    }

    public void handle(RenameMsg message) {
        ServiceContext ses = message.getServiceContext();
        String sourceFile = message.getSource();
        String targetFile = message.getDestination();
        ResponseResult result = message.getResult();
        // Without both names nothing can be resolved, so the missing-name key is set.
        if (sourceFile == null || targetFile == null) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            if (breakAfterFirst) {
                rename(ses, sourceFile, targetFile, result);
            }
        } else {
            rename(ses, sourceFile, targetFile, result);
        }
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * IOException is caught first and maps to ERROR_IO. Any other exception, including the plain
     * Exceptions thrown by checkOperationPermission, maps to ERROR_ACCESS_DENIED.
     */
    private void rename(ServiceContext ses, String sourceName, String targetName, ResponseResult result) {
        try {
            UserRoot rootFile = getVFS(ses);
            VfsFile sourceFile = rootFile.getFile(sourceName);
            VfsFile targetFile = rootFile.getFile(targetName);
            // Checked before sourceFile.rename, so a refused rename leaves both files untouched
            // and dispatches no event.
            checkOperationPermission(ses, sourceFile, targetFile, rootFile);
            sourceFile.rename(targetFile);
            // Success arguments are the request paths as given, in order source then target.
            result.setSuccessKey(SUCCESS_MSG, new String[]{sourceName, targetName});
            // Dispatched only after rename returned normally.
            new VfsRenameEvent(ses, getAccount(ses), sourceFile, targetFile, true).dispatch();
        } catch (IOException e) {
            result.setErrorKey(ERROR_IO);
        } catch (Exception e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        }
    }

    /**
     * Both source and target must allow renaming. For example, if the source allows it but the
     * target does not, an Exception with encodedStrings[1] is thrown. The top-level-entry rule,
     * with encodedStrings[0], is applied only when both pass.
     */
    protected void checkOperationPermission(ServiceContext ses, VfsFile sourceFile, VfsFile targetFile, UserRoot rootFile) throws Exception {
        if (!sourceFile.getPermissions().isFileRenamingAllowed() || !targetFile.getPermissions().isFileRenamingAllowed()) {
            throw new Exception(encodedStrings[1]);
        } else {
            if (isFileSystemDirectory(sourceFile, rootFile)) {
                throw new Exception(encodedStrings[0]);
            }
        }
    }

    /*
     * Checks if the given file is one of the top-level entries of the given file system.
     */
    protected boolean isFileSystemDirectory(VfsFile sourceFile, UserRoot rootFile) {
        VfsFile[] fs = rootFile.listFiles();
        boolean b = breakAfterFirst;
        for (int i = 0; i < fs.length; i++) {
            // A match uses equality as defined by VfsFile.equals against the root's listing.
            if (fs[i].equals(sourceFile)) {
                return true;
            }
            if (b) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns the string's characters; only a one-character input is first XORed with a fixed
     * constant.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x27;
        }
        return c;
    }
    
    /**
     * XORs each character with one of five keys picked by its index modulo 5, then interns the
     * result.
     */
    private static String xorString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 39;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

}
