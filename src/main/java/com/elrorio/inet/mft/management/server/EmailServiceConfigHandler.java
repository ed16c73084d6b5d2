/*
 * Holds the email service configuration and a set of template properties, reads both from their
 * data files at construction, falling back to static defaults when a file may not be read, and
 * serves them to management connections and to domains. The constructor binds three context
 * events; a ServiceEvent then binds link, upload, account and template handlers on that domain,
 * and a ConnectionEvent2 binds the get and set configuration messages and registers their
 * assemblers. Both values sit in volatile fields that are replaced whole: readers take a snapshot,
 * while the set handler writes the files, swaps the references and dispatches
 * EmailConfigurationChangedEvent. Upload events send mail through SendEmailAction, and account
 * requests format a transfer message with EmailFormat.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceConfigHandler extends BaseManagerService implements ManagedTemplate, com.elrorio.inet.mft.LinkRequestHandler, com.elrorio.inet.mft.UploadEventHandler, com.elrorio.inet.mft.AccountRequestHandler2, com.elrorio.inet.mft.common.TemplateLookup.Handler, UpdateHandler, ViewFlags, GetEmailServiceConfigurationMsg$Handler, SetEmailServiceConfigurationMsg$Handler {

    /**
     * Used when the configuration file cannot be read, and shared by every instance that falls
     * back to it.
     */
    private static final EmailServiceConfiguration defaultConfiguration = new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false, new LinkExpiresRange(5, 90, 5));
    /**
     * Default template properties, filled by the static block below; this object is not copied
     * when used as the fallback.
     */
    private static final Properties defaultProperties;
    /**
     * Registered on each management connection so the three configuration messages can be encoded
     * and decoded.
     */
    private static final ManagerMsgAssembler[] messageAssemblers = {
            new GetEmailServiceConfigurationMsg$Assembler(),
            new EmailServiceConfigurationMsg$Assembler(),
            new SetEmailServiceConfigurationMsg$Assembler(),
    };
    /**
     * Backing file for the configuration; it is written only by the synchronized set handler.
     */
    private final DataFile<EmailServiceConfiguration> configurationFile;
    private final DataFile<Properties> propertiesFile;

    /**
     * Volatile so a handler thread sees the reference most recently swapped in by the set handler
     * without locking.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;

    /**
     * Index 0 is the mail-disabled error, 1 the startup log, 2 the error code for a failed set, 3,
     * 5 and 6 property keys for the server name, pre-body text and port, 4 the ad hoc disabled
     * error and 7 the warning log message.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    static {
        // Static initializers run in source order, so encodedStrings is already filled when this
        // block uses its keys.
        defaultProperties = new Properties();
        defaultProperties.setProperty(encodedStrings[3], (""));
        defaultProperties.setProperty(encodedStrings[6], "");
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(encodedStrings[5], decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
        defaultProperties.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));
    }

    /**
     * Both values are loaded before bindHandlers runs, so no handler can observe a null
     * configuration or properties.
     */
    public EmailServiceConfigHandler(EventContext context, DataFile<EmailServiceConfiguration> configurationFile, DataFile<Properties> propertiesFile) throws IOException {
        super(context);

        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        this.configuration = readConfig(this.configurationFile, defaultConfiguration);

        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = readConfig(this.propertiesFile, defaultProperties);

        logger.log(Level.INFO, encodedStrings[1]);
        bindHandlers();
    }

    /**
     * Domain-level handlers are bound per domain as each ServiceEvent arrives, not at
     * construction.
     */
    public void handle(ServiceEvent event) {
        Domain domain = event.getDescriptor();
        domain.bind(com.elrorio.inet.mft.LinkRequest.class, this);
        domain.bind(com.elrorio.inet.mft.ServiceEvent.class, this);
        domain.bind(com.elrorio.inet.mft.AccountRequest2.class, this);
        domain.bind(com.elrorio.inet.mft.common.TemplateLookup.class, this);
    }

    /**
     * One snapshot of the configuration is read, so sender, expiry range and enabled flag all come
     * from the same configuration.
     */
    public void handle(com.elrorio.inet.mft.LinkRequest request) {
        EmailServiceConfiguration j = configuration;
        request.setTarget(j.getSender());
        request.setExpiresRange(j.getLinkExpiresRange());
        request.setEnabled(j.isEnableAdHocTransfer());
    }

    /**
     * Arguments map to sendEmail's to, from, subject and body in that order; on failure the error
     * is logged and the event stays unhandled for other handlers.
     */
    public void onUploadEvent(com.elrorio.inet.mft.ServiceEvent event) {
        try {
            sendEmail(event.getHost(), event.getName(), event.getPath(), event.getLocation());
            event.setHandled();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Builds the message for an ad hoc transfer, refusing with a RequestException when ad hoc
     * transfer is disabled.
     */
    public boolean handle(com.elrorio.inet.mft.AccountRequest2 request, EventContext context) throws Request.RequestException {
        int flag = AbstractServiceFactory.mode;

        if (!configuration.isEnableAdHocTransfer()) {
            throw new Request.RequestException(request, encodedStrings[4]);
        }

        Account account = request.getAccount();
        // Prefers the account's user name and falls back to its login when that name is not a
        // valid string.
        String user = StringTools.isValidString(account.getUsername()) ? account.getUsername() : account.getLogin();

        // The email filter runs only if the pre-body property exists; otherwise preBody is null.
        String preBody = getProperty(encodedStrings[5], Variables.emailFilter(user));

        String serverName = getPropertyValue(encodedStrings[3]);
        // A property value wins over the request's pattern; e.g. an absent property leaves the
        // pattern as the server name.
        serverName = StringTools.isValidString(serverName) ? serverName : request.getPattern();

        // The request's limit is used as the port; only when it is null is the port property
        // parsed, and a non-numeric value throws NumberFormatException before the try block.
        Integer port = request.getLimit();
        if (port == null) {
            String portStr = getPropertyValue(encodedStrings[6]);
            if (StringTools.isValidString(portStr)) {
                port = Integer.parseInt(portStr);
            }
        }

        EmailFormat format = new EmailFormat();
        format.setMessage(request.getFolder());
        format.setPreBody(preBody);
        format.setServerName(serverName);
        format.setServerPort(port);

        // Formatting failures are logged and rethrown as a RequestException that carries the
        // original message.
        try {
            request.setMessage(format.format(request.getFiles(), context));
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }

        // When the shared mode flag is set, the global event counter is bumped.
        if (flag != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }

        // Every path that does not throw reports the request as handled.
        return true;
    }

    /**
     * Leaves the request untouched when no property exists for the key, so another handler can
     * still answer it.
     */
    public void handle(com.elrorio.inet.mft.common.TemplateLookup request) {
        String value = getPropertyValue(request.getKey());
        if (value != null) {
            request.setValue(value);
        }
    }

    /**
     * Each management connection gets its own bindings and assembler registrations.
     */
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
        connection.bind(GetEmailServiceConfigurationMsg.class, this);
        connection.bind(SetEmailServiceConfigurationMsg.class, this);
        registerAssemblers(connection, messageAssemblers);
    }

    /**
     * Lets an EmailConfigurationQuery read the current configuration and properties without a
     * message round trip.
     */
    public void fillStatus(EmailConfigurationQuery status) {
        status.setConfiguration(configuration, properties);
    }

    public void handle(GetEmailServiceConfigurationMsg msg) {
        new EmailServiceConfigurationMsg(msg.getConnection(), msg.getId(), configuration, properties).send();
        msg.setHandled();
    }

    /**
     * The configuration is written and swapped first; if writing the properties then fails, the
     * new configuration stays in effect, no change event is sent and the client gets an error. The
     * message is marked handled either way.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg msg) {
        try {
            configuration = writeConfig(configurationFile, msg.getConfiguration());
            properties = writeConfig(propertiesFile, msg.getProperties());
            new EmailConfigurationChangedEvent(context, configuration, properties).dispatch();
            sendOk(msg.getConnection(), msg.getId());
        } catch (Throwable e) {
            sendError(msg.getConnection(), msg.getId(), encodedStrings[2], e.toString());
        } finally {
            msg.setHandled();
        }
    }

    private void bindHandlers() {
        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEvent2.class, this);
        context.bind(EmailConfigurationQuery.class, this);
    }

    /**
     * Returns the file's contents when reading is allowed, otherwise the given default object.
     */
    private <T> T readConfig(DataFile<T> file, T o) throws IOException {
        return file.readAllowed() ? file.read() : o;
    }

    /**
     * Returns its argument so callers can write and assign in one step.
     */
    private <T> T writeConfig(DataFile<T> file, T o) throws IOException {
        file.write(o);
        return o;
    }

    /**
     * Throws an IOException when email is disabled, so an upload event stays unhandled; the
     * configured sender is used when from is not a valid string.
     */
    private synchronized void sendEmail(String to, String from, String subject, String body) throws Exception {
        EmailServiceConfiguration j = configuration;
        if (!j.isEnabled()) {
            throw new IOException(encodedStrings[0]);
        }

        SendEmailAction action = new SendEmailAction();
        action.setHostname(j.getHost());
        action.setPort(j.getPort());
        action.setConnectionType(j.getConnectionType());
        action.setUsername(j.getUsername());
        action.setPassword(j.getPassword());
        action.setPublicEncryptionKey(j.getEncryptionKeyAlias());
        action.setPrivateSigningKey(j.getSigningKeyAlias());
        action.setFrom(StringTools.isValidString(from) ? from : j.getSender());
        action.setTo(to);
        action.setSubject(subject);
        action.setBody(body);
        action.setDebugFile(j.getDebugFile());
        action.execute(new Domain("", ""), "");
    }

    private String getPropertyValue(String name) {
        return getProperty(name, null);
    }

    /**
     * The function is applied only when both it and the property are non-null; a missing property
     * yields null.
     */
    private String getProperty(String name, UnaryFunction<String, String> function) {
        String property = properties.getProperty(name);
        return (function != null && property != null) ? function.evaluate(property) : property;
    }

    private void logError(Exception e) {
        logger.log(Level.WARNING, encodedStrings[7], e);
    }

    /**
     * XORs the single character of a one-character input; other lengths are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x77;
        }
        return cs;
    }

    /**
     * XORs each character with one of five fixed keys chosen by its index mod 5, then interns the
     * string.
     */
    private static String decodeString(char[] cs) {
        int length = cs.length;
        for (int i = 0; length > i; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 119;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

}
