/*
 * A workflow action that logs in with the configured credentials and, for each address in its "to"
 * property, builds download descriptors for up to five files, turns them into an email body, sends
 * that email and stores the descriptors. The bean setters fill the fields that execute reads, so
 * they must be set before the action runs. All server work goes through requests posted to the
 * inherited domain. The display and message strings are built once, when the class loads, by
 * passing each literal through scramble and then unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.PathRequest;
import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.ServiceEvent;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptorFactory;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.ArrayList;
import java.util.List;

public class AdHocEmailFileTransferAction
    extends AbstractAction {

    private static final String EMAIL_ADDRESS_SEPARATOR = "";
    private static final String DESCRIPTION = unscramble(scramble(""));
    /**
     * Entries follow the field order below, and the last entry is the log option inherited from
     * AbstractAction; the ones flagged true sit where the matching setter asserts a valid string.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
        new PropertyDescriptor[] {
            new PropertyDescriptor( unscramble(scramble("")), true),
            new PropertyDescriptor( unscramble(scramble("")), false, new PasswordField()),
            new PropertyDescriptor( unscramble(scramble("")), true),
            new PropertyDescriptor( unscramble(scramble("")), true),
            new PropertyDescriptor( unscramble(scramble("")), true),
            new PropertyDescriptor( unscramble(scramble("")), false, new MemoField()),
            new PropertyDescriptor( unscramble(scramble("")), true, new ChoiceField(new String[] { unscramble(scramble("")), unscramble(scramble("")) })),
            new PropertyDescriptor( unscramble(scramble("")), true),
            new PropertyDescriptor( unscramble(scramble("")), false),
            new PropertyDescriptor( unscramble(scramble("")), false),
            new PropertyDescriptor( unscramble(scramble("")), false),
            new PropertyDescriptor( unscramble(scramble("")), false),
            new PropertyDescriptor( unscramble(scramble("")), false, new IntegerField(5, 1, 365, 1)),
            LOG_ACTION_DESCRIPTOR };

    /**
     * Used for authentication, and the password is also handed to every descriptor factory in
     * execute.
     */
    private String login;
    private String password;
    private String to;
    private String from;
    private String subject;
    private String message;
    private String protocol;
    private String file1;
    private String file2;
    private String file3;
    private String file4;
    private String file5;
    /**
     * Passed to each descriptor factory; it stays 0 if setExpires is never called, since the
     * setter's check only runs on a call.
     */
    private int expires;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(final String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        // Only null is rejected here, so a password that isValidString would refuse still passes,
        // unlike login.
        Assert.notNull(password);
        this.password = password;
    }

    public String getTo() {
        return to;
    }

    public void setTo(final String to) {
        Assert.isValidString(to);
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(final String from) {
        Assert.isValidString(from);
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        Assert.isValidString(subject);
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        // Not checked, so it may be null when handed to AccountRequest2.
        this.message = message;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        Assert.isValidString(protocol);
        this.protocol = protocol;
    }

    public String getFile1() {
        return file1;
    }

    public void setFile1(final String file1) {
        // Only the first file is asserted here; the other four may be left null and are filtered
        // out by toArray.
        Assert.isValidString(file1);
        this.file1 = file1;
    }

    public String getFile2() {
        return file2;
    }

    public void setFile2(final String file2) {
        this.file2 = file2;
    }

    public String getFile3() {
        return file3;
    }

    public void setFile3(final String file3) {
        this.file3 = file3;
    }

    public String getFile4() {
        return file4;
    }

    public void setFile4(final String file4) {
        this.file4 = file4;
    }

    public String getFile5() {
        return file5;
    }

    public void setFile5(final String file5) {
        this.file5 = file5;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(final int expires) {
        // The int is widened to long for the comparison, so 0 or any negative value fails the
        // assertion with strings[0] as its message.
        Assert.greater(expires, 0L, strings[0]);
        this.expires = expires;
    }

    @Override
    protected void execute() throws Exception {
        // The local address is sent as the client host, and the returned request supplies both the
        // account and the user root used below.
        PathRequest request = authenticate(login, password, InetTools.getLocalIP());
        Account account = request.getAccount();
        UserRoot userRoot = request.getEntry();
        String[] filePaths = toArray(file1, file2, file3, file4, file5);
        String[]  recipients = getRecipients();
        for (String recipient : recipients) {
            // A new factory is made for each recipient, so every address gets its own descriptor
            // list tied to it, with the same files, expiry and secured flag.
            List<EmailFileDescriptor> descriptors = new EmailFileDescriptorFactory(account, password, recipient, expires, isSecured()).create(domain, userRoot, filePaths);
            String emailBody = createEmailMessageText(account, descriptors, message);
            sendEmail(from, recipient, subject, emailBody);
            // Storing happens only after the send returns; if sendEmail throws, the loop stops, so
            // earlier recipients are already emailed and stored while the current one's
            // descriptors are not stored.
            storeDescriptors(descriptors);
        }
        // Set only after every recipient has been handled.
        resultMessage = strings[2];
    }

    /**
     * Keeps the arguments that pass StringTools.isValidString, in their order; for example, if
     * only file1 and file4 pass, the result is {file1, file4}.
     */
    private String[] toArray(String... array){
        List<String> list = new ArrayList<String>();
        for (String string : array) {
            if (StringTools.isValidString(string)) {
                list.add(string);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Splits the to field on EMAIL_ADDRESS_SEPARATOR; each resulting piece becomes one pass of the
     * loop in execute.
     */
    private String[] getRecipients() {
        return StringTools.split(to, EMAIL_ADDRESS_SEPARATOR, false);
    }

    private boolean isSecured() {
        // Comparison ignores case and is made on strings[1], so the protocol must match that entry
        // to turn on the secured flag.
        return strings[1].equalsIgnoreCase(protocol);
    }

    private PathRequest authenticate(String login, String password, String clientHost) throws Request.RequestException, FileSystemFactory.CreationException {
        return domain.post(new PathRequest(login, password, clientHost, false));
    }

    private String createEmailMessageText(Account account, List<EmailFileDescriptor> descriptors, String message) throws Request.RequestException {
        // The domain builds the body text from the account, the descriptors and the free message.
        return domain.post(new AccountRequest2(account, descriptors, message)).getMessage();
    }

    private void sendEmail(String from, String to, String subject, String emailBody) throws Exception {
        try {
            new ServiceEvent(domain, from, to, subject, emailBody).dispatch();
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    private void storeDescriptors(List<EmailFileDescriptor> descriptors) throws Request.RequestException {
        domain.post(new EmailFileListRequest(descriptors));
    }

    /**
     * Indexed by position: 0 is the expiry assertion message, 1 is the protocol value that counts
     * as secured, and 2 is the success result message.
     */
    private static final String[] strings = {
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),

    };

    private static char[] scramble(final String escrow) {
        final char[] strbuf = escrow.toCharArray();
        // Only a one-character string is changed here; empty or longer input passes to unscramble
        // as a plain copy of its characters.
        if (strbuf.length == 1) strbuf[0] ^= 44;
        return strbuf;
    }

    // XORs each character with a repeating five-value key
    private static String unscramble(char[] strbuf) {
        for (int i = 0, l = strbuf.length;  i < l;  i++) {
            // The position modulo 5 picks the key; for example, index 7 falls on case 2 and is
            // XORed with 0x22.
            switch((i)  % 5) {
                case 0    : strbuf[i] ^= 0x6E;
                    break;
                case 1    : strbuf[i] ^= 0x12;
                    break;
                case 2    : strbuf[i] ^= 0x22;
                    break;
                case 3    : strbuf[i] ^= 0x5A;
                    break;
                default   : strbuf[i] ^= 0x2C;
            }
        }
        // The buffer was changed in place, and intern returns the pooled instance, so equal
        // results share one object.
        return new String(strbuf).intern();
    }

}
