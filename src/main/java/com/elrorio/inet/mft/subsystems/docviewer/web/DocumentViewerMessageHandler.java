/*
 * Serves the document viewer. It is bound to each connection, renders the viewer page, converts a
 * file into a Document on a POST, and streams converted output back. Converted documents live in a
 * per-session Registry keyed by logical name; the registry is created on first use and cleared by
 * DocumentRegistryCleaner when the session ends. Each message first passes DocumentValidator.
 * Conversion and download then re-resolve the virtual file and check three things: its download
 * flag, a FileRequest posted to the connection, and that a secured file is reached over a secure
 * request. Every handle path calls setHandled on its message.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.DocumentConversionEvent;
import com.elrorio.inet.mft.subsystems.docviewer.ConvertionException;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.FileView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class DocumentViewerMessageHandler implements UpdateHandler, GetDocumentViewerMessage.Handler, ConvertDocumentMessage.Handler, GetDocumentMessage.Handler {

    /**
     * Holds, by index: 0 the account attribute, 1 the UserRoot attribute, 2 the fallback logical
     * name, 3 the reply format, 4 the log message, 5 the logger name, 6 and 7 the error and
     * success views, 8 the view key for the file name, and 9 to 11 the connection attributes for
     * the three message classes.
     */
    private static final String[] STRINGS;
    private static final String ROOT_DIR;
    public static final String REGISTRY_SESSION_ATTRIBUTE;
    /**
     * This instance field is set after the static block has run, so STRINGS is already filled when
     * the logger name is read.
     */
    private final Logger logger = Logger.getLogger(STRINGS[5]);

    /**
     * For each of the three message types, the handler records the class under a connection
     * attribute and binds this handler to it, so one instance serves all three.
     */
    public void handle(ConnectionEvent2 connectionEvent2) {
        ConnectionContext conn = connectionEvent2.getConnection();
        conn.setAttribute(STRINGS[9], GetDocumentViewerMessage.class);
        conn.bind(GetDocumentViewerMessage.class, this);
        conn.setAttribute(STRINGS[10], ConvertDocumentMessage.class);
        conn.bind(ConvertDocumentMessage.class, this);
        conn.setAttribute(STRINGS[11], GetDocumentMessage.class);
        conn.bind(GetDocumentMessage.class, this);
    }

    public void handle(GetDocumentViewerMessage message) {
        int counter = GetDocumentViewerMessage.counter;
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        // The view chosen depends on whether validation left the result successful. Either view
        // receives the result and the requested file name.
        View view = new JstlView(result.isSuccess() ? STRINGS[7] : STRINGS[6]);
        view.addObject(result);
        view.addObject(STRINGS[8], message.getFilename());
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (counter != 0) {
            int depth = AbstractEvent.dispatchDepth;
            depth++;
            AbstractEvent.dispatchDepth = depth;
        }
    }

    /**
     * A validation failure gives 404 before any conversion. An existing registry entry for the
     * logical name is reused; otherwise the file is converted and stored. Any exception, including
     * PermissionException and the SecurityException from checkSecurity, is logged and replaced by
     * the fallback name. The plain-text reply is produced on both the success and the failure
     * path.
     */
    public void handle(ConvertDocumentMessage message) {
        RequestContext requestContext = message.getRequestContext();
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        String logicalName = message.getLogicalName();
        try {
            Registry registry = getRegistry(requestContext);
            Document document = registry.get(logicalName);
            if (document == null) {
                registry.set(convert(message));
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, STRINGS[4], e);
            logicalName = STRINGS[2];
        }
        new PlainTextView(String.format(STRINGS[3], logicalName)).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(GetDocumentMessage message) {
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        try {
            // Downloads work only for documents already converted in this session; an unknown
            // logical name yields 404.
            Document document = getRegistry(message.getRequestContext()).get(message.getLogicalName());
            if (document == null) {
                sendError(404, message.getResponse());
                message.setHandled();
                return;
            }
            // The returned file is discarded. The call is made for its permission and security
            // checks, which run again on each download. PermissionException maps to 403 and
            // VfsException maps to 404.
            resolveFile(document.getVirtualPath(), message.getConnectionContext(), message.getRequest().isSecure());
            // The bytes are served from the document's local path, not from the virtual file.
            new FileView(document.getLocalPath()).render(message.getRequest(), message.getResponse());
        } catch (PermissionException e) {
            sendError(403, message.getResponse());
        } catch (VfsException e) {
            sendError(404, message.getResponse());
        }
        message.setHandled();
    }

    /**
     * The cast to LocalVirtualFile is needed to reach the real path handed to the converter. The
     * conversion event receives the domain, the absolute source path, the per-user target
     * directory and the logical name. The virtual path is stored on the Document so later
     * downloads can re-check permissions against it.
     */
    private Document convert(ConvertDocumentMessage message) throws VfsException, PermissionException, ConvertionException {
        LocalVirtualFile file = (LocalVirtualFile) resolveFile(message.getFilename(), message.getConnectionContext(), message.getRequest().isSecure());
        String name = message.getLogicalName();
        String filePath = new File(file.getRealPath()).getAbsolutePath();
        String targetFolderPath = getTargetDir(message.getRequestContext()).getAbsolutePath();
        Document document = new DocumentConversionEvent(message.getDomain(), filePath, targetFolderPath, name).dispatch().getDocument();
        document.setVirtualPath(file.getPath());
        return document;
    }

    /**
     * The first call in a session creates an empty Registry and stores it; later calls return that
     * same instance.
     */
    private Registry getRegistry(RequestContext context) {
        Registry registry = (Registry) context.getHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE);
        if (registry == null) {
            registry = new Registry();
            context.setHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE, registry);
        }
        return registry;
    }

    /**
     * Order: lookup, then permission, then security. A VfsException from lookup propagates; a
     * failed check throws PermissionException or SecurityException.
     */
    private VfsFile resolveFile(String path, ConnectionContext connectionContext, boolean secured) throws VfsException, PermissionException {
        UserRoot userRoot = (UserRoot) connectionContext.getAttribute(STRINGS[1]);
        VfsFile source = userRoot.getFile(path);
        checkOperationPermission(connectionContext, source);
        checkSecurity(source, secured);
        return source;
    }

    /**
     * Two gates must pass: the file's own download flag, then a FileRequest posted to the
     * connection. Any failure from post is rethrown as a PermissionException that keeps the cause.
     */
    private void checkOperationPermission(ConnectionContext connectionContext, VfsFile source) throws PermissionException {
        if (!source.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        }
        try {
            connectionContext.post(new FileRequest(getAccount(connectionContext), source));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void checkSecurity(VfsFile file, boolean secured) {
        // Only secured files require a secure request; unsecured files pass either way.
        if (file.isSecured() && !secured) {
            throw new SecurityException();
        }
    }

    /**
     * Output is separated per user. For temp dir T, domain d and user u, the path is
     * T/ROOT_DIR/d/u.
     */
    private File getTargetDir(RequestContext context) {
        AuthToken authentication = context.getAuthentication();
        File tmpDir = WebTools.getTempDirectory(context.getRequest().getSession().getServletContext());
        return new File(tmpDir, ROOT_DIR + File.separator + authentication.getDomain() + File.separator + authentication.getUsername());
    }

    private Account getAccount(ConnectionContext context) {
        return (Account) context.getAttribute(STRINGS[0]);
    }

    private void sendError(int code, HttpServletResponse response) {
        // If sendError fails with IOException, the response is reset and only the status is set,
        // so the code is still reported.
        try {
            response.sendError(code);
        } catch (IOException e) {
            response.reset();
            response.setStatus(code);
        }
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /**
     * Uses the same per-index XOR scheme as the other classes, with this class's five keys.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The array is filled completely before it is published to STRINGS.
        String[] strings = new String[12];
        ROOT_DIR = decode(unmask(""));
        REGISTRY_SESSION_ATTRIBUTE = decode(unmask(""));
        strings[0] = decode(unmask(""));
        strings[1] = decode(unmask(""));
        strings[2] = decode(unmask(""));
        strings[3] = decode(unmask(""));
        strings[4] = decode(unmask(""));
        strings[5] = decode(unmask(""));
        strings[6] = decode(unmask(""));
        strings[7] = decode(unmask(""));
        strings[8] = decode(unmask(""));
        strings[9] = decode(unmask(""));
        strings[10] = decode(unmask(""));
        strings[11] = decode(unmask(""));
        STRINGS = strings;
    }
}
