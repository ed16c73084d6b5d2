/*
 * Handles upload, upload-cancel and upload-progress messages once this handler is registered on a
 * connection. Each multipart file in an upload request is written into the session's virtual file
 * system through a text or stream codec. An UploadProgressToken kept per request context gives
 * progress polls, cancels and later uploads the same state. Each file passes validation, an
 * in-progress check, limit and permission checks, and is then decoded while an UploadListener
 * updates the token. Failures become error keys on the result. The breakAfterFirst flag narrows
 * each loop to its first element.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.CompressedTextTransfer;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FileUploadData;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.FormData;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadProgressView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadProgressMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler, UploadCancelMsg.Handler, UploadProgressMsg.Handler {

    private static final String[] strings = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};
    private static final String ASCII_MODE_VALUE = xorString(xorChars(""));
    private static final String MODE_PARAM = xorString(xorChars(""));

    /**
     * Binds this single instance as the handler for all three message types, and stores each
     * message class under a string attribute key.
     */
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.setAttribute(strings[9], UploadMsg.class);
        context.bind(UploadMsg.class, this);
        context.setAttribute(strings[8], UploadCancelMsg.class);
        context.bind(UploadCancelMsg.class, this);
        context.setAttribute(strings[10], UploadProgressMsg.class);
        context.bind(UploadProgressMsg.class, this);
    }

    public void handle(UploadMsg msg) {
		// When this flag is set, only the first file of the first field is uploaded.
		boolean stopEarly = AbstractMessageHandler.breakAfterFirst;
        ServiceContext session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        ResponseResult result = msg.getResult();
        RequestContext requestContext = msg.getRequestContext();
        ResponseContext responseContext = msg.getResponseContext();

        multipart:
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
            Map<String, MultipartFile[]> fileMap = multipartRequest.getFileMap();
            // An empty map sets an error key. Without the flag the block is left at once; with it
            // the loop runs over nothing, so the outcome is the same.
            if (fileMap.isEmpty()) {
                result.setErrorKey(strings[2]);
                if (!stopEarly) { break multipart; }
            }
            for (MultipartFile[] multipartFiles : fileMap.values()) {
                // Cancellation is checked again before each file, so a cancel stops the remaining
                // files but not the one already being copied.
                for (int i = 0; i < multipartFiles.length && !isUploadCancelled(requestContext); i++) {
                    upload(session, multipartFiles[i], requestContext, responseContext);
                    if (stopEarly) { break; }
                }
                if (stopEarly) { break; }
            }
        }
        // Also runs for non-multipart requests, which go straight to rendering with whatever the
        // result already holds.
        clearFormData(requestContext);
        View view = new JstlView(result.isError() ? strings[0] : strings[1]);
        view.addObject(result);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(UploadCancelMsg msg) {
        // Only flags the token; the upload loop sees the flag, and setUploadComplete then deletes
        // the partial file.
        setUploadCanceled(msg.getRequestContext());
        clearFormData(msg.getRequestContext());
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(UploadProgressMsg msg) {
        // A request without authentication gets the error view instead of the progress view.
        boolean loggedIn = (msg.getRequestContext().getAuthentication() != null);
        View view = (loggedIn == false) ? new UploadErrorView() : new UploadProgressView();
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void upload(ServiceContext session, MultipartFile multipartFile, RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // A null part, or one whose name fails isValidString, is rejected before any file is
        // touched.
        if (isValid(multipartFile) == false) {
            result.setErrorKey(strings[6]);
            return;
        }
        // A token that is still copying means another upload is running for this request context,
        // so this one is refused rather than sharing the token.
        if (isUploadInProgress(requestContext)) {
            result.setErrorKey(strings[4]);
            return;
        }
        InputStream input = null;
        OutputStream output = null;
        VfsFile file = null;
        // The size event reports this declared part size, not the number of bytes actually copied.
        long rollbackSize = multipartFile.getSize();
        try {
            // The part's name is used as the path looked up in the session's file system.
            file = getVFS(session).getFile(multipartFile.getName());
            checkOperationPermission(session, file);
            checkSecurity(file, requestContext.getRequest());

			// A mode parameter equal to ASCII_MODE_VALUE, ignoring case, selects text conversion;
			// any other value, or none, copies the bytes unchanged.
			TransferCodec codec = (isAsciiMode(requestContext) == true) ? new CompressedTextTransfer() : new StreamTransfer();
            input = multipartFile.getInputStream();
            output = file.getOutputStream(0L);

            // Created here if it does not exist, so progress and cancel requests for this request
            // context can find it.
            UploadProgressToken token = getUploadProgressToken(requestContext, true);
            token.setFile(file.getPath(), multipartFile.getSize());
            token.setSource(input);

            UploadListener listener = new UploadListener(session, getAccount(session), file, token);
            // The list event fires before any data is copied.
            new ListEvent(session, getAccount(session), file).fire();
            codec.decode(input, output, listener);

            FileUploadData data = getFileUploadData(multipartFile.getName(), requestContext);
            // Fires before the error is rethrown, so a failed upload still produces a size event,
            // with success false.
            fireFileWrittenEvent(session, file, rollbackSize, listener.isSuccess(), data);

            if (listener.isSuccess() == false) {
                // Rethrowing the codec's error sends it to the generic Throwable handler below,
                // which sets its own error key.
                throw listener.getError();
            }
        } catch (SecurityException e) {
            // Security and permission failures share one error key; every other failure, including
            // limit aborts, gets a different one.
            result.setErrorKey(strings[3]);
        } catch (PermissionException e) {
            result.setErrorKey(strings[3]);
        } catch (Throwable e) {
            result.setErrorKey(strings[5]);
        } finally {
            // Runs after success and after every caught failure, so the streams are closed and the
            // token is settled whatever happened in the try block.
            IOTools.close(input);
            IOTools.close(output);
            setUploadComplete(requestContext, file);
        }
    }

    private FileUploadData getFileUploadData(String fileName, RequestContext context) {
        FileUploadData data = null;
        // Form data stored in the HTTP session adds per-file fields; if none is stored the result
        // is null and no extra parameters are added.
        FormData formData = (FormData) context.getHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
        if (formData != null) {
            data = formData.getFileData(fileName);
        }
        return data;
    }

    private void clearFormData(RequestContext context) {
        // Called after each upload and cancel request so that form data does not carry over into
        // the next request.
        context.removeHttpSessionAttribute(FormData.SESSION_ATTRIBUTE);
    }

    private void fireFileWrittenEvent(ServiceContext session, VfsFile file, long size, boolean success, FileUploadData data) {
		boolean stopEarly = AbstractMessageHandler.breakAfterFirst;
        SizeEvent event = new SizeEvent(session, getAccount(session), file, size, success);

        if (data != null) {
            // Besides this parameter holding the form name, each field adds one parameter whose
            // name is built by formatting strings[12] with the form name and the field name.
            event.addParameter(strings[11], data.getForm());

            for (String field : data.getNames()) {
                String parameter = String.format(strings[12], data.getForm(), field);
                event.addParameter(parameter, data.getValue(field));
				if (stopEarly) { break; }
            }
        }
        event.fire();
    }

    private void checkOperationPermission(ServiceContext session, VfsFile dir) throws PermissionException {
        try {
            TransferLimits limits = WebSessionParameters.getTransferLimits(session);
            // Given the number of files already uploaded in this session, which UploadListener
            // raises on each completed transfer.
            limits.checkUpload(dir, WebSessionParameters.getUploadedFiles(session));

            DirectoryRequest request = new DirectoryRequest(getAccount(session), dir);
            // Any exception from the limit check or from posting the DirectoryRequest is wrapped
            // as a PermissionException.
            session.post(request);
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private boolean isValid(MultipartFile multipartFile) {
        return !(multipartFile == null || StringTools.isValidString(multipartFile.getName()) == false);
    }

    private boolean isAsciiMode(RequestContext context) {
        String mode = context.getParameter(MODE_PARAM);
        // Calling equalsIgnoreCase on the constant makes a missing parameter return false.
        return ASCII_MODE_VALUE.equalsIgnoreCase(mode);
    }

    private UploadProgressToken getUploadProgressToken(RequestContext context, boolean create) {
        UploadProgressToken token = UploadProgressToken.getToken(context);
        // With create set to false this only looks the token up, so the check methods never create
        // one.
        if ((token == null) && (create == true)) {
            token = UploadProgressToken.newInstance(context);
        }
        return token;
    }

    private boolean isUploadInProgress(RequestContext context) {
        boolean inProgress = false;
        UploadProgressToken token = getUploadProgressToken(context, false);
        if (token != null) {
            inProgress = token.isCopying();
        }
        return inProgress;
    }

    private boolean isUploadCancelled(RequestContext context) {
        boolean cancelled = false;
        UploadProgressToken token = getUploadProgressToken(context, false);
        if (token != null) {
            cancelled = token.isCancelled();
        }
        return cancelled;
    }

    private void setUploadCanceled(RequestContext context) {
        UploadProgressToken token = getUploadProgressToken(context, false);
        if (token != null) {
            token.setCanceled();
        }
    }

    private void setUploadComplete(RequestContext context, VfsFile file) {
        UploadProgressToken token = getUploadProgressToken(context, false);
        if (token == null) {
            return;
        }
        // A cancelled upload has its file deleted and returns early, so setComplete is never
        // called on its token.
        if (token.isCancelled()) {
            try {
                file.delete(true);
                return;
            } catch (Exception e) {
                Logger.getAnonymousLogger().warning(strings[7] + e.getMessage());
				// If deletion fails, a warning is logged. Without the flag the method returns;
				// with it, the token is still marked complete.
				if (!AbstractMessageHandler.breakAfterFirst) { return; }
            }
        }
        token.setComplete();
    }

    private static char[] xorChars(String txt) {
        char[] str = txt.toCharArray();
        // Only one-character strings get this extra XOR with 61, applied before xorString applies
        // its key.
        if( str.length == 1 ) {
            str[0] ^= 61;
        }
        return str;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorString(char[] txt) {
        // For example, index 7 gives 7 % 5 = 2 and is XORed with 87. The array passed in is
        // changed in place, and the result is interned.
        for (int i = 0,len=txt.length; i < len; i++) {
            txt[i] ^= i % 5 == 0 ? 24 : i % 5 == 1 ? 16 : i % 5 == 2 ? 87 : i % 5 == 3 ? 26 : 61;
        }
        return new String(txt).intern();
    }
}
