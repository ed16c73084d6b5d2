/*
 * Renames a file or directory in the user's virtual file system for a WebDAV-style move request.
 * On a connection event the handler binds itself for MoveMsg. Each message reads the source and
 * destination paths, rejects a missing or identical destination, and checks rename permission on
 * both ends and that the source is not a file system directory. It then renames the source.
 * Results are 204, 400, 403 or 500, and the message is marked handled in finally.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg$Handler;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg$Handler {

    /**
     * Index 0 is the connection attribute key; 1 and 2 are the exception messages for the two
     * refusals in checkOperationPermission.
     */
    private static final String[] textValues =  {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(textValues[0], MoveMsg.class);
        context.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            // A missing destination gives 400, and a destination equal to the source gives 403.
            // The early returns still pass through finally, so the message is marked handled.
            String destinationPath = getDestinationPath(request);
            if (destinationPath == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            if (destinationPath.equals(relativePath)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            ServiceContext context = msg.getConnection();
            UserRoot vfs = getVFS(context);
            // Both paths go straight to vfs.getFile rather than through resolvePath.
            VfsFile source = vfs.getFile(relativePath);
            VfsFile destination = vfs.getFile(destinationPath);

            try {
                checkOperationPermission(context, source, destination, vfs);
                source.rename(destination);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } catch (IOException e) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            }
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }


    /**
     * Refuses first when renaming is not allowed on either the source's or the destination's
     * permissions, then when the source is one of the user root's file system directories.
     */
    protected void checkOperationPermission(ConnectionContext context, VfsFile source, VfsFile destination, UserRoot userRoot)
            throws Exception {
        if (!source.getPermissions().isFileRenamingAllowed() || !destination.getPermissions().isFileRenamingAllowed()) {
            throw new Exception(textValues[2]);
        }
        if (isFileSystemDirectory(source, userRoot)) {
            throw new Exception(textValues[1]);
        }
    }

    /**
     * Linear scan by equals over the user root's file system directories; an empty array returns
     * false.
     */
    protected boolean isFileSystemDirectory(VfsFile directory, UserRoot userRoot) {
        VfsFile[] vfsArray = userRoot.getFileSystemDirectories();
        for (VfsFile vfs : vfsArray) {
            if (vfs.equals(directory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A one-character input is XORed with '['; any other length is returned as toCharArray
     * produced it.
     */
    private static char[] toScrambledChars(String text) {
        char[] m = text.toCharArray();
        if (m.length == 1) {
            m[0] = (char) (m[0] ^ '[');
        }

        return m;

    }

    /**
     * XORs character i in place with one of five keys chosen by i % 5 and interns the result.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] value = chars;
        for (int i = 0; length > i; i++) {
            char var = value[i];
            int to;

            switch (i % 5) {
                case 0:
                    to = 105;
                    break;
                case 1:
                    to = 30;
                    break;
                case 2:
                    to = 17;
                    break;
                case 3:
                    to = 52;
                    break;
                case 4:
                    to = 91;
                    break;
                default:
                    to = 91;
            }
            value[i] = (char) (var ^ to);
        }
        return new String(value).intern();
    }

}
