/*
 * Command-line tool that adds an HTTP transport service, with separate HTTP and HTTPS switches, to
 * a domain. main parses into the shared CMD, and createCommand turns the domain name and two
 * required booleans into an instance whose inherited execute calls process. If the domain already
 * has an HttpServiceDescriptor, process only prints a message. Otherwise it appends a new
 * descriptor and writes the transport services, stopping and restarting the domain around the
 * write when it is running. At class load, every string and option name comes from toXorChars
 * followed by decodeString.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {
    private static final PairOption DOMAIN_OPTION;
    private static final PairOption HTTP_OPTION;
    private static final PairOption HTTPS_OPTION;
    private static final SingleOption HELP_OPTION;
    private static final CommandLine CMD;
    /**
     * Static initialization follows textual order, so this array is filled before the static block
     * below builds the options.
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
            decodeString(toXorChars(""))
    };

    static {
        // The domain option is given two strings, while the HTTP and HTTPS options below are given
        // one.
        DOMAIN_OPTION = new PairOption(
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HTTP_OPTION = new PairOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HTTPS_OPTION = new PairOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        CMD = new CommandLine(
            new Option[]{DOMAIN_OPTION, HTTP_OPTION, HTTPS_OPTION, HELP_OPTION});
    }
    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            // With the help option, usage is printed. The command then runs only when
            // AbstractCommand.guardFlag is nonzero; otherwise control falls through to exit status
            // 1.
            if (CMD.isSet(HELP_OPTION)) {
                printUsage();
                if ((AbstractCommand.guardFlag) != 0) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                createCommand().execute();
                // Only a completed execute exits with status 0; every other path reaches the
                // exit(1) at the end of main.
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(encodedStrings[13]
                + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(encodedStrings[8]);
        System.out.println();
        System.out.println(encodedStrings[7]);
        System.out.println();
        System.out.println(encodedStrings[11]);
        System.out
                .println(encodedStrings[10]);
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[12]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION,
                encodedStrings[3]);
        // Both flags are read through getBooleanRequiredValue with their own first string and a
        // shared second string, encodedStrings[2].
        boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION,
                encodedStrings[1],
                encodedStrings[2]);
        boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION,
                encodedStrings[0],
                encodedStrings[2]);
        return new AddServiceHttpCommand(getConfigFile(), domain, enableHttp, enableHttps);
    }

    public AddServiceHttpCommand(String config, String domain, boolean enableHttp, boolean enableHttps) throws ManagerException {
        super(config);
        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    @Override
    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
        // The check matches on descriptor class, so running this twice on the same domain changes
        // nothing the second time.
        if (isServiceExists(domainDescriptor, HttpServiceDescriptor.class)) {
            System.out.println(encodedStrings[5]);
            return;
        }
        System.out.println(encodedStrings[6]);
        // The combined descriptor array and the configurations are computed once, before the
        // running check, and reused by every write below.
        TransportServiceDescriptor[] transportServiceDescriptors = addService(domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
            new HttpServiceDescriptor(enableHttp, enableHttps));
        Configuration[] conf = domainDescriptor.getConfigurations();
        // When the domain is running, it is stopped before the write and started after it, and a
        // failure in between leaves it stopped. A stopped domain is written without being started.
        if (isDomainRunning(domain)) {
            manager.stopDomain(domain);
            manager.setTransportServices(domain, transportServiceDescriptors, conf);
            manager.startDomain(domain);
            // A nonzero guardFlag repeats the same write after the restart, this time against the
            // running domain.
            if ((AbstractCommand.guardFlag) != 0) {
                manager.setTransportServices(domain, transportServiceDescriptors, conf);
            }
        } else {
            manager.setTransportServices(domain, transportServiceDescriptors, conf);
        }
        System.out.println(encodedStrings[4]);
    }

    // First step of the string deobfuscation: a one-char string gets an extra XOR.
    private static char[] toXorChars(String s){
        char[] chars = s.toCharArray();
        if( chars.length == 1){
            // A one-character input is XORed here with 0x3b and then, as index 0 in decodeString,
            // with 23.
            chars[0] = (char) (chars[0] ^ ((char)0x3b));
        }
        return chars;
    }

    // Second step: XOR each char with a key cycling over five values.
    private static String decodeString(char[] chars) {
        String ret;
        char[] tmp = new char[chars.length];
        for(int i = 0; i < tmp.length; i++) {
            // Each position uses one of five keys chosen by i % 5: index 9 gives 4 and is XORed
            // with 59. Because XOR is its own inverse, a second pass restores the input.
            switch (i % 5) {
                case (0):tmp[i] = (char) (chars[i] ^ 23);break;
                case (1):tmp[i] = (char) (chars[i] ^ 102);break;
                case (2):tmp[i] = (char) (chars[i] ^ 24);break;
                case (3):tmp[i] = (char) (chars[i] ^ 54);break;
                default: tmp[i] = (char) (chars[i] ^ 59);
            }
        }
        ret = new String(tmp);
        // Interning makes equal decoded strings the same pooled object.
        return ret.intern();
    }
}
