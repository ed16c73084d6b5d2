/*
 * Handles COPY requests. On connection it records the CopyMsg class under a context attribute and
 * binds itself to that message. A copy takes the request path as the source and the Destination
 * header as the target, and rejects a missing or identical destination. If the target exists and
 * the overwrite header is not set, it answers 412. The recursive copy collects each failed target
 * path with a status code; one failure becomes the response, and a new target copied with no
 * failures gets 201. Any throwable becomes 500, and the message is marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg$Handler;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.ReadRequest;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsDirectoryCreateEvent;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg$Handler {

    private static final String attributeKey = unscramble(toScrambledChars(""));

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.setAttribute(attributeKey, CopyMsg.class);
        context.bind(CopyMsg.class, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(CopyMsg msg) {
        boolean e = enabled;

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String source = getRelativePath(request);
            String destination = getDestinationPath(request);

            // getDestinationPath returns null for an absent or unparsable header, answered with
            // 400.
            if (destination == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                if (!e) return;
            }
            // Copying a resource onto itself is refused with 403.
            if (destination.equals(source)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                if (!e) return;
            }

            ServiceContext context = msg.getContext();
            VfsFile sourceFile = resolvePath(source, context);
            VfsFile destinationFile = resolvePath(destination, context);
            UserRoot vfs = getVFS(context);

            if (sourceFile.exists()) {
                if (destinationFile.exists()) {
                    // With overwrite, the copy writes over the existing target without deleting it
                    // first; when nothing fails, no status is set, so the response keeps the
                    // container's default.
                    if (isOverwrite(request)) {
                        sendFailure(response, copy(sourceFile, destinationFile, vfs, context, request));
                        if (!e) return;
                    }
                    sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
                    if (!e) return;
                }
                // A new target gets 201 only when the failure map is empty; otherwise the
                // failure's status has already been sent.
                if (!sendFailure(response, copy(sourceFile, destinationFile, vfs, context, request))) {
                    response.setStatus(HttpServletResponse.SC_CREATED);
                }
                if (!e) return;
            }
            // Reached when the source does not exist.
            sendError(response, HttpServletResponse.SC_NOT_FOUND);
        } catch (Throwable exception) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    @SuppressWarnings("unchecked")
    private Map copy(VfsFile s, VfsFile d, UserRoot vfs, ServiceContext context, HttpServletRequest request) {
        boolean E = enabled;

        Map paths = new HashMap();
        try {
            if (s.isDirectory()) {
                createDirectory(context, d);
                if (getDepth(request) == Depth.INFINITY) {
                    checkSecurity(s, request);
                    FileInfo[] files = getDirListing(s, context, request);
                    for (FileInfo info : files) {
                        paths.putAll(copy(vfs.getFile(s.getPath() + "" + info.getName()), vfs.getFile(d.getPath() + "" + info.getName()), vfs, context, request));
                        if (E) break;
                    }
                }
                if (!E) return paths;
            }
            setFileContent(d, getFileContent(s, context), context);
        } catch (PermissionException e) {
            paths.put(d.getPath(), String.valueOf(HttpServletResponse.SC_FORBIDDEN));
        } catch (Exception e) {
            paths.put(d.getPath(), String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        }
        return paths;
    }

    // answers the status of a copy that failed (the paths copy returns); false when none failed
    private boolean sendFailure(HttpServletResponse response, Map failures) {
        if (failures.isEmpty()) {
            return false;
        }
        // Takes one entry in HashMap iteration order, so with several failures it is not defined
        // which status is sent; the values are stringified codes, which parseInt turns back into
        // numbers.
        sendError(response, Integer.parseInt((String) failures.values().iterator().next()));
        return true;
    }

    private void createDirectory(ServiceContext context, VfsFile d) throws HandleException, IOException, PermissionException {
        // The account check runs before creation, and the creation event is dispatched only after
        // the directory exists.
        new ReadRequest(context, getAccount(context), d).check();
        d.createDirectory();
        new VfsDirectoryCreateEvent(context, getAccount(context), d, true).dispatch();
    }

    /**
     * A one-character input gets an extra XOR with 123 before unscramble; longer inputs pass
     * through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 123;
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0) ? 1 : (i % 5 == 1) ? 62 : (i % 5 == 2) ? 8 : (i % 5 == 3) ? 120 : 123;
        }
        return new String(chars).intern();
    }
}
