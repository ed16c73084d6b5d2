/*
 * Command-line entry point that attaches a real directory to an existing account under a virtual
 * path. process fetches the account through the inherited getAccount, rebuilds its resource array
 * with addPath and writes the whole account back with manager.setAccount. Any resource with the
 * same virtual path is dropped before the new mapping is appended, so an existing mapping is
 * replaced rather than duplicated. When getAccount throws NoSuchAccountException, the command only
 * prints a notice and changes nothing.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This command-line client is used to perform a task described in the title of the class.
 *
 * See printUsage() method for more information.
 *
 */
public class AddUserDirectoryCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption REALPATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption VIRTUAL_PATH_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * Shared static parser: setArguments in main must run before createCommand reads the options.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] {
            DOMAIN_OPT,
            USER_OPT,
            HELP_OPT,
            VIRTUAL_PATH_OPT,
            REALPATH_OPT
        }
    );

    private final String domain;
    private final String account;
    private final String virtualPath;
    private final String realPath;

    /**
     * Exits 0 only after execute returns. Help, an IllegalArgumentException and any other
     * exception (printed after messages[0]) all reach System.exit(1).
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
            System.out.println(messages[0] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {

        System.out.println(messages[17]);
        System.out.println();
        System.out.println(messages[12]);
        System.out.println();

        System.out.println(messages[16]);
        System.out.println(messages[13]);
        System.out.println(messages[14]);
        System.out.println(messages[11]);
        System.out.println(messages[15]);
    }

    /**
     * All four options are read through getStringValue, each with its own messages entry; none has
     * a default value.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[8]);
        String account = getStringValue(CMD, USER_OPT, messages[7]);
        String virtualPath = getStringValue(CMD, VIRTUAL_PATH_OPT, messages[9]);
        String realPath = getStringValue(CMD, REALPATH_OPT, messages[10]);
        return new AddUserDirectoryCommand(getConfigFile(), domain, account, virtualPath, realPath);
    }

    public AddUserDirectoryCommand(String config, String domain, String account, String virtualPath, String realPath)
        throws ManagerException
    {
        super(config);
        this.domain = domain;
        this.account = account;
        this.virtualPath = virtualPath;
        this.realPath = realPath;
    }

    @Override
    protected void process() throws Exception {
        try {

            // A NoSuchAccountException from this lookup is caught below and becomes a printed
            // notice, so process returns normally and main still exits with status 0.
            Account account = getAccount(domain, this.account);

            System.out.println(messages[4]);
            // The account is changed only locally here; nothing is stored until setAccount sends
            // the whole account back.
            account.setResources(addPath(account.getResources()));
            manager.setAccount(domain, account);
            System.out.println(messages[6] + realPath + messages[2] + this.account + messages[1]);

        } catch (NoSuchAccountException e) {
            System.out.println(messages[5] + this.account + messages[3]);
        }
    }

    /**
     * The array is copied into an ArrayList because the list from Arrays.asList is fixed-size and
     * would reject it.remove. Every entry whose path equals virtualPath is removed, then one new
     * local descriptor is appended. For example, paths "/", "/a", "/b" with virtualPath "/a"
     * become "/", "/b", "/a". An empty input array gives a one-element result.
     */
    private VirtualFileDescriptor[] addPath(VirtualFileDescriptor[] resources) {

        List<VirtualFileDescriptor> resourcesList = new ArrayList<VirtualFileDescriptor>(Arrays.asList(resources));

        for (Iterator<VirtualFileDescriptor> it = resourcesList.iterator(); it.hasNext();) {
            VirtualFileDescriptor descriptor = it.next();
            if (virtualPath.equals(descriptor.getPath())) {
                it.remove();
            }
        }

        resourcesList.add(new VirtualLocalFileDescriptor(
            virtualPath, new AccessPermissions(), realPath, true)
        );
        return resourcesList.toArray(new VirtualFileDescriptor[resourcesList.size()]);
    }

    /**
     * Only a one-character string is XORed here, with 0x30; others pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index mod 5. For example, 'A' (0x41) at index 0
     * becomes 0x2b '+'. A one-character input has a net key of 0x30 ^ 0x6a = 0x5a. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, cl=chars.length; i < cl; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x6a;
                    break;
                case 1:
                    chars[i] ^= 0x0a;
                    break;
                case 2:
                    chars[i] ^= 0x26;
                    break;
                case 3:
                    chars[i] ^= 0x3a;
                    break;
                default:
                    chars[i] ^= 0x30;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Read by index only from methods that run after class initialization, so every entry is
     * filled before use.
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
    };
}
