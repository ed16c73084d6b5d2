/*
 * Handles directory-change messages. On a connection event it stores message classes under two
 * connection attributes and binds itself to CwdMsg and CdupMsg. For a CwdMsg with a valid path it
 * resolves the target, checks permissions, makes it the current directory and fires
 * VfsDirectoryChangeEvent; otherwise it sets the empty-directory error. Either way it renders the
 * listing of the directory that is current afterwards and marks the message handled, so errors
 * appear on the same page.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg$Handler;
import com.elrorio.inet.vfs.VfsDirectoryChangeEvent;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg$Handler {

    /**
     * These hide the parent's error keys of the same names and are built with this class's own
     * masks.
     */
    private static final String ERROR_EMPTY_DIR = xorString(xorChars(""));
    private static final String ERROR_ACCESS_DENIED = xorString(xorChars(""));
    private static final String ERROR_IO = xorString(xorChars(""));

    /**
     * Each message class is recorded under a connection attribute before the handler is bound for
     * it.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.setAttribute(lookupStrings[0], CwdMsg.class);
        connection.bind(CwdMsg.class, this);
        connection.setAttribute(lookupStrings[1], CdupMsg.class);
        connection.bind(CdupMsg.class, this);
    }

    public void handle(CwdMsg msg) {
        ConnectionContext connection = msg.getConnectionContext();
        String path = msg.getPath();
        ResponseResult result = msg.getResult();
        // A directory change is attempted only for a path accepted by isValidString.
        if (StringTools.isValidString(path)) {
            changeDirectory(connection, path, result);
            if(breakAfterFirst) result.setErrorKey(ERROR_EMPTY_DIR);
        } else {
            result.setErrorKey(ERROR_EMPTY_DIR);
        }
        // The listing is rendered after any change, so it shows either the new directory or the
        // unchanged one along with the error key.
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The old directory is captured before setCurrentDirectory so the event can carry both old and
     * new. The current directory changes only after both checks pass. If the event itself fails,
     * the change stays in effect while the result reports ERROR_IO.
     */
    private void changeDirectory(ConnectionContext connection, String path, ResponseResult result) {
        try {
            UserRoot vfs = getVFS(connection);
            VfsFile getDir = vfs.getFile(path);
            VfsFile currentDir = vfs.getCurrentDirectory();
            checkOperationPermission(vfs, getDir);
            checkListOperationPermission(connection, getDir);
            vfs.setCurrentDirectory(getDir.getPath());
            new VfsDirectoryChangeEvent(connection, getAccount(connection), currentDir, getDir, true).fire();
        } catch (SecurityException ex) {
            // Security and permission failures both map to access denied; any other failure maps
            // to the I/O key.
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (PermissionException ex) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable ex) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(UserRoot vfs, VfsFile getDir) throws VfsException { }

    /**
     * Same scheme as the parent's helper but with its own constant; it is private, so the parent's
     * version is never used here.
     */
    private static char[] xorChars(String input) { char[] result = input.toCharArray(); if (result.length == 1) { result[0] ^= (char) '7'; } return result; }

    private static String xorString(char[] input) {
        char[] output = input;
        int i = 0; while (i < output.length) { output[i] = (char) (output[i] ^ getMask(i)); i++; }
        return new String(output).intern();
    }

    /**
     * Five masks that repeat by index modulo five, different from the parent's set.
     */
    private static int getMask(int index) {
        switch (index % 5) {
            case 0: return (int) 'R';
            case 1: return (int) 1;
            case 2: return (int) '\\';
            case 3: return (int) 'T';
            default: return (int) '7';
        }
    }

    /**
     * The two attribute names that handle(ConnectionEvent2) uses for the CwdMsg and CdupMsg
     * classes.
     */
    private static final String[] lookupStrings = new String[2];
    static {
        lookupStrings[0] = xorString(xorChars(""));
        lookupStrings[1] = xorString(xorChars(""));
    }
}
