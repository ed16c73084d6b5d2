/*
 * Writes the body of a PUT message into a virtual file, resuming at a header-supplied offset when
 * the file already exists. handle(ConnectionEvent2) registers this instance for PutMsg in the
 * connection context. handle(PutMsg) then resolves the target and its parent, checks access,
 * writes the content and sets a status, mapping exceptions to error codes.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

    private static final String CONTENT_RANGE_PREFIX = unscramble(toScrambledChars(""));
    private static final String strings[] = {
            unscramble(toScrambledChars("")), /*0*/
            unscramble(toScrambledChars("")), /*1*/
            unscramble(toScrambledChars(""))  /*2*/
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext session = event.getConnection();
        session.setAttribute(strings[2], PutMsg.class);
        session.bind(PutMsg.class, this);
    }

    public void handle(PutMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String resourcePath = getRelativePath(request);
            String parentPath = getParentPath(resourcePath);
            ServiceContext session = msg.getSession();
            VfsFile resource = resolvePath(resourcePath, session);
            VfsFile parentResource = resolvePath(parentPath, session);
            // Only a plain-file target inside a directory is written; a directory target, or a
            // parent that is not a directory, gets 409 Conflict.
            if (parentPath != null && parentResource.isDirectory() && !resource.isDirectory()) {
                // checkSecurity signals refusal with HandleException, which the catch below turns
                // into 403 Forbidden.
                checkSecurity(resource, msg.getRequest());
                long offset = 0;
                boolean fileExisted = resource.exists();
                // A new file is always written from offset 0; only an existing file can be resumed
                // at the header-supplied offset.
                if (fileExisted)
                    offset = getOffsetValue(request);
                setFileContent(resource, request.getInputStream(), session, offset);
                // 204 when the file existed, 201 when this request created it; the header set next
                // reports the length after writing.
                response.setStatus(fileExisted ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
                response.setHeader(strings[1], String.valueOf(resource.getLength()));
            } else {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            }
        } catch (HandleException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable error) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Returns 0 unless the header named strings[0] starts with CONTENT_RANGE_PREFIX and, after
     * that prefix, contains the delimiter; the text before the delimiter is parsed as the offset.
     * A non-numeric value throws NumberFormatException, which handle answers with 500.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String contentRange = request.getHeader(strings[0]);
        if (StringTools.isValidString(contentRange) && contentRange.startsWith(CONTENT_RANGE_PREFIX)) {
            contentRange = contentRange.substring(CONTENT_RANGE_PREFIX.length());
            if (!StringTools.isValidString(contentRange))
                return 0;
            int delim = contentRange.indexOf("");
            if (delim == (-1))
                return 0;
            contentRange = contentRange.substring(0, delim);
            return Long.parseLong(contentRange);
        } else
            return 0;
    }

    private static char[] toScrambledChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x42;
        return chars;
    }

    // XOR-decodes the characters with a five-value rotating key
    private static String unscramble(char chars[]) {
        for (int i = 0, len = chars.length; len > i; i++)
            chars[i] ^= (i % 5) == 0 ? 0x4B : (i % 5) == 1 ? 0x4E : (i % 5) == 2 ? 0x77 : (i % 5) == 3 ? 0x77 : 0x42;
        return new String(chars).intern();
    }

}
