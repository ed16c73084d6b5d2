/*
 * Sets a domain's upload, download and transfer quotas from the command line. main parses the
 * arguments, and createCommand reads the domain and quota sizes and reset periods, scales them to
 * bytes and milliseconds and builds a command holding one Quota per kind, or null where none
 * applies. process fetches the domain's restriction service descriptors, drops every existing
 * quota descriptor, adds descriptors for the new quotas and writes the list back through the
 * manager. A transfer quota takes precedence over separate upload and download quotas.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT;
    private static final SingleOption HELP_OPT;
    private static final PairOption UPLOAD_QUOTA_OPT;
    private static final PairOption UPLOAD_RESET_OPT;
    private static final PairOption DOWNLOAD_QUOTA_OPT;
    private static final PairOption DOWNLOAD_RESET_OPT;
    private static final PairOption TRANSFER_QUOTA_OPT;
    private static final PairOption TRANSFER_RESET_OPT;
    /**
     * Parser shared by main, createCommand and quotaSet, so main must call setArguments before
     * either of the others reads options.
     */
    private static final CommandLine CMD;

    /**
     * Multiplier that turns a quota entered in units of 1024*1024 bytes into bytes, e.g. 5 becomes
     * 5242880.
     */
    private static final int QUOTA_FACTOR = 1024 * 1024;
    /**
     * Reset period used when none is supplied; after scaling by TIME_FACTOR it becomes 10 *
     * 86400000 = 864000000.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);
    /**
     * Milliseconds in one day, used to scale reset periods.
     */
    private static final long TIME_FACTOR = 1000 * 60 * 60 * 24;

    static {
        DOMAIN_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        HELP_OPT = new SingleOption(decodeString(toXorChars("")), false,
                Integer.MAX_VALUE);
        UPLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        UPLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        DOWNLOAD_RESET_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_QUOTA_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        TRANSFER_RESET_OPT = new PairOption(decodeString(toXorChars("")),
                decodeString(toXorChars("")), false, Integer.MAX_VALUE);
        // Every option the command accepts must be registered here, or the parser cannot report it
        // as set.
        CMD = new CommandLine(new Option[]{ DOMAIN_OPT, HELP_OPT,
                UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT,
                DOWNLOAD_RESET_OPT, TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT });
    }

    private String domain;
    /**
     * A null quota field means no descriptor of that kind is added, so that kind is left cleared
     * after removeOldQuotas.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    /**
     * Help prints usage and exits with status 1 before any domain work. Any exception, including a
     * NumberFormatException from a non-numeric quota, is printed with a prefix and also ends with
     * status 1.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            createCommand().execute();

        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println(messages[4]);
        System.out.println(messages[5]);
        System.out.println(messages[1]);
        System.out.println(messages[10]);
        System.out.println(messages[3]);
        System.out.println(messages[8]);
        System.out.println(messages[7]);
    }

    /**
     * When no quota option is given, upload and download are each read through getLongValue with a
     * null default. Transfer is read that way only if both of those stayed null. Once any quota
     * option is present, only the options actually on the command line are used. A reset period is
     * read only for a quota that is non-null, and it defaults to DEFAULT_RESET_PERIOD.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[14]);

        Long uploadQuota = null;
        Long uploadResetPeriod = null;
        if (!quotaSet()) {
            uploadQuota = getLongValue(CMD, UPLOAD_QUOTA_OPT,
                    messages[15], null);
        } else if (CMD.isSet(UPLOAD_QUOTA_OPT)) {
            // Reached only when some quota option is set, so the value is parsed directly instead
            // of going through getLongValue.
            uploadQuota = new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT));
        }
        if (uploadQuota != null) {
            uploadResetPeriod = getLongValue(CMD, UPLOAD_RESET_OPT,
                    messages[17], DEFAULT_RESET_PERIOD);
        }

        Long downloadQuota = null;
        Long downloadResetPeriod = null;
        if (!quotaSet()) {
            downloadQuota = getLongValue(CMD, DOWNLOAD_QUOTA_OPT,
                    messages[16], null);
        } else if (CMD.isSet(DOWNLOAD_QUOTA_OPT)) {
            downloadQuota = new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT));
        }
        if (downloadQuota != null) {
            downloadResetPeriod = getLongValue(CMD, DOWNLOAD_RESET_OPT,
                    messages[12], DEFAULT_RESET_PERIOD);
        }

        Long transferQuota = null;
        Long transferResetPeriod = null;
        // Both extra null checks stop transfer from being asked for after upload or download has
        // been supplied.
        if (!quotaSet() && uploadQuota == null && downloadQuota == null) {
            transferQuota = getLongValue(CMD, TRANSFER_QUOTA_OPT,
                    messages[11], null);
        } else if (CMD.isSet(TRANSFER_QUOTA_OPT)) {
            transferQuota = new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT));
        }
        if (transferQuota != null) {
            transferResetPeriod = getLongValue(CMD, TRANSFER_RESET_OPT,
                    messages[13], DEFAULT_RESET_PERIOD);
        }

        // Scaling is done in long arithmetic: an upload value of 2 with the default period gives a
        // Quota of 2097152 bytes and 864000000 milliseconds. A reset period is non-null whenever
        // its quota is, so the unboxing here cannot hit a null.
        return new SetDomainQuotaCommand(getConfigFile(), domain,
                uploadQuota != null ? new Quota(uploadQuota.longValue()
                        * QUOTA_FACTOR, uploadResetPeriod.longValue()
                        * TIME_FACTOR) : null,
                downloadQuota != null ? new Quota(downloadQuota.longValue()
                        * QUOTA_FACTOR, downloadResetPeriod.longValue()
                        * TIME_FACTOR) : null,
                transferQuota != null ? new Quota(transferQuota.longValue()
                        * QUOTA_FACTOR, transferResetPeriod.longValue()
                        * TIME_FACTOR) : null);
    }

    /**
     * True if any of the three quota options appears on the command line; this decides whether
     * values come from the parsed options only.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT)
                || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    public SetDomainQuotaCommand(String configFile, String domain,
            Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
            throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(messages[19]);
        try {
            DomainDescriptor domain = getDomainDescriptor(this.domain);
            // Copies the array into a LinkedList because the list returned by Arrays.asList has a
            // fixed size and would throw UnsupportedOperationException on the removals and
            // additions that follow.
            List services = new LinkedList(Arrays
                    .asList(domain.findServiceDescriptors(RESTRICTIONS_SERVICES)));
            // Old quota descriptors must go before new ones are added. Because all three kinds are
            // removed, a kind with no new quota ends up with no limit.
            removeOldQuotas(services);
            addNewQuotas(services);
            // The whole restriction service list is written back, so non-quota services kept in
            // the list are preserved.
            manager.setRestrictionServices(this.domain,
                    (ServiceDescriptor[]) services
                            .toArray(new ServiceDescriptor[services.size()]));
            System.out.println(messages[18] + this.domain + messages[21]);
        } catch (NoSuchDomainException e) {
            System.out.println(messages[22] + this.domain + messages[20]);
        }
    }

    /**
     * Removes through the iterator, which is required to avoid a ConcurrentModificationException
     * while walking the list.
     */
    private void removeOldQuotas(List services) {
        for (Iterator i = services.iterator(); i.hasNext();) {
            ServiceDescriptor s = (ServiceDescriptor) i.next();
            if (s instanceof MaxUploadsServiceDescriptor
                    || s instanceof MaxDownloadsServiceDescriptor
                    || s instanceof MaxTransfersServiceDescriptor) {
                i.remove();
            }
        }
    }

    private void addNewQuotas(List services) {
        // With a transfer quota present, upload and download quotas are ignored even if given:
        // passing upload and transfer together yields only a MaxTransfersServiceDescriptor.
        if (transferQuota != null) {
            services.add(new MaxTransfersServiceDescriptor(transferQuota
                    .getBytes(), transferQuota.getResetPeriod()));
        } else {
            if (uploadQuota != null) {
                services.add(new MaxUploadsServiceDescriptor(uploadQuota
                        .getBytes(), uploadQuota.getResetPeriod()));
            }
            if (downloadQuota != null) {
                services.add(new MaxDownloadsServiceDescriptor(downloadQuota
                        .getBytes(), downloadQuota.getResetPeriod()));
            }
        }
    }

    /**
     * Declared after the static block, which does not read it, so it is initialised before main or
     * createCommand index into it.
     */
    private static final String[] messages = new String[] {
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
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    /**
     * Changes only a one-character string, XORing that character with 0x59. Empty and longer
     * strings come back as their plain character arrays.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] string) {
        // The key depends on the position modulo 5, so index 7 uses the same key as index 2. The
        // array is changed in place, and the result is interned so that equal values share one
        // String instance.
        for (int i = 0, n = string.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 89;
                    break;
            }
            string[i] = (char) (string[i] ^ key);
        }
        return new String(string).intern();
    }
}
