/*
 * Command-line entry point that gathers account details from options and adds a user account to a
 * domain through the inherited manager. process first scans the domain's accounts for the login.
 * If the login is found and the force flag is absent, it prints a notice and stops. Otherwise it
 * checks the password against the domain's password rules and builds an Account whose single
 * resource maps the root virtual path to the given directory. Group, email and two allowance flags
 * are set on the account before manager.addAccount is called. Option names and printed text come
 * from the messages table built by decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * This command-line client is used to perform a task described in the title of the class.
 *
 * See printUsage() method for more information.
 *
 */
public class AddUserCommand extends AbstractCommand {

    /**
     * Only domain, user and path are read through getStringValue in createCommand; full name,
     * password, email, group and force are optional.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption FULL_NAME_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PASSWORD_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption EMAIL_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption GROUP_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption FORCE_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);


    /**
     * Shared static parser: main calls setArguments before createCommand reads any value from it.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] {
            DOMAIN_OPT,
            USER_OPT,
            PASSWORD_OPT,
            EMAIL_OPT,
            GROUP_OPT,
            FORCE_OPT,
            HELP_OPT,
            PATH_OPT,
            FULL_NAME_OPT
        }
    );

    private final String domain;
    private final String fullName;
    private final String login;
    /**
     * The password is kept as a char array taken from the option string and handed unchanged to
     * the Account.
     */
    private final char[] password;
    private final String rootDirectory;
    private final String email;
    private final String group;

    /**
     * Set by the force option; it lets process go on to addAccount even when the login already
     * exists.
     */
    private final boolean replaceExisting;

    /**
     * Exit status is 0 only after execute returns normally. The help path, an
     * IllegalArgumentException (which prints usage) and any other exception (which prints
     * messages[6] and its message) all end in System.exit(1).
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
            } else {
                AbstractCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[6] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {

        System.out.println(messages[14]);
        System.out.println();
        System.out.println(messages[11]);
        System.out.println();

        System.out.println(messages[15]);
        System.out.println(messages[10]);
        System.out.println(messages[13]);
        System.out.println(messages[16]);
        System.out.println(messages[20]);
        System.out.println(messages[19]);
        System.out.println(messages[17]);
        System.out.println(messages[12]);
        System.out.println(messages[18]);
    }

    /**
     * Unset full name, email and password default to the empty string, while an unset group stays
     * null and is passed that way to setGroupName. An unset password therefore becomes a
     * zero-length char array that still goes through verifyPassword.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[8]);
        String fullName = CMD.isSet(FULL_NAME_OPT) ? CMD.getOptionValue(FULL_NAME_OPT) : "";
        String login = getStringValue(CMD, USER_OPT, messages[9]);
        String password = CMD.isSet(PASSWORD_OPT) ? CMD.getOptionValue(PASSWORD_OPT) : "";
        String rootDirectory = getStringValue(CMD, PATH_OPT, messages[7]);
        String email = CMD.isSet(EMAIL_OPT) ? CMD.getOptionValue(EMAIL_OPT) : "";
        String group = CMD.isSet(GROUP_OPT) ? CMD.getOptionValue(GROUP_OPT) : null;
        boolean replaceExisting = CMD.isSet(FORCE_OPT);
        return new AddUserCommand(getConfigFile(), domain, fullName, login, password.toCharArray(), rootDirectory,
                                  email, group, replaceExisting);
    }

    public AddUserCommand(String config, String domain, String fullName, String login, char[] password,
        String rootDirectory, String email, String group , boolean replaceExisting)
        throws ManagerException
    {
        super(config);
        this.domain = domain;
        this.fullName = fullName;
        this.login = login;
        this.password = password;
        this.rootDirectory = rootDirectory;
        this.email = email;
        this.group = group;
        this.replaceExisting = replaceExisting;
    }

    @Override
    protected void process() throws Exception {

        // With force set and the login present, the existing account is not removed first;
        // addAccount is called with the same login.
        if (accountExist() && !replaceExisting) {
            System.out.println(messages[2]);
        } else {

            // The password is checked before anything is printed or changed, so a rejected
            // password leaves the domain as it was.
            verifyPassword();

            System.out.println(messages[1]);

            // The single resource maps the empty virtual path to rootDirectory with a default
            // AccessPermissions.
            VirtualFileDescriptor fileDescriptor =
                new VirtualLocalFileDescriptor("", new AccessPermissions(), rootDirectory, true);

            Account account = new Account(
                fullName, login, password, new VirtualFileDescriptor[] { fileDescriptor }, null
            );

            account.setGroupName(group);
            account.setEmailAddress(email);
            account.setEmailFileTransferAllowed(true);
            account.setPasswordChangingAllowed(true);

            manager.addAccount(domain, account);

            // The login is printed between messages[3] and messages[0].
            System.out.println(messages[3] + login + messages[0]);
        }
    }

    /**
     * Linear scan comparing logins with case-sensitive equals. It returns true on the first match
     * and false when the domain has no accounts.
     */
    private boolean accountExist() throws ManagerException {
        Account[] accounts = manager.getAccounts(domain);
        for (int i = 0, accountsLength = accounts.length; i < accountsLength; i++) {
            if (accounts[i].getLogin().equals(login)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The five checks run in this order on the same array. No result of theirs is read, so a
     * rejection has to surface as an exception to stop process.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor pwdDescriptor = getPasswordServiceDescriptor();
        pwdDescriptor.assertLengthValid(password);
        pwdDescriptor.assertUppercaseIncluded(password);
        pwdDescriptor.assertLowercaseIncluded(password);
        pwdDescriptor.assertNumericIncluded(password);
        pwdDescriptor.assertNonAlphaNumericIncluded(password);
    }

    /**
     * When the domain has no PasswordServiceDescriptor, a newly constructed one is used, so the
     * checks still run with its default settings.
     */
    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor)
            findDomainDescriptor().findServiceDescriptor(PasswordServiceDescriptor.class);
        return passwordServiceDescriptor != null ?
            passwordServiceDescriptor : new PasswordServiceDescriptor();
    }

    /**
     * Matches the domain by exact name across all domains. An unknown name throws a
     * ManagerException whose message is messages[5], the domain and messages[4].
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        DomainDescriptor[] domainDescriptors = manager.getAllDomains();
        for (int i = 0, domainDescriptorsLength = domainDescriptors.length; i < domainDescriptorsLength; i++) {
            if (domain.equals(domainDescriptors[i].getName())) {
                return domainDescriptors[i];
            }
        }
        throw new ManagerException(messages[5] + domain + messages[4]);
    }

    /**
     * Only a one-character string is XORed here, with 0x34; others pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * Applies the five-key XOR cycle in place by index mod 5. For example, 'A' (0x41) at index 0
     * becomes 0x7e '~'. A one-character input has a net key of 0x34 ^ 0x3f = 0x0b. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, cl=chars.length; i < cl; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x3f;
                    break;
                case 1:
                    chars[i] ^= 0x53;
                    break;
                case 2:
                    chars[i] ^= 0x43;
                    break;
                case 3:
                    chars[i] ^= 0x1c;
                    break;
                default:
                    chars[i] ^= 0x34;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Filled during class initialization and read only from methods, so each entry is ready before
     * first use.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };
}
