/*
 * Runs a command-line tool that switches the server's web interface to HTTPS. main parses the
 * arguments into the shared static CMD, then either prints usage or builds a command whose
 * inherited execute() calls process(). process reads the current web configuration, sets the HTTPS
 * host, port, enabled flag and key alias, and sends the whole configuration back in an update
 * request. All user-facing texts and option names come from character arrays run through the same
 * XOR routine when the class is loaded.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.GetWebConfigurationTask;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.UpdateWebConfigurationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpsCommand extends AbstractCommand {

    private static final PairOption HOST_OPT;
    private static final PairOption PORT_OPT;
    private static final PairOption KEY_OPT;
    private static final SingleOption HELP_OPT;
    private static final CommandLine CMD;

    private final String host;
    private final int port;
    private final String key;
    private static final String[] messages = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    public static void main(String args[]) {
        try {
            // Help is checked only after all arguments are parsed, so a bad argument ends in the
            // catch block even when help was asked for.
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                // Exiting here keeps the command from running after usage is shown; the help path
                // also ends with status 1.
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            // Any failure, from argument parsing through process(), is printed with the exception
            // message and ends with status 1.
            System.out.println(messages[2] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[8]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println(messages[5]);
        System.out.println(messages[6]);
        System.out.println(messages[7]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String host = getStringValue(CMD, HOST_OPT, messages[9]);
        // The option is read as a Long with 443 as its default, then narrowed with intValue(): no
        // port option gives 443.
        int port = getLongValue(CMD, PORT_OPT, messages[10], new Long(443)).intValue();
        // A missing key option becomes the empty string rather than null before it is passed to
        // getKey.
        String key = (CMD.isSet(KEY_OPT)) ? CMD.getOptionValue(KEY_OPT) : "";
        return new EnableHttpsCommand(getConfigFile(), host, port, key);
    }

    public EnableHttpsCommand(String configFile, String host, int port, String key) throws ManagerException {
        super(configFile);

        this.host = host;
        this.port = port;
        this.key = key;
    }

    protected void process() throws Exception {
        System.out.println(messages[1]);

        // The same context is used for both the read and the update, and the read must finish
        // first because the update is built from its results.
        CommonEventContext context = manager.getContext();
        GetWebConfigurationTask getTask = new GetWebConfigurationTask(context);
        manager.executeRequest(getTask);

        WebConfiguration wc = getTask.getConfiguration();
        wc.setHttpsAddress(host);
        wc.setHttpsPort(port);
        wc.setHttpsEnabled(true);
        wc.setKeyAlias(getKey(key));

        // Login resources and logo are taken from the read task so they go back with the
        // configuration in the update.
        UpdateWebConfigurationRequest request =
            new UpdateWebConfigurationRequest(context, wc, getTask.getLoginResources(), getTask.getLogo());
        manager.executeRequest(request);

        System.out.println(messages[0]);
    }

    /**
     * Only a one-character string is XORed with '&' here; longer strings pass through unchanged to
     * decodeString.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '&';
        return chars;
    }

    // XORs each character with a 5-character repeating key
    private static String decodeString(char[] chars) {
        // Position x uses key slot x % 5, for example x = 7 gives slot 2 and XOR with 'b', and
        // slot 4 falls to the default '&'. The array is changed in place.
        for (int x = 0; x < chars.length; x++) {
            char[] buffer = chars;
            int index = x;
            char original = buffer[index];
            int keyIndex = x % 5;
            char c;
            switch (keyIndex) {
            default:
                c = '&';
                break;

            case 0: // '\0'
                c = '(';
                break;

            case 1: // '\001'
                c = 'c';
                break;

            case 2: // '\002'
                c = 'b';
                break;

            case 3: // '\003'
                c = 'R';
                break;
            }
            buffer[index] = (char)(original ^ c);
        }
        // The result is interned, so equal decoded texts share one String instance.
        return (new String(chars)).intern();
    }

    static {
        // The option objects are built before CMD, which takes them in the order host, key, port,
        // help.
        HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, 0x7fffffff);
        PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, 0x7fffffff);
        KEY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, 0x7fffffff);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, 0x7fffffff);
        CMD = new CommandLine(new Option[] {
            HOST_OPT, KEY_OPT, PORT_OPT, HELP_OPT
        });
    }
}
