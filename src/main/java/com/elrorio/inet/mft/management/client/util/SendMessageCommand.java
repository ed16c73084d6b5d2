/*
 * Sends one message addressed to every account of a domain that has a valid e-mail address, using
 * either a ProtocolClient or a SecureSmtpClient chosen by the type option. main parses the
 * arguments into the static CMD, createCommand reads each option into a new instance, and process
 * gathers the recipients from manager, connects, optionally logs in, sends and disconnects. Static
 * fields initialise in textual order: the options, then CMD built from them, then decodedStrings.
 * All printed text comes from decodedStrings through decodeString and toXorChars.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.MimeMessage;
import com.elrorio.inet.RecipientAddress;
import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.smtp.SecureSmtpClient;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SendMessageCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DEBUG_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PASS_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption FROM_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption SUBJECT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption BODY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * Declared after every option it lists, because static initialisers run top to bottom.
     */
    private static final CommandLine CMD = new CommandLine(new Option[]{DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, DEBUG_OPT, USER_OPT, PASS_OPT, FROM_OPT, SUBJECT_OPT, BODY_OPT, HELP_OPT});
    private String domain;
    private String host;
    /**
     * Narrowed from the long read in createCommand by intValue().
     */
    private int port;
    /**
     * Lower-cased, and after createCommand's loop equal to decodedStrings[0], [1] or [8]; process
     * branches on it.
     */
    private String type;
    private boolean debug;
    private String username;
    private String password;
    private String from;
    private String subject;
    private String body;
    /**
     * Thirty entries, indexes 0 to 29, used by main, createCommand, printUsage and process.
     */
    private static final String[] decodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
            , decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
            , decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
            , decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
            , decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars(""))
            , decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public SendMessageCommand(String configFile, String domain, String host, int port, String type, boolean debug, String username, String password, String from, String subject, String body) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.debug = debug;
        this.username = username;
        this.password = password;
        this.from = from;
        this.subject = subject;
        this.body = body;
    }

    /**
     * Help prints usage and exits with status 1. A successful run returns from main without
     * calling exit. Any exception prints its message and exits with 1.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            SendMessageCommand.createCommand().execute();
        } catch (Exception e) {
            System.out.println(decodedStrings[16] + e.getMessage());
            System.exit(1);
        }
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = SendMessageCommand.getStringValue(CMD, DOMAIN_OPT, decodedStrings[9]);
        String host = SendMessageCommand.getStringValue(CMD, HOST_OPT, decodedStrings[6]);
        // Passes 25L, the standard SMTP port, as the fourth argument. intValue() keeps only the
        // low 32 bits, so a value above Integer.MAX_VALUE wraps.
        int port = SendMessageCommand.getLongValue(CMD, PORT_OPT, decodedStrings[12], new Long(25L)).intValue();
        String type = SendMessageCommand.getStringValue(CMD, TYPE_OPT, decodedStrings[15]).toLowerCase();
        // Keeps reading until the lower-cased value equals one of the three accepted type strings.
        // Lower-casing each read makes the match ignore the input's case.
        while (!type.equals(decodedStrings[0]) && !type.equals(decodedStrings[1]) && !type.equals(decodedStrings[8])) {
            type = SendMessageCommand.getStringValue(CMD, TYPE_OPT, decodedStrings[15]).toLowerCase();
        }
        boolean debug = SendMessageCommand.getBooleanValue(CMD, DEBUG_OPT, decodedStrings[14], decodedStrings[11]);
        String username = SendMessageCommand.getStringValue(CMD, USER_OPT, decodedStrings[4]);
        String password = "";
        // The password is read only when a username was given; otherwise it stays the empty
        // string, and process then skips login.
        if (StringTools.isValidString(username)) {
            password = SendMessageCommand.getStringValue(CMD, PASS_OPT, decodedStrings[13]);
        }
        String from = SendMessageCommand.getStringValue(CMD, FROM_OPT, decodedStrings[10]);
        String subject = SendMessageCommand.getStringValue(CMD, SUBJECT_OPT, decodedStrings[5]);
        String body = SendMessageCommand.getStringValue(CMD, BODY_OPT, decodedStrings[7]);
        return new SendMessageCommand(SendMessageCommand.getConfigFile(), domain, host, port, type, debug, username, password, from, subject, body);
    }

    private static void printUsage() {
        System.out.println(decodedStrings[18]);
        System.out.println();
        System.out.println(decodedStrings[19]);
        System.out.println();
        System.out.println(decodedStrings[29]);
        System.out.println(decodedStrings[22]);
        System.out.println(decodedStrings[28]);
        System.out.println(decodedStrings[24]);
        System.out.println(decodedStrings[25]);
        System.out.println(decodedStrings[27]);
        System.out.println(decodedStrings[20]);
        System.out.println(decodedStrings[23]);
        System.out.println(decodedStrings[26]);
        System.out.println(decodedStrings[17]);
        System.out.println(decodedStrings[21]);
    }

    @Override
    protected void process() throws Exception {
        System.out.println(decodedStrings[2]);
        Account[] domainAccounts = this.manager.getAccounts(this.domain);
        // collect the valid e-mail addresses of all accounts in the domain
        StringBuffer accountsBuffer = new StringBuffer();
        // Accounts whose address RecipientAddress rejects are skipped without notice; each valid
        // address is appended followed by a separator.
        for (int ii = 0; ii < domainAccounts.length; ++ii) {
            String recpAddress = domainAccounts[ii].getEmailAddress();
            RecipientAddress recp = new RecipientAddress(recpAddress);
            if (recp.isValid()) {
                accountsBuffer.append(recp.getAddress()).append("");
            }
        }
        // The first accepted type uses ProtocolClient; the other two use SecureSmtpClient with
        // different modes.
        if (this.type.equals(decodedStrings[0])) {
            ProtocolClient client = new ProtocolClient();
            client.setDebug(this.debug);
            try {
                client.setHost(this.host);
                client.setPort(this.port);
                client.connect();
                // Login happens only when both username and password pass
                // StringTools.isValidString.
                if (StringTools.isValidString(this.username) && StringTools.isValidString(this.password)) {
                    client.login(this.username, this.password);
                }
                MimeMessage mMessage = new MimeMessage();
                // From and Reply-To are both set to the from option; To is the whole collected
                // recipient list.
                mMessage.setFrom(this.from);
                mMessage.setReplyTo(this.from);
                mMessage.setTo(accountsBuffer.toString());
                mMessage.setSubject(this.subject);
                mMessage.setText(this.body);
                client.sendMessage(mMessage);
            } catch (Exception globals) {
                throw globals;
            } finally {
                client.disconnect();
            }
        } else {
            // Host and port go to the constructor here, whereas ProtocolClient takes them through
            // setters before connect.
            SecureSmtpClient client = new SecureSmtpClient(this.host, this.port);
            client.setDebug(this.debug);
            try {
                // Mode 0 for decodedStrings[1], and mode 1 for the remaining accepted type,
                // decodedStrings[8].
                client.setMode(this.type.equals(decodedStrings[1]) ? 0 : 1);
                client.connect();
                if (StringTools.isValidString(this.username) && StringTools.isValidString(this.password)) {
                    client.login(this.username, this.password);
                }
                MimeMessage mMessage = new MimeMessage();
                mMessage.setFrom(this.from);
                mMessage.setReplyTo(this.from);
                mMessage.setTo(accountsBuffer.toString());
                mMessage.setSubject(this.subject);
                mMessage.setText(this.body);
                client.sendMessage(mMessage);
            } catch (Exception globals) {
                throw globals;
            } finally {
                client.disconnect();
            }
        }
        // Reached only after sendMessage succeeds, because any failure propagates past this line.
        System.out.println(decodedStrings[3]);
    }

    /**
     * Only a one-character input is changed, by XORing its character with 0x28; other lengths pass
     * through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] carray = input.toCharArray();
        if (carray.length == 1) {
            carray[0] = (char) ((int) carray[0] ^ 0x28);
        }
        return carray;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (41, 88, 12, 5, 40); for
     * example, index 6 gives 6 % 5 = 1 and uses 88. The caller's array is overwritten, and the
     * result is interned.
     */
    private static String decodeString(char[] cArray) {
        int nn;
        int i;
        char[] cArr = cArray;
        for (nn = cArr.length, i = 0; i < nn; ++i) {
            cArr[i] = (char) ((int) cArr[i] ^ (i % 5 == 0 ? (char) 41 : (i % 5 == 1 ? (char) 88 : (i % 5 == 2 ? (char) 12 : (i % 5 == 3 ? (char) 5 : (i % 5 == 4 ? (char) 40 : (char) 41))))));
        }
        return new String(cArr).intern();
    }

}
