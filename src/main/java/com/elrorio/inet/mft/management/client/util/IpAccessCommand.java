/*
 * Blocks or unblocks one IP address for a domain, or lists that domain's IP access rules. main
 * parses the arguments into the shared static CMD, and createCommand turns the parsed options into
 * an instance: list mode when LIST_OPTION is set, otherwise an address plus a block/unblock
 * choice. process loads the domain's rules from manager, then either prints them or edits the
 * matching rule and writes the whole list back. Static fields initialise in textual order, so the
 * option constants exist before the static block builds CMD from them and fills decodedStrings,
 * which supplies all printed text.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IpAccessCommand extends AbstractCommand
{

    private static final Option DOMAIN_OPTION = new PairOption(decodeString(toXorChars("")),
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final Option IP_ADDRESS_OPTION = new PairOption(decodeString(toXorChars("")),
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * The two accepted values of ACCESS_OPTION; createCommand maps UNBLOCK_OPT_VALUE to allowed =
     * true and BLOCK_OPT_VALUE to false.
     */
    private static final String BLOCK_OPT_VALUE = decodeString(toXorChars(""));
    private static final String UNBLOCK_OPT_VALUE = decodeString(toXorChars(""));
    private static final Option ACCESS_OPTION = new MutuallyExclusiveOption(new String[]{
            BLOCK_OPT_VALUE, UNBLOCK_OPT_VALUE}, false, Integer.MAX_VALUE);
    private static final Option LIST_OPTION = new SingleOption(decodeString(toXorChars("")), false,
            Integer.MAX_VALUE);
    private static final Option HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false,
            Integer.MAX_VALUE);
    /**
     * Shared parser, assigned in the static block; main must call setArguments before
     * createCommand or printUsage read it.
     */
    private static final CommandLine CMD;

    private String domain;
    /**
     * Null selects list mode in process; a non-null value selects the block/unblock path.
     */
    private String ipAddress;
    private boolean allowed;

    private static final String[] decodedStrings;

    /**
     * List-mode constructor: ipAddress is null, so process only prints the rules.
     */
    public IpAccessCommand(String configFile, String domain) throws ManagerException
    {
        this(configFile, domain, null, false);
    }

    public IpAccessCommand(String configFile, String domain, String ipAddress, boolean allowed) throws ManagerException
    {
        super(configFile);
        this.domain = domain;
        this.ipAddress = ipAddress;
        this.allowed = allowed;
    }

    /**
     * Exit status is 0 only after execute returns normally. Help, an IllegalArgumentException
     * (which prints usage) and any other exception (which prints its message) all fall through to
     * exit(1).
     */
    public static void main(String[] args)
    {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION))
                printUsage();
            else {
                createCommand().execute();
                System.exit(0);
            }
        }
        catch (IllegalArgumentException e) {
            printUsage();
        }
        catch (Exception e) {
            System.out.println(decodedStrings[12] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * The domain is always read. With LIST_OPTION set, no address or access value is requested.
     */
    private static IpAccessCommand createCommand() throws IOException, ManagerException
    {
        String domain = getStringValue(CMD, DOMAIN_OPTION, decodedStrings[2]);
        if (CMD.isSet(LIST_OPTION))
            return new IpAccessCommand(getConfigFile(), domain);
        String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, decodedStrings[3]);
        String allowed = "";
        // Repeats the read until the value equals BLOCK_OPT_VALUE or UNBLOCK_OPT_VALUE; any other
        // value is read again.
        while (!allowed.equals(BLOCK_OPT_VALUE) && !allowed.equals(UNBLOCK_OPT_VALUE)) {
            allowed = getStringValue(CMD, ACCESS_OPTION, decodedStrings[1] + ipAddress +
                    decodedStrings[5] + BLOCK_OPT_VALUE + decodedStrings[0] + UNBLOCK_OPT_VALUE +
                    decodedStrings[4]);
        }
        return new IpAccessCommand(getConfigFile(), domain, ipAddress, UNBLOCK_OPT_VALUE.equals(allowed));
    }

    private static void printUsage()
    {
        System.out.println(decodedStrings[21]);
        System.out.println();
        // CMD's string form is printed as part of the usage line.
        System.out.println(decodedStrings[18] + CMD);
        System.out.println();
        System.out.println(decodedStrings[14]);
        System.out.println();
        System.out.println(decodedStrings[17]);
        System.out.println(decodedStrings[13]);
        System.out.println(decodedStrings[16]);
        System.out.println(decodedStrings[20]);
        System.out.println(decodedStrings[15]);
        System.out.println(decodedStrings[19]);
    }

    @Override
    protected void process() throws Exception
    {
        // Fails before the rules are loaded when the domain cannot be resolved.
        assertValidDomain(domain);
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size and would
        // reject the add(0, rule) below.
        List accessRules = new LinkedList(Arrays.asList(manager.getAccessRules(domain)));
        if (ipAddress != null) {
            System.out.println(decodedStrings[8]);
            // Only a rule whose mask string equals the given address is matched, so an address is
            // never matched against a wider mask.
            IPAccessRule rule = findIpAccessRule(accessRules, ipAddress);
            if (rule == null) {
                // an unknown address can only be blocked, not unblocked
                if (allowed)
                    throw new Exception(decodedStrings[6] + ipAddress +
                            decodedStrings[10]);
                rule = new IPAccessRule();
                rule.setAddressMask(ipAddress);
                // A new rule is placed at the front of the list; existing rules keep their order
                // behind it.
                accessRules.add(0, rule);
            }
            // An existing rule is the same object held in the list, so changing it here also
            // changes the list written back below.
            rule.setAllowed(allowed);
            // The full list is sent, with the changed or added rule and all untouched rules,
            // replacing the domain's rules.
            manager.setAccessRules(domain, (IPAccessRule[]) accessRules.toArray(new IPAccessRule[accessRules.size()]));
            System.out.println(decodedStrings[6] + ipAddress +
                    decodedStrings[7] + (allowed ? decodedStrings[9] :
                    decodedStrings[11]) + "");
        } else {
            printAccessList(accessRules);
        }
    }

    /**
     * Linear scan that returns the first rule whose address mask equals ipAddress exactly, or null
     * when none does.
     */
    private IPAccessRule findIpAccessRule(List accessRules, String ipAddress) throws Exception
    {
        IPAccessRule rule;
        for (int i = 0; i < accessRules.size(); i++) {
            rule = (IPAccessRule) accessRules.get(i);
            if (rule.getAddressMask().equals(ipAddress)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Prints one header, then a blank line, the mask, an allowed/blocked label and the reason for
     * each rule. An empty list prints only the header.
     */
    private void printAccessList(List accessRules)
    {
        System.out.println(decodedStrings[26]);
        IPAccessRule rule;
        for (int i = 0; i < accessRules.size(); i++) {
            rule = (IPAccessRule) accessRules.get(i);
            System.out.println();
            System.out.println(decodedStrings[24] + rule.getAddressMask());
            System.out.println(decodedStrings[22] + (rule.isAllowed() ? decodedStrings[27] :
                    decodedStrings[25]));
            System.out.println(decodedStrings[23] + rule.getReason());

        }
    }

    /**
     * Validity rests on getDomainDescriptor throwing for an unusable domain; its return value is
     * discarded.
     */
    private void assertValidDomain(String domainName) throws Exception
    {
        getDomainDescriptor(domainName);
    }


    /**
     * Only a one-character input is changed, by XORing its character with '\023'; any other length
     * is returned as it is.
     */
    private static char[] toXorChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^
                    '\023');
        }
        return cs;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 ('j', 'R', 's', '\023',
     * '\023'); for example, index 7 gives 7 % 5 = 2 and uses 's'. The caller's array is
     * overwritten, and the result is interned.
     */
    private static String decodeString(char[] chars)
    {
        int len;
        int ii;
        char[] buf = chars;
        for (len = buf.length, ii = 0; len > ii; ++ii) {
            buf[ii] = (char) (buf[ii] ^ (ii % 5 == 0 ? 'j' :
                    ii % 5 == 1 ? 'R' :
                            ii % 5 == 2 ? 's' :
                                    ii % 5 == 3 ? '\023' :
                                            ii % 5 == 4 ? '\023' : '\023'));
        }

        return new String(buf).intern();
    }

    static {
        // Holds 28 entries, indexed by main, createCommand, printUsage, process and
        // printAccessList.
        String[] sa = new String[28];

        sa[0] = decodeString(toXorChars(""));
        sa[1] = decodeString(toXorChars(""));
        sa[2] = decodeString(toXorChars(""));
        sa[3] = decodeString(toXorChars(""));
        sa[4] = decodeString(toXorChars(""));
        sa[5] = decodeString(toXorChars(""));
        sa[6] = decodeString(toXorChars(""));
        sa[7] = decodeString(toXorChars(""));
        sa[8] = decodeString(toXorChars(""));
        sa[9] = decodeString(toXorChars(""));
        sa[10] = decodeString(toXorChars(""));
        sa[11] = decodeString(toXorChars(""));
        sa[12] = decodeString(toXorChars(""));
        sa[13] = decodeString(toXorChars(""));
        sa[14] = decodeString(toXorChars(""));
        sa[15] = decodeString(toXorChars(""));
        sa[16] = decodeString(toXorChars(""));
        sa[17] = decodeString(toXorChars(""));
        sa[18] = decodeString(toXorChars(""));
        sa[19] = decodeString(toXorChars(""));
        sa[20] = decodeString(toXorChars(""));
        sa[21] = decodeString(toXorChars(""));
        sa[22] = decodeString(toXorChars(""));
        sa[23] = decodeString(toXorChars(""));
        sa[24] = decodeString(toXorChars(""));
        sa[25] = decodeString(toXorChars(""));
        sa[26] = decodeString(toXorChars(""));
        sa[27] = decodeString(toXorChars(""));

        decodedStrings = sa;

        // Built after every option field is set, since it takes those option objects.
        CMD = new CommandLine(new Option[]{
            DOMAIN_OPTION
            , IP_ADDRESS_OPTION
            , ACCESS_OPTION
            , LIST_OPTION
            , HELP_OPTION
        });
    }
}
