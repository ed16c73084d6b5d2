/*
 * Serves one VFS file as an HTTP download. On connection setup the handler binds itself to
 * DownloadMsg. For each message with a usable path, it checks transfer limits and file-request
 * permission and runs the security check. It then sets attachment headers, fires a
 * download-started event and streams the file through a StreamTransfer codec whose
 * DownloadListener counts bytes. A ReadTask with the byte total and success flag runs afterwards.
 * Failures set an error key, and if nothing has been committed yet, the response is reset and the
 * list view is rendered in place of file content.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg$Handler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.ReadTask;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg$Handler {

    /**
     * Keys are produced by xorChars then xorString and used by fixed index as result keys, header
     * names and values, encoding arguments and the attribute name. Moving an entry changes every
     * use of that index.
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
                    xorChars("")),
            xorString(
                    xorChars(""))
    };

    public void handle(ConnectionEvent2 e) {
        ConnectionContext context = e.getConnection();
        // Binds this instance to DownloadMsg on this connection, under the attribute stored just
        // before.
        context.setAttribute(strings[11], DownloadMsg.class);
        context.bind(DownloadMsg.class, this);
    }

    public void handle(DownloadMsg message) {
        ResponseResult result = message.getResult();

        // StringTools.isValidString gates the download; an invalid path only sets the strings[10]
        // error key unless breakAfterFirst is set.
        if (StringTools.isValidString(message.getPath())) {
            download(message);
        } else {
            result.setErrorKey(strings[10]);

            if (breakAfterFirst) {
                download(message);
            }
        }

        // A committed response cannot be reset. Once streaming has sent bytes, an error leaves the
        // partial download as sent instead of switching to the list view.
        if (result.isError() && !message.getResponse().isCommitted()) {
            message.getResponse().reset();
            createListView(message).render(message.getRequest(), message.getResponse());
        }

        message.setHandled();
    }

    /**
     * The streams start as null so the finally block has defined values even when the failure
     * happens before either one is opened.
     */
    private void download(DownloadMsg message) {
        ConnectionContext context = message.getConnection();
        String path = message.getPath();
        HttpServletResponse resp = message.getResponse();
        ResponseResult result = message.getResult();
        InputStream is = null;
        OutputStream os = null;

        try {
            Account account = getAccount(context);
            VfsFile file = getVFS(context).getFile(path);
            checkOperationPermission(context, account, file);
            checkSecurity(file, message.getRequest());
            is = file.getInputStream(0L);
            os = resp.getOutputStream();
            TransferCodec codec = new StreamTransfer();
            DownloadListener listener = new DownloadListener(context, account, file);
            // Headers are written only after the permission and security checks pass, so a
            // rejected request never gets attachment headers.
            setHeaders(message.getRequest(), resp, file);
            new VfsDownloadStartedEvent(context, account, file).execute();
            // The listener tracks bytes copied and any error. ReadTask then receives that total
            // and a success flag that is true only when no error was recorded.
            codec.encode(is, os, listener);
            os.flush();
            new ReadTask(context, account, file, listener.getTotalBytes(), listener.getError() == null).execute();
        } catch (PermissionException e) {
            result.setErrorKey(strings[3]);
        } catch (SecurityException e) {
            result.setErrorKey(strings[2]);
        } catch (Exception e) {
            result.setErrorKey(strings[4]);
        } finally {
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    /**
     * Any failure from the transfer-limit check or from posting the FileRequest is wrapped in
     * PermissionException, so handle reports it under the permission key.
     */
    private void checkOperationPermission(ConnectionContext context, Account account, VfsFile file) throws PermissionException {
        try {
            WebSessionParameters.getTransferLimits(context).
                    checkDownload(file, WebSessionParameters.getDownloadedFiles(context));
            context.post(new FileRequest(account, file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    /**
     * reset drops anything already buffered before the status, type, disposition and length are
     * set.
     */
    private void setHeaders(HttpServletRequest request, HttpServletResponse response, VfsFile file) throws Exception {
        response.reset();
        response.setStatus(200);
        response.setContentType(strings[0]);
        response.setHeader(strings[1], getContentDispositionValue(request, file.getName()));
        response.setContentLength((int) file.getLength());
    }

    /**
     * URLEncoder percent-encodes the name using the charset named by strings[8]. replaceAll then
     * treats strings[9] as a regular expression. The prefix chosen by isMSIE is prepended to the
     * result.
     */
    private String getContentDispositionValue(HttpServletRequest request, String name) throws UnsupportedEncodingException, HeaderException {
        String encodedName = URLEncoder.encode(name, strings[8]).replaceAll(strings[9], strings[7]);
        if (isMSIE(request)) {
            return strings[5] + encodedName;
        } else {
            return strings[6] + encodedName;
        }
    }

    /**
     * Returns false when the request header named by strings[13] is absent. Otherwise it is true
     * only if that header contains strings[12].
     */
    private boolean isMSIE(HttpServletRequest request) {
        String header = request.getHeader(strings[13]);
        return header != null && header.indexOf(strings[12]) != -1;
    }

    /**
     * @param string to convert
     * @return XORed string
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        // For a one-character input, 47 here followed by xorString's index-0 key 14 gives a
        // combined XOR of 47 ^ 14 = 33.
        if (chars.length == 1) {
            chars[0] ^= 47;
        }
        return chars;
    }

    /**
     * @param chars to convert
     * @return XOR string
     */
    private static String xorString(char[] chars) {
        // Each char is XORed in place with a key cycling 14, 60, 102, 116, 47 by i % 5. For
        // example, index 9 gives 9 % 5 = 4, so the key is 47.
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 47;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
