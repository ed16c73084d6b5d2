/*
 * Handles WebDAV-style collection creation in the user's virtual file system. On a connection
 * event the handler binds itself for MkcolMsg. Each message resolves both the target path and its
 * parent. A new directory is created only inside an existing parent directory, and a
 * VfsDirectoryCreateEvent follows. The handler answers 201, 405 with an Allow header, 409, 403 or
 * 500, and always marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg$Handler;
import com.elrorio.inet.vfs.VfsDirectoryCreateEvent;
import com.elrorio.inet.vfs.ReadRequest;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg$Handler {

    /**
     * Header name used to list the allowed methods when the target already exists.
     */
    private static final String ALLOW_HEADER = unscramble(toScrambledChars(""));
    private static final String messageAttributeName = unscramble(toScrambledChars(""));

    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(messageAttributeName, MkcolMsg.class);
        context.bind(MkcolMsg.class, this);
    }

    public void handle(MkcolMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            String parentPath = getParentPath(relativePath);
            ServiceContext context = msg.getConnection();
            VfsFile directory = resolvePath(relativePath, context);
            VfsFile parent = resolvePath(parentPath, context);
            // A null parent path, or a parent that is not a directory, gives 409. Inside an
            // existing parent directory, a new target is created and answered with 201. An
            // existing target gets an Allow header and 405.
            if (parentPath != null && parent.isDirectory()) {
                if (!directory.exists()) {
                    createDirectory(directory, context);
                    response.setStatus(HttpServletResponse.SC_CREATED);
                } else {
                    String allowedMethods = getAllowedMethods(directory);
                    response.addHeader(ALLOW_HEADER, allowedMethods);
                    sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                }
            } else {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            }
        } catch (HandleException | PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The request check runs before the directory is created, and the event fires only after
     * createDirectory returns, so a failed creation fires no event.
     */
    private void createDirectory(VfsFile directory, ServiceContext context) throws IOException, HandleException,
            PermissionException {
        new ReadRequest(context, getAccount(context), directory).check();
        directory.createDirectory();
        new VfsDirectoryCreateEvent(context, getAccount(context), directory, true).execute();
    }

    /**
     * A one-character input is XORed with '^'; any other length is returned as toCharArray
     * produced it.
     */
    private static char[] toScrambledChars(String text) {
        char[] m = text.toCharArray();
        if (m.length == 1) {
            m[0] = (char) (m[0] ^ '^');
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
                    to = 68;
                    break;
                case 1:
                    to = 127;
                    break;
                case 2:
                    to = 26;
                    break;
                case 3:
                    to = 107;
                    break;
                case 4:
                    to = 94;
                    break;
                default:
                    to = 94;
            }
            value[i] = (char) (var ^ to);
        }
        return new String(value).intern();
    }
}
