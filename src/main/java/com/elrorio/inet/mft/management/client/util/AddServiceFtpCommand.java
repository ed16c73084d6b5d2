/*
 * Command-line tool that adds an FTP transport service to a domain. main parses the arguments into
 * the shared CMD, createCommand reads the option values into a new instance, and the inherited
 * execute drives process. process stops the domain if it is running and writes its transport
 * services with a new FtpServiceDescriptor added through addService, keeping the current
 * configurations. It then restarts the domain only if it had been running. At class load, every
 * string and option name is built by passing a literal through toXorChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {


    /**
     * Static initializers run in textual order, so this table is built before the option fields
     * below. Entries are looked up by position, so reordering them changes which text main,
     * printUsage, createCommand and process print.
     */
    private static final String[] encodedStrings = {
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
            decodeString(toXorChars(""))
    };

    private static final PairOption DOMAIN_OPT =
        new PairOption(
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TYPE_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption KEY_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    /**
     * All the static methods use this one parser, so the setArguments call in main must run before
     * createCommand or any isSet reads it.
     */
    private static final CommandLine CMD =
        new CommandLine(
            new Option[]{DOMAIN_OPT, HOST_OPT, PORT_OPT, TYPE_OPT, KEY_OPT, HELP_OPT});

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // Help takes priority over every other option: usage is printed and the process exits
            // with status 1 without building a command.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();
        } catch (Exception e) {
            System.out.println(encodedStrings[0]
                + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(encodedStrings[4]);
        System.out.println();
        System.out.println(encodedStrings[6]);
        System.out.println();
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[3]);
        System
            .out
            .println(encodedStrings[8]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[9]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT,
            encodedStrings[13]);
        String host = getStringValue(CMD, HOST_OPT,
            encodedStrings[12]);
        // The port defaults to 21 when the option is absent. intValue keeps only the low 32 bits,
        // so 4294967317 (2^32 + 21) becomes 21.
        int port = getLongValue(
            CMD,
            PORT_OPT,
            encodedStrings[11],
            new Long(21L)
                ).intValue();
        String type = getStringValue(CMD, TYPE_OPT,
            encodedStrings[14]);
        // Without the key option, the key stays the empty string rather than null, and getKey
        // receives it either way.
        String key = "";
        if (CMD.isSet(KEY_OPT)) {
            key = CMD.getOptionValue(KEY_OPT);
        }
        return new AddServiceFtpCommand(getConfigFile(), domain, host, port, type, key);
    }

    private final String domain;
    private final String host;
    private final int port;
    private final String type;
    private final String key;

    public AddServiceFtpCommand(String config, String domain, String host,
                                int port, String type, String key) throws ManagerException {
        super(config);
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.type = type;
        this.key = key;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[1]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        boolean isDomainRunning = isDomainRunning(domain);
        // The running state is read only once. The domain is restarted only if it was running
        // before; if setTransportServices throws, the domain is left stopped.
        if (isDomainRunning) {
            manager.stopDomain(domain);
        }
        manager.setTransportServices(domain,
            addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                new FtpServiceDescriptor(host,
                    port,
                    type,
                    getKey(key))),
            domainDescriptor.getConfigurations());
        if (isDomainRunning) {
            manager.startDomain(domain);
        }
        System.out.println(encodedStrings[2]);
    }

    // First step of the string deobfuscation: a one-char string gets an extra XOR.
    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        if( chars.length == 1){
            // Only a one-character input gets this extra XOR with 0x5e, so decodeString then XORs
            // that character with 0x5e and with 77 in turn.
            chars[0] = (char) (chars[0] ^ ((char)0x5e));
        }
        return chars;
    }

    // Second step: XOR each char with a key cycling over five values.
    private static String decodeString(char[] chars) {
        String ret;
        char[] tmp = new char[chars.length];
        for(int i = 0; i < tmp.length; i++) {
            // The key repeats every five positions: index 7 gives 7 % 5 = 2 and is XORed with 54.
            // Positions 3 and 4 share the key 94. XOR is its own inverse, so running this loop
            // twice returns the input.
            switch (i % 5) {
                case (0):tmp[i] = (char) (chars[i] ^ 77);break;
                case (1):tmp[i] = (char) (chars[i] ^ 22);break;
                case (2):tmp[i] = (char) (chars[i] ^ 54);break;
                case (3):tmp[i] = (char) (chars[i] ^ 94);break;
                default: tmp[i] = (char) (chars[i] ^ 94);
            }
        }
            ret = new String(tmp);
        // intern returns the pooled instance, so equal decoded strings share one object.
        return ret.intern();
    }

}
