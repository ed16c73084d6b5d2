/*
 * Serves three HTTP storage messages for sending files by email: a form that either shows itself
 * or sends link emails, a request that returns the composed email text as plain text, and a
 * download of a file through a stored link id. handle(ConnectionEvent2) binds this instance to
 * each message type on the connection, and the three other handle methods then run for each
 * message. Sending and generating both build link descriptors from the selected paths, ask the
 * domain to compose the message text, and post the descriptors in an EmailFileListRequest. A later
 * download resolves its id through a NameRequest, checks expiry, scheme and download permission,
 * streams the file and fires a retrieved event. Every text key comes from a static table filled
 * once in the class initializer.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.command.TransferCodec;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.RecipientAddress;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.AccountLookupRequest;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.LinkRequest;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TemplateLookup;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptorFactory;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg$Handler;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg$Handler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.PathException;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Its own fields are all static constants, so any per-request data reaches the handle methods
 * through the message objects.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class EmailFileMessageHandler extends AbstractMessageHandler implements EmailFileMsg$Handler,
                                                                               EmailFileDownloadMsg$Handler,
                                                                               EmailFileGenerateMsg.EmailFileGenerateMsg$Handler {
    
    // Request parameter whose presence on a POST means the form was submitted rather than only
    // opened (see isSendEmail).
    private static final String PARAM_SEND;
    // Last fallback for the subject when the message has none and the template lookup yields no
    // value.
    private static final String DEFAULT_SUBJECT;
    // Link lifetime in days used whenever the submitted expiry cannot be parsed as an int.
    private static final int DEFAULT_EXPIRES_DAYS = 5;

    static {
        // Entries are read by fixed index everywhere below (0 to 35), so the order of these
        // assignments must not change.
        String[] values = new String[36];
        PARAM_SEND = xorString(xorChars(""));
        DEFAULT_SUBJECT = xorString(xorChars(""));
        values[0] = xorString(xorChars(""));
        values[1] = xorString(xorChars(""));
        values[2] = xorString(xorChars(""));
        values[3] = xorString(xorChars(""));
        values[4] = xorString(xorChars(""));
        values[5] = xorString(xorChars(""));
        values[6] = xorString(xorChars(""));
        values[7] = xorString(xorChars(""));
        values[8] = xorString(xorChars(""));
        values[9] = xorString(xorChars(""));
        values[10] = xorString(xorChars(""));
        values[11] = xorString(xorChars(""));
        values[12] = xorString(xorChars(""));
        values[13] = xorString(xorChars(""));
        values[14] = xorString(xorChars(""));
        values[15] = xorString(xorChars(""));
        values[16] = xorString(xorChars(""));
        values[17] = xorString(xorChars(""));
        values[18] = xorString(xorChars(""));
        values[19] = xorString(xorChars(""));
        values[20] = xorString(xorChars(""));
        values[21] = xorString(xorChars(""));
        values[22] = xorString(xorChars(""));
        values[23] = xorString(xorChars(""));
        values[24] = xorString(xorChars(""));
        values[25] = xorString(xorChars(""));
        values[26] = xorString(xorChars(""));
        values[27] = xorString(xorChars(""));
        values[28] = xorString(xorChars(""));
        values[29] = xorString(xorChars(""));
        values[30] = xorString(xorChars(""));
        values[31] = xorString(xorChars(""));
        values[32] = xorString(xorChars(""));
        values[33] = xorString(xorChars(""));
        values[34] = xorString(xorChars(""));
        values[35] = xorString(xorChars(""));
        // The table is declared at the end of the class; Java allows this block to assign it
        // before that declaration.
        stringTable = values;
    }

    // Each attribute is set before its bind; the download message is bound without an attribute.
    public void handle(ConnectionEvent2 event) {
        ServiceContext connection = event.getConnection();
        connection.setAttribute(stringTable[19], EmailFileMsg.class);
        connection.bind(EmailFileMsg.class, this);
        connection.setAttribute(stringTable[20], EmailFileGenerateMsg.class);
        connection.bind(EmailFileGenerateMsg.class, this);
        connection.bind(EmailFileDownloadMsg.class, this);
    }


    // A GET, or a POST without the send parameter, only renders the form prefilled from the
    // message and returns.
    public void handle(EmailFileMsg msg) {
        if (!isSendEmail(msg)) {
            createView(stringTable[9], msg).render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }
        String[] pathes = msg.getPathes();
        String from = getFromAddress(msg);
        String[] to = msg.getToAddresses();
        String subject = getSubject(msg);
        ResponseResult result = msg.getResult();
        // Missing paths show a separate view that gets only the result, not the form data.
        if (pathes == null) {
            result.setErrorKey(stringTable[8]);
            new JstlView(stringTable[5]).addObject(result).render(msg.getRequest(), msg.getResponse());
            msg.setHandled();
            return;
        }
        // The do/while(false) gives the checks a block to break out of; when breakAfterFirst is
        // false, the first failed check records its error key and skips the remaining checks and
        // the sending.
        do {
            if (!isValidEmails(to)) {
                result.setErrorKey(stringTable[4]);
                if (!breakAfterFirst)
                    break;
            }
            if (!isValidEmail(from)) {
                result.setErrorKey(stringTable[7]);
                if (!breakAfterFirst)
                    break;
            }
            if (!StringTools.isValidString(subject)) {
                result.setErrorKey(stringTable[11]);
                if (!breakAfterFirst)
                    break;
            }
            if (isEmailFileDenied(msg.getServiceContext())) {
                result.setErrorKey(stringTable[32]);
                if (!breakAfterFirst)
                    break;
            }
            // Each recipient gets its own sendEmail call, with its own descriptors and message;
            // sendEmail records failures in the result instead of throwing, so later recipients
            // are still tried.
            for (String to1 : to) {
                sendEmail(msg, from, to1, subject);
                if (breakAfterFirst)
                    break;
            }
        } while (false);
        // The result holds an error if validation or any sendEmail call failed; in that case the
        // form is shown again with the error and the values entered.
        if (result.isSuccess()) {
            new JstlView(stringTable[10]).render(msg.getRequest(), msg.getResponse());
            if (breakAfterFirst)
                createView(stringTable[6], msg).render(msg.getRequest(), msg.getResponse());
        } else {
            createView(stringTable[6], msg).render(msg.getRequest(), msg.getResponse());
        }
        msg.setHandled();
    }

    // Validates like the form handler, but answers with plain text: the composed email body on
    // success, otherwise the localized text for the result's error key and params.
    public void handle(EmailFileGenerateMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        ResponseResult result = msg.getResult();
        String message;
        String pathes[] = msg.getPathes();
        String recipient = msg.getRecipient();
        do {
            if (pathes == null || pathes.length == 0) {
                result.setErrorKey(stringTable[8]);
                if (!breakAfterFirst)
                    break;
            }
            if (!isValidEmail(recipient)) {
                result.setErrorKey(stringTable[33]);
                if (!breakAfterFirst)
                    break;
            }
            // Last check, so it needs no break.
            if (isEmailFileDenied(msg.getServiceContext())) {
                result.setErrorKey(stringTable[32]);
            }
        } while (false);
        if (result.isSuccess()) {
            message = generateEmail(msg);
            if (breakAfterFirst)
                message = requestContext.getMessage(result.getKey(), result.getParams());
        } else {
            message = requestContext.getMessage(result.getKey(), result.getParams());
        }
        new PlainTextView(message).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    // An empty or missing id gives a bare 404 with no body.
    public void handle(EmailFileDownloadMsg msg) {
        ServiceContext connection = msg.getServiceContext();
        HttpServletRequest request = msg.getRequest();
        String id = msg.getId();
        if (!StringTools.isValidString(id)) {
            msg.getResponse().setStatus(404);
            msg.setHandled();
            return;
        }
        EmailFileDescriptor descriptor = findDescriptor(id, msg.getDomain());
        // A link that is unknown, expired or opened over a different scheme than its descriptor
        // holds (for example "http" when it holds "https") gets the error page instead of the
        // file.
        if (descriptor == null
                || descriptor.isExpired()
                || !request.getScheme().equals(descriptor.getScheme())) {
            new JstlView(stringTable[21]).render(request, msg.getResponse());
        } else {
            // The account comes from the descriptor's login, not the current session, and is
            // stored under the same attribute key getFromAddress reads before download runs.
            Account account = getAccount(msg.getDomain(), descriptor.getLogin());
            connection.setAttribute(stringTable[17], account);
            download(connection, msg.getResponse(), descriptor);
        }
        msg.setHandled();
    }

    // Order: create descriptors, compose the text, dispatch the ServiceEvent, fire one sent event
    // per file, then post the descriptors; any Throwable is logged and becomes error key
    // stringTable[30] on the message result.
    private void sendEmail(EmailFileMsg msg, String from, String to, String subject) {
        try {
            Domain domain = msg.getDomain();
            ServiceContext connection = msg.getServiceContext();
            Account account = getAccount(connection);
            String pathes[] = msg.getPathes();
            // Expiry in days; see getExpires for the fallback.
            int expires = getExpires(msg.getExpires());
            List<EmailFileDescriptor> descriptors =
                    createDescriptors(domain, account, getVFS(connection), pathes, to, expires, msg.getRequest());
            String message = createEmailMessageText(domain, account, descriptors, msg.getMessage(), msg.getRequest());
            new ServiceEvent(domain, from, to, subject, message).dispatch();
            fireFilesSentEvents(connection, descriptors);
            storeDescriptors(descriptors, domain);
        } catch (Throwable e) {
            logger.log(Level.WARNING, stringTable[31], e);
            msg.getResult().setErrorKey(stringTable[30]);
        }
    }

    // Same steps as sendEmail minus the dispatch and events; on failure it returns the localized
    // text for stringTable[16] instead of setting an error, so the caller still renders it.
    private String generateEmail(EmailFileGenerateMsg msg) {
        String message;
        try {
            Domain domain = msg.getDomain();
            ServiceContext connection = msg.getServiceContext();
            Account account = getAccount(connection);
            String pathes[] = msg.getPathes();
            int expires = getExpires(msg.getExpires());
            List<EmailFileDescriptor> descriptors =
                    createDescriptors(domain, account, getVFS(connection), pathes, msg.getRecipient(), expires, msg.getRequest());
            message = createEmailMessageText(domain, account, descriptors, msg.getMessage(), msg.getRequest());
            storeDescriptors(descriptors, domain);
        } catch (Exception e) {
            logErrorGeneratEmail(e);
            message = msg.getRequestContext().getMessage(stringTable[16]);
        }
        return message;
    }

    // The permission check runs before the file is opened; the input is read from offset 0.
    private void download(ServiceContext connection, HttpServletResponse response, EmailFileDescriptor descriptor) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            VfsFile file = descriptor.asFile(connection);
            checkOperationPermission(connection, file);
            inputStream = file.getInputStream(0L);
            outputStream = response.getOutputStream();
            TransferCodec codec = new StreamTransfer();
            DownloadListener downloadListener = new DownloadListener(connection, getAccount(connection), file);
            // setHeaders resets the response, so it must run before encode writes the first byte.
            setHeaders(response, file);
            codec.encode(inputStream, outputStream, downloadListener);
            outputStream.flush();
            // Fired after flush; the listener supplies the byte count actually transferred.
            fireFileRetrievedEvent(connection, file, downloadListener, descriptor);
        } catch (Exception e) {
            logger.log(Level.WARNING, stringTable[13], e);
            // If bytes were already written the response is committed, and the Servlet API then
            // ignores this status change.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(inputStream);
            IOTools.close(outputStream);
        }
    }

    // Fallback chain: the address given in the message, then the email of the account stored under
    // stringTable[17], then the target of the domain's LinkRequest.
    private String getFromAddress(EmailFileMsg msg) {
        String from = msg.getFromAddress();
        if (StringTools.isValidString(from)) {
            return from;
        }
        Account account = (Account) msg.getServiceContext().getAttribute(stringTable[17]);
        String accountEmail = account.getEmailAddress();
        if (StringTools.isValidString(accountEmail)) {
            return accountEmail;
        }
        return new LinkRequest(msg.getDomain()).dispatch().getTarget();
    }

    // Range offered for link expiry in the form, taken from the domain's LinkRequest.
    private LinkExpiresRange getLinkExpiresRange(EmailFileMsg msg) {
        return new LinkRequest(msg.getDomain()).dispatch().getExpiresRange();
    }

    // Subject fallback: the template resource under stringTable[18], then DEFAULT_SUBJECT.
    private String getSubject(EmailFileMsg msg) {
        return StringTools.isValidString(msg.getSubject()) ? msg.getSubject() :
                getEmailResource(msg.getDomain(), stringTable[18], DEFAULT_SUBJECT);
    }

    // Any value of the send parameter counts, including an empty one; only its absence means not
    // submitted.
    private boolean isSendEmail(EmailFileMsg msg) {
        return msg.getRequestContext().isPostMethod() &&
                msg.getRequestContext().getParameter(PARAM_SEND) != null;
    }

    // An empty recipient array is invalid.
    private boolean isValidEmails(String[] emails) {
        if (emails.length == 0) {
            return false;
        }
        for (String email : emails) {
            if (!isValidEmail(email)) {
                return false;
            }
            if (breakAfterFirst)
                break;
        }
        return true;
    }

    // Null is invalid; any other value is judged by RecipientAddress.
    private boolean isValidEmail(String email) {
        return !(email == null || !new RecipientAddress(email).isValid());
    }


    // String.valueOf turns null into "null", which fails to parse, so null gives 5; "7" gives 7,
    // "abc" gives 5, and "-1" is returned as -1 because no range is checked here.
    private int getExpires(String expiresInDays) {
        try {
            return Integer.parseInt(String.valueOf(expiresInDays));
        } catch (NumberFormatException e) {
            return DEFAULT_EXPIRES_DAYS;
        }
    }

    // Returns null when the lookup request fails, and handle(EmailFileDownloadMsg) shows that as
    // the error page.
    private EmailFileDescriptor findDescriptor(final String id, EventContext context) {
        try {
            return context.post(new NameRequest(id)).getDescriptor();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    // The request failure becomes an IOException whose text is stringTable[14] formatted with the
    // failure message; the original exception is not attached as cause.
    private void storeDescriptors(List<EmailFileDescriptor> descriptors, EventContext context)
            throws IOException {
        try {
            context.post(new EmailFileListRequest(descriptors));
        } catch (Request.RequestException e) {
            throw new IOException(String.format(stringTable[14], e.getMessage()));
        }
    }

    // Each descriptor's file is resolved again through the user's VFS by path; a VfsException from
    // getFile escapes to sendEmail's catch.
    private void fireFilesSentEvents(ServiceContext connection,
                                     List<EmailFileDescriptor> descriptors) throws VfsException {
        UserRoot vfs = getVFS(connection);
        for (EmailFileDescriptor descriptor : descriptors) {
            VfsFile file = vfs.getFile(descriptor.getPath());
            fireFileSentEvent(connection, file, descriptor);
            if (breakAfterFirst)
                break;
        }
    }

    private void fireFileSentEvent(ServiceContext connection, VfsFile file,
                                   EmailFileDescriptor descriptor) {
        try {
            // The domain is two enclosing contexts above the connection; failures are only logged,
            // so one failed event does not stop the others or the send.
            Domain domain = (Domain) connection.getEnclosedContext().getEnclosedContext();
            Account account = getAccount(domain, descriptor.getLogin());
            new EmailFileSentEvent
                    (domain, connection.getConnection(), account,
                            file, file.getLength(), descriptor.getRecipient()).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, stringTable[29], e);
        }
    }

    // Unlike the sent event, which reports the file length, this reports the bytes the listener
    // counted during the transfer.
    private void fireFileRetrievedEvent(ServiceContext connection,
                                        VfsFile file, DownloadListener listener,
                                        EmailFileDescriptor descriptor) {
        try {
            Domain domain = (Domain) connection.getEnclosedContext().getEnclosedContext();
            Account account = getAccount(domain, descriptor.getLogin());
            new EmailFileRetrievedEvent
                    (domain, connection.getConnection(), account,
                            file, listener.getTotalBytes(), descriptor.getRecipient()).fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, stringTable[15], e);
        }
    }

    // The factory is given the account, the password from the request's auth token, the recipient,
    // the expiry in days and whether the request was secure, and builds descriptors for all paths
    // in one call.
    private List<EmailFileDescriptor> createDescriptors(Domain domain, Account account, UserRoot usRoot,
                                                        String[] pathes, String to, int expires,
                                                        HttpServletRequest request)
            throws VfsException, PermissionException {
        EmailFileDescriptorFactory factory =
                new EmailFileDescriptorFactory(account, getAuthToken(request).getPassword(),
                                               to, expires, request.isSecure());
        return factory.create(domain, usRoot, pathes);
    }

    // The domain composes the text from the account, descriptors, user message and the request's
    // server name and port; a failure is logged here and rethrown to the caller.
    private String createEmailMessageText(Domain domain, Account account,
                                          List<EmailFileDescriptor> descriptors,
                                          String message, HttpServletRequest request) throws Request.RequestException {
        try {
            return domain.post(new AccountRequest2(account, descriptors, message,
                    request.getServerName(), request.getServerPort())).getMessage();
        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, stringTable[12], e);
            throw e;
        }
    }

    // Each render recomputes the from address, subject, expiry range and preview list, so a form
    // render can post up to two LinkRequests.
    private View createView(String path, EmailFileMsg msg) {
        View view = new JstlView(path);
        view.addObject(msg.getResult());
        view.addObject(stringTable[27], msg.getToAddresses());
        view.addObject(stringTable[25], getFromAddress(msg));
        view.addObject(stringTable[26], getSubject(msg));
        view.addObject(stringTable[22], msg.getMessage() != null ? msg.getMessage() : "");
        view.addObject(stringTable[28], getLinkExpiresRange(msg));
        view.addObject(stringTable[23], getFilePreviewList(msg));
        view.addObject(stringTable[24], msg.getPathes());
        return view;
    }

    // The descriptors are built only for their paths, so the factory gets an empty password, the
    // recipient stringTable[34] and expiry 0; any failure yields an empty immutable list so the
    // form still renders.
    private List<String> getFilePreviewList(EmailFileMsg msg) {
        try {
            List<String> previewList = new ArrayList<String>();
            ServiceContext connection = msg.getServiceContext();
            Account account = getAccount(connection);
            EmailFileDescriptorFactory factory =
                    new EmailFileDescriptorFactory(account, "", stringTable[34], 0, msg.getRequest().isSecure());
            for (EmailFileDescriptor descriptor : factory.create(msg.getDomain(), getVFS(connection), msg.getPathes())) {
                previewList.add(descriptor.getPath());
                if (breakAfterFirst)
                    break;
            }
            return previewList;
        } catch (Exception e) {
            logger.log(Level.WARNING, stringTable[35], e);
            return Collections.emptyList();
        }
    }

    // Same lookup with no transformer, so the resolved value is returned as is.
    private String getEmailResource(EventContext context, String key, String defaultValue) {
        return getEmailResource(context, key, defaultValue, null);
    }

    private String getEmailResource(EventContext context, String key, String defaultValue,
                                    UnaryFunction<String, String> transformer) {
        TemplateLookup resource = new TemplateLookup(context, key);
        // Falls back to defaultValue when the template does not resolve to a value.
        String value = resource.resolve().getValue(defaultValue);
        return transformer != null ? transformer.evaluate(value) : value;
    }

    // Two gates: the file's own download flag, then a FileRequest posted on the connection, whose
    // failure of any kind is wrapped in PermissionException.
    private void checkOperationPermission(ServiceContext connection, VfsFile file)
            throws PermissionException {
        if (!file.getPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        }
        try {
            connection.post(new FileRequest(getAccount(connection), file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void setHeaders(HttpServletResponse response, VfsFile file)
            throws UnsupportedEncodingException {
        // reset drops headers and buffered data set earlier; on a committed response the Servlet
        // API throws IllegalStateException here, which download's catch handles.
        response.reset();
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(stringTable[3]);
        // The header value is the stringTable[1] prefix followed by the file's encoded name.
        String value = stringTable[1] + file.getEncodedName() + "";
        response.setHeader(stringTable[2], value);
        response.setHeader(stringTable[0], String.valueOf(file.getLength()));
    }

    // Returns null when the lookup request fails, so callers can get a null account.
    private Account getAccount(EventContext context, String login) {
        try {
            return context.post(new AccountLookupRequest(login)).getAccount();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    private void logErrorGeneratEmail(Exception e) {
        logger.log(Level.WARNING, stringTable[12], e);
    }

    // A one-character input is masked twice: here with 83, then in xorString with the index-0 mask
    // 19.
    private static char[] xorChars(String name) {
        char[] chars = name.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 83;
        return chars;
    }

    // Decodes a string constant masked with a repeating five-value XOR key.
    private static String xorString(char[] chars) {
        char[] chars2 = chars;
        int len = chars2.length;
        for (int i = 0; i < len; i++) {
            chars2[i] ^= xorMask(i);
        }
        // The result is interned, so equal table entries share one String instance.
        return new String(chars2).intern();
    }

    // The mask repeats every five characters: for example index 7 gives 7 % 5 = 2, so mask 55.
    private static int xorMask(int i) {
        switch (i % 5) {
            case 0:
                return 19;
            case 1:
                return 127;
            case 2:
                return 55;
            case 3:
                return 87;
            default:
                return 83;
        }
    }

    private static final String[] stringTable;
}
