/*
 * Command-line tool that stops one named domain through the management client. main parses the
 * arguments into the static CMD and, on the help option, prints usage and exits. Otherwise it
 * builds a StopDomainCommand from the domain value and the config file and calls execute. process
 * prints a message, calls manager.stopDomain, and prints a second message once that returns. Any
 * exception caught in main is printed after STRINGS[0] and ends with exit status 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class StopDomainCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPT = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD follows the option fields because static fields initialise in textual order; placed
     * earlier, it would hold null options.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, HELP_OPT
    });

    /**
     * Entries are used only by index from main, printUsage, createCommand and process, so
     * reordering them changes which text each spot prints.
     */
    private static final String[] STRINGS = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars(""))
    };

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is handled before createCommand, so no domain is read and no command is built
            // when it is set.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(STRINGS[0] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(STRINGS[5]);
        System.out.println();
        System.out.println(STRINGS[4]);
        System.out.println();
        System.out.println(STRINGS[6]);
        System.out.println(STRINGS[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // The domain comes from getStringValue with STRINGS[8] as its third argument, and the
        // config file is resolved after it.
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[8]);
        String configFile = getConfigFile();

        return new StopDomainCommand(configFile, domain);
    }

    private final String domain;

    public StopDomainCommand(String configFile, String domain) throws ManagerException {
        super(configFile);
        this.domain = domain;
    }

    @Override
    protected void process() throws Exception {
        // If stopDomain throws, the exception leaves process and the STRINGS[2] message is never
        // printed.
        System.out.println(STRINGS[1] + domain + STRINGS[3]);
        manager.stopDomain(domain);
        System.out.println(STRINGS[1] + domain + STRINGS[2]);
    }

    // First step of decoding an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character array gets this extra XOR before decode applies its index-0 key;
        // other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        // The array is changed in place, and position i takes the key picked by i % 5, so keys
        // repeat every five characters.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the pooled instance for this text.
        return new String(chars).intern();
    }
}
