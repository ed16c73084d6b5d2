/*
 * Command-line entry point that reads a domain and two boolean flags, builds an instance in
 * createCommand and runs it through the inherited execute, which leads to process. process looks
 * up the domain descriptor and, only when no WebDavServiceDescriptor is among its services, builds
 * a new transport-service array including one made from the HTTP and HTTPS flags. That array and
 * the domain's configurations go to manager.setTransportServices. A running domain is stopped
 * before that call and started after it, while a stopped domain is updated directly. All option
 * names and printed text come from values built by decodeString at class initialization.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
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
public class AddServiceWebdavCommand extends AbstractCommand {

    /**
     * Each option name is built by passing toXorChars output through decodeString. Every call
     * works on its own new char array, so the calls share no state.
     */
    private static final PairOption DOMAIN_OPTION = new PairOption(decodeString(toXorChars("")),
            decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HTTP_OPTION = new PairOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption HTTPS_OPTION = new PairOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPTION = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD is a static parser shared by main and createCommand, so setArguments must run before any
     * option is read.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] {
            DOMAIN_OPTION,
            HTTP_OPTION,
            HTTPS_OPTION,
            HELP_OPTION
        }
    );

    private String domain;
    private boolean enableHttp;
    private boolean enableHttps;

    /**
     * Exit status is 0 only when execute returns normally. The help path, an
     * IllegalArgumentException (which prints usage) and any other exception (which prints
     * messages[6] and its message) all fall through to System.exit(1).
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPTION)) {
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

        System.out.println(messages[0]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println();

        System.out.println(messages[4]);
        System.out.println(messages[5]);
        System.out.println(messages[3]);
        System.out.println(messages[2]);
    }

    /**
     * Reads the three option values through the inherited helpers, each given its own messages
     * entries, then binds them with the configuration file path. An exception thrown here reaches
     * main before anything is changed.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPTION, messages[10]);
        boolean enableHttp = getBooleanRequiredValue(CMD, HTTP_OPTION, messages[13], messages[11]);
        boolean enableHttps = getBooleanRequiredValue(CMD, HTTPS_OPTION, messages[12], messages[11]);
        return new AddServiceWebdavCommand(getConfigFile(), domain, enableHttp, enableHttps);
    }

    public AddServiceWebdavCommand(String cofiguration, String domain, boolean enableHttp, boolean enableHttps)
        throws ManagerException
    {
        super(cofiguration);
        this.domain = domain;
        this.enableHttp = enableHttp;
        this.enableHttps = enableHttps;
    }

    @Override
    protected void process() throws Exception {

        DomainDescriptor domainDescriptor = getDomainDescriptor(domain);

        // An existing WebDAV service is left untouched and only messages[8] is printed; this path
        // never replaces it.
        if (isServiceExists(domainDescriptor, WebDavServiceDescriptor.class)) {
            System.out.println(messages[8]);
        } else {
            System.out.println(messages[9]);

            // The array returned here is the complete set later passed to setTransportServices.
            TransportServiceDescriptor[] newDescriptors = addService(
                domainDescriptor.findServiceDescriptors(TRANSPORT_SERVICES),
                new WebDavServiceDescriptor(enableHttp, enableHttps)
            );

            Configuration[] configurations = domainDescriptor.getConfigurations();

            // Services are changed only while the domain is stopped. If setTransportServices
            // throws, startDomain is skipped and the domain stays stopped.
            if (isDomainRunning(domain)) {
                manager.stopDomain(domain);
                manager.setTransportServices(domain, newDescriptors, configurations);
                manager.startDomain(domain);
            } else {
                manager.setTransportServices(domain, newDescriptors, configurations);
            }
            System.out.println(messages[7]);
        }
    }

    /**
     * Only a one-character string has its char XORed with 0x5b; longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, so index 7 uses 0x0c. For
     * example, 'A' (0x41) at index 0 becomes 0x43 'C'. A one-character input has already been
     * XORed with 0x5b in toXorChars, so its net key is 0x59. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, cl=chars.length; i < cl; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x02;
                    break;
                case 1:
                    chars[i] ^= 0x18;
                    break;
                case 2:
                    chars[i] ^= 0x0c;
                    break;
                case 3:
                    chars[i] ^= 0x68;
                    break;
                default:
                    chars[i] ^= 0x5b;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Read only from methods, which run after class initialization has filled it, so declaring it
     * after the options does not matter.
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
    };
}
