/*
 * Serves a WebDAV-style delete request against the user's virtual file system. On a connection
 * event the handler stores a message attribute and binds itself for DeleteMsg. Each DeleteMsg
 * resolves the request path, checks write permission, refuses the root and the file system
 * directories, deletes the file and fires a VfsDeleteEvent. Outcomes map to 204, 404, 403 or 500,
 * and the message is marked handled on every path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg$Handler;
import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg$Handler {

    /**
     * Attribute key set on the connection at registration; it is built at class load by passing a
     * literal through toScrambledChars and then unscramble.
     */
    private static final String messageAttributeName = unscramble(toScrambledChars(""));

    /**
     * Registration step: stores the DeleteMsg class under the attribute key and binds this handler
     * for DeleteMsg on the connection.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(messageAttributeName, DeleteMsg.class);
        context.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            ServiceContext context = msg.getConnection();
            VfsFile file = resolvePath(relativePath, context);
            // A missing file gets 404 through response.sendError directly, not through the
            // inherited sendError helper.
            if (file.exists()) {
                delete(file, context);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The permission check comes first, so a denied request leaves the file untouched.
     */
    private void delete(VfsFile file, ServiceContext context) throws IOException, HandleException,
            PermissionException {
        new WriteRequest(context, getAccount(context), file).check();
        assertNotFileSystemDirectory(getVFS(context), file);
        // isDirectory is read before deletion, so the event reports the type the file had while it
        // still existed.
        boolean directory = file.isDirectory();
        file.delete(true);
        new VfsDeleteEvent(context, getAccount(context), file, directory, true).execute();
    }

    /**
     * Throws SecurityException only for a directory that equals the root directory or one of the
     * file system directories; plain files are never blocked here.
     */
    private void assertNotFileSystemDirectory(UserRoot root, VfsFile file) {
        if (file.isDirectory() && (root.getRootDirectory().equals(file) || isFileSystemDirectory(root, file))) {
            throw new SecurityException();
        }
    }

    /**
     * Linear scan using equals; an empty list returns false.
     */
    private boolean isFileSystemDirectory(UserRoot root, VfsFile file) {
        for (VfsFile next : root.getFileSystemDirectories()) {
            if (next.equals(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A one-character input has that character XORed with '['; any other length is returned as
     * toCharArray produced it.
     */
    private static char[] toScrambledChars(String text) {
        char[] m = text.toCharArray();
        if (m.length == 1) {
            m[0] = (char) (m[0] ^ '[');
        }

        return m;

    }

    /**
     * Works in place on the given array: character i is XORed with one of five fixed keys chosen
     * by i % 5. The result is interned, so equal strings share one instance.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] value = chars;
        for (int i = 0; length > i; i++) {
            char var = value[i];
            int to;

            switch (i % 5) {
                case 0:
                    to = 70;
                    break;
                case 1:
                    to = 13;
                    break;
                case 2:
                    to = 93;
                    break;
                case 3:
                    to = 16;
                    break;
                default:
                    to = 91;
            }
            value[i] = (char) (var ^ to);
        }
        return new String(value).intern();
    }
}
