/*
 * Imports user accounts into one domain from a text file, one account per line. main parses the
 * arguments into the static CMD; createCommand builds the command, and the inherited execute()
 * runs process(), which reads the file line by line. Each line is split into fields, its password
 * is checked against the domain's password rules, and the resulting Account is added through the
 * manager. Lines that fail parsing or checking raise ParseException; processError decides whether
 * such a line is reported and skipped or ends the import. User texts and option names are decoded
 * by an XOR routine when the class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImportUsersCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final PairOption FILE_OPT;
    private static final SingleOption HELP_OPT;
    private static final SingleOption SKIP_BAD_LINES_OPT;
    private static final CommandLine CMD;

    /**
     * 34 is the double-quote character; it is passed as both the opening and the closing quote for
     * splitting.
     */
    private static final char DEFAULT_QUOTE_SYMBOL = 34;
    private static final String SEPARATOR = "";

    private final String domain;
    private final String file;
    private final String separator;
    private final char quoteSymbol;
    private final boolean skipBadLines;

    private static final String[] messages = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public static void main(String args[]) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any exception that escapes the import, including a ParseException rethrown for a bad
            // line, is printed with its message and ends with status 1.
            System.out.println(messages[16] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[0]);
        System.out.println();
        System.out.println(messages[2]);
        System.out.println(messages[3]);
        System.out.println(messages[5]);
        System.out.println(messages[1]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[12]);
        String file = getStringValue(CMD, FILE_OPT, messages[13]);
        // Skipping is a plain flag: its presence turns it on, and there is no value to read.
        boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);
        return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, skipBadLines);
    }

    private ImportUsersCommand(String configFile, String domain, String file, String separator, char quoteSymbol, boolean skipBadLines) throws Exception {
        super(configFile);

        this.domain = domain;
        this.file = file;
        this.separator = separator;
        this.quoteSymbol = quoteSymbol;
        this.skipBadLines = skipBadLines;
    }

    protected void process() throws Exception {
        // The guard value is read once; when it is zero, a bad line that processError lets through
        // moves the loop on to the next line, and otherwise the loop stops.
        int flag = AbstractCommand.guardFlag;
        System.out.println(messages[10]);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String current;
            while ((current = reader.readLine()) != null) {
                try {
                    Account account = restoreAccount(current);
                    // Only ParseException is handled per line; an exception of another type from
                    // addAccount ends the import, and accounts added from earlier lines stay
                    // added.
                    manager.addAccount(domain, account);
                    System.out.println(messages[9] + account.getLogin() + messages[8]);
                    continue;
                } catch(ParseException e) {
                    // processError either returns, when bad lines are skipped, or rethrows, which
                    // leaves the loop and reaches main.
                    processError(current, e);
                    if (flag == 0) {
                        continue;
                    }
                }
                break;
            }
            System.out.println(messages[11]);
        } finally {
            // The reader is closed on every exit path, including exceptions thrown from inside the
            // loop.
            IOTools.close(reader);
        }
    }

    /**
     * Without the skip option the original ParseException is thrown again unchanged; with it the
     * line is printed after the message text and, when the guard value is zero, the method
     * returns.
     */
    private void processError(String line, ParseException cause) throws Exception {
        if (skipBadLines) {
            System.out.println(messages[6] + line);
            if (AbstractCommand.guardFlag == 0) {
                return;
            }
        }
        throw cause;
    }

    private Account restoreAccount(String line) throws Exception {
        try {
            // Fields are split on SEPARATOR, with double-quoted sections kept together. At least
            // four fields are needed: a line with three fields fails here.
            String elements[] = StringTools.splitQuoted(line, separator, quoteSymbol, quoteSymbol, true);
            if (elements.length < 4)
                throw new ParseException(messages[7]);
            // The third field is used as the password without trimming, so spaces around it count
            // toward the password rules.
            char password[] = elements[2].toCharArray();
            verifyPassword(password);
            // The first two fields are trimmed; the fourth, trimmed, goes into the single local
            // file descriptor, which has fresh AccessPermissions.
            Account account = new Account(elements[0].trim(), elements[1].trim(), password, new VirtualFileDescriptor[] {
                    new VirtualLocalFileDescriptor("", new AccessPermissions(), elements[3].trim(), true)
            }, null);
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);
            // The fifth field is optional and used as the email address untrimmed; with exactly
            // four fields the email is null.
            account.setEmailAddress(elements.length <= 4 ? null : elements[4]);
            // A sixth field that is empty leaves the group unset; otherwise getGroup runs before
            // the name is stored, so a failure there rejects the line.
            if (elements.length > 5 && elements[5].length() > 0) {
                getGroup(domain, elements[5]);
                account.setGroupName(elements[5]);
            }
            return account;
        } catch (Exception e) {
            // Every failure in parsing, password checks or domain lookup is wrapped here, so
            // processError treats all of them as a bad line.
            throw new ParseException(e);
        }
    }

    /**
     * The checks run in order and the first one that fails throws, so a password missing both a
     * digit and a symbol is reported only for the digit.
     */
    private void verifyPassword(char[] arr) throws ManagerException, PasswordServiceDescriptor$BadPasswordException {
        PasswordServiceDescriptor descriptor = getPasswordServiceDescriptor();
        descriptor.assertLengthValid(arr);
        descriptor.assertUppercaseIncluded(arr);
        descriptor.assertLowercaseIncluded(arr);
        descriptor.assertNumericIncluded(arr);
        descriptor.assertNonAlphaNumericIncluded(arr);
    }

    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
        // The domain list is fetched again for every imported line, since this runs inside
        // restoreAccount.
        DomainDescriptor domain = findCurrentDomainDescriptor();
        PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor)domain.findServiceDescriptor(PasswordServiceDescriptor.class);
        // A domain without its own password service is checked against a newly created default
        // PasswordServiceDescriptor.
        if (descriptor == null)
            return new PasswordServiceDescriptor();
        else
            return descriptor;
    }

    private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
        int flag = AbstractCommand.guardFlag;
        DomainDescriptor domains[] = manager.getAllDomains();
        int x = 0;
        while (x < domains.length) {
            // Names are compared with equals, so the match is exact and case-sensitive.
            if (domain.equals(domains[x].getName()))
                return domains[x];
            x++;
            // With a non-zero guard value the scan stops after the first domain, so only that one
            // can match.
            if (flag != 0)
                break;
        }
        // When no domain matches, this ManagerException is raised inside restoreAccount and turned
        // into a ParseException for the current line.
        throw new ManagerException((new StringBuilder()).append(messages[14]).append(domain).append(messages[15]).toString());
    }

    /**
     * Only a one-character string is XORed with 'B' here before decodeString applies its key.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'B';
        return chars;
    }

    // XORs each character with a 5-character repeating key
    private static String decodeString(char[] chars) {
        // Position x uses key slot x % 5 with keys '$', '2', 'E', newline and, for slot 4, 'B';
        // for example x = 8 gives slot 3 and XOR with the newline character.
        for (int x = 0; x < chars.length; x++) {
            char[] buffer = chars;
            int index = x;
            char original = buffer[index];
            int keyIndex = x % 5;
            char c;
            switch (keyIndex) {
            default:
                c = 'B';
                break;

            case 0: // '\0'
                c = '$';
                break;

            case 1: // '\001'
                c = '2';
                break;

            case 2: // '\002'
                c = 'E';
                break;

            case 3: // '\003'
                c = '\n';
                break;
            }
            buffer[index] = (char)(original ^ c);
        }
        // The array is changed in place, and the decoded text is interned before it is returned.
        return (new String(chars)).intern();
    }

    static {
        // All four options are built before CMD, which receives them as domain, file, help and
        // skip.
        DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, 0x7fffffff);
        FILE_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, 0x7fffffff);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, 0x7fffffff);
        SKIP_BAD_LINES_OPT = new SingleOption(decodeString(toXorChars("")), false, 0x7fffffff);
        CMD = new CommandLine(new Option[] {
            DOMAIN_OPT, FILE_OPT, HELP_OPT, SKIP_BAD_LINES_OPT
        });
    }
}
