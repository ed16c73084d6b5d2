/*
 * Answers WebDAV-style GET and HEAD requests from the user's virtual file system, with one
 * instance bound for both message types. HEAD sets the date, length and content type headers for
 * an existing plain file. GET writes a plain-text listing for a directory, or streams file content
 * from an optional range offset after transfer-limit and file-request checks. Download start and
 * read events bracket each transfer. Missing targets give 404, failed permission checks give 403
 * and other errors give 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg$Handler;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg$Handler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.ReadTask;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg$Handler, GetMsg$Handler {

    /**
     * Prefix that the range header must start with for getOffsetValue to read an offset.
     */
    private static final String RANGE_PREFIX = unscramble(toScrambledChars(""));

    /**
     * Shared literals: index 0 is the header read for the offset, 1 begins the directory listing,
     * 2 and 3 are the attribute keys for GetMsg and HeadMsg, and 4 and 5 name the date and length
     * response headers.
     */
    private static final String[] headerNames = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    /**
     * Registers this same object for both HeadMsg and GetMsg, each under its own attribute key.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(headerNames[3], HeadMsg.class);
        context.bind(HeadMsg.class, this);
        context.setAttribute(headerNames[2], GetMsg.class);
        context.bind(GetMsg.class, this);
    }

    public void handle(HeadMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            VfsFile file = resolvePath(relativePath, msg.getConnection());
            if (file.exists()) {
                // File headers are set only for a plain file outside the collection-resource
                // suffixes; directories and such paths still get 200 with no file headers.
                if (!file.isDirectory() && !isCollectionResourcesPath(relativePath)) {
                    setupFileHeaders(file, request, response);
                }
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
        } catch (Exception e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(GetMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        String relativePath = getRelativePath(request);
        ServiceContext context = msg.getConnection();
        try {
            VfsFile file = resolvePath(relativePath, context);
            if (file.exists()) {
                // Directories get a plain listing; a non-directory whose path ends in a
                // collection-resource suffix gets 404 as if it were absent.
                if (file.isDirectory()) {
                    FileInfo[] infos = getDirListing(relativePath, context, request);
                    writeDirListing(infos, response);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (!isCollectionResourcesPath(relativePath)) {
                    setupFileHeaders(file, request, response);
                    long offset = getOffsetValue(request);
                    writeFileBody(file, response, context, offset);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
        } catch (PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        msg.setHandled();
    }

    /**
     * Reads the start offset of a byte range. Returns 0 when the header is missing, lacks the
     * prefix, has nothing after it or has no separator. Otherwise it parses the text before the
     * separator, so a remainder of 500 followed by the separator gives 500. A non-numeric start
     * throws NumberFormatException, which handle(GetMsg) turns into 500.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String range = request.getHeader(headerNames[0]);
        if (StringTools.isValidString(range) && range.startsWith(RANGE_PREFIX)) {
            String from = range.substring(RANGE_PREFIX.length());
            if (!StringTools.isValidString(from)) {
                return 0;
            }
            int index = from.indexOf("");
            if (index == -1) {
                return 0;
            }
            return Long.parseLong(from.substring(0, index));
        }
        return 0;
    }

    /**
     * True when the path ends with either of two fixed suffixes.
     */
    private boolean isCollectionResourcesPath(String path) {
        return path.endsWith("") || path.endsWith("");
    }

    private void setupFileHeaders(VfsFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setDateHeader(headerNames[4], file.getModificationTime());
        response.setHeader(headerNames[5], String.valueOf(file.getLength()));

        // getSession() creates a session if none exists. The MIME type comes from the servlet
        // context by file name, and a null result leaves the content type unset.
        String contentType = request.getSession()
                .getServletContext()
                .getMimeType(file.getName());

        if (contentType != null) {
            response.setContentType(contentType);
        }
    }

    /**
     * The permission check and the content stream both come before the output stream is obtained,
     * so nothing is written when either fails. The start event fires before the transfer, and the
     * ReadTask fires after it with the listener's byte count, marked successful only when the
     * listener reports no error.
     */
    private void writeFileBody(VfsFile file, HttpServletResponse response, ServiceContext context,
                               long offset) throws IOException, PermissionException {
        OutputStream out = null;
        InputStream in = null;
        try {
            Account account = getAccount(context);
            checkOperationPermission(context, account, file);
            in = getFileContent(file, context, offset);
            out = response.getOutputStream();
            TransferCodec tc = new StreamTransfer();
            DownloadListener listener = new DownloadListener(context, account, file);
            new VfsDownloadStartedEvent(context, account, file).execute();
            tc.encode(in, out, listener);

            new ReadTask(context, account, file, listener.getTotalBytes(),
                    listener.getError() == null).execute();
            out.flush();
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * Checks the session's transfer limits against the files already downloaded, then posts a
     * FileRequest for the account. Any exception from either step is wrapped in
     * PermissionException, which the GET handler reports as 403.
     */
    private void checkOperationPermission(ServiceContext context, Account account, VfsFile file)
            throws PermissionException {
        try {
            WebSessionParameters.getTransferLimits(context)
                    .checkDownload(file, WebSessionParameters.getDownloadedFiles(context));
            context.post(new FileRequest(account, file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    /**
     * Builds the whole body in memory: the fixed leading text, then one file name per line.
     * getBytes() uses the platform default charset.
     */
    private void writeDirListing(FileInfo[] infos, HttpServletResponse response) throws IOException {
        StringBuffer buf = new StringBuffer(headerNames[1]);
        for (FileInfo info : infos) {
            buf.append(info.getName()).append("\n");
        }
        OutputStream out = null;
        try {
            out = response.getOutputStream();
            out.write(buf.toString().getBytes());
            out.flush();
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * A one-character input is XORed with 'u'; any other length is returned as toCharArray
     * produced it.
     */
    private static char[] toScrambledChars(String text) {
        char[] m = text.toCharArray();
        if (m.length == 1) {
            m[0] = (char) (m[0] ^ 'u');
        }

        return m;

    }

    /**
     * Character i is XORed in place with one of five keys chosen by i % 5, then the result is
     * interned.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] value = chars;
        for (int i = 0; length > i; i++) {
            char var = value[i];
            int to;

            switch (i % 5) {
                case 0:
                    to = 96;
                    break;
                case 1:
                    to = 8;
                    break;
                case 2:
                    to = 30;
                    break;
                case 3:
                    to = 110;
                    break;
                case 4:
                    to = 117;
                    break;
                default:
                    to = 117;
            }
            value[i] = (char) (var ^ to);
        }
        return new String(value).intern();
    }

}
