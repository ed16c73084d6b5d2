/*
 * Command-line tool that replaces the upload, download or combined transfer quota on one user
 * account. main parses the arguments into the shared static CMD, and createCommand reads the
 * domain, the user and the quota values. It turns each amount into a Quota, scaled by QUOTA_FACTOR
 * and TIME_FACTOR, and builds an instance on which main calls execute. process loads the account,
 * applies the quotas through setQuotas and saves it through manager. On the saved account a
 * transfer quota and the upload/download pair exclude each other.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    private static final PairOption DOMAIN_OPT = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption HELP_OPT = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);

    private static final PairOption UPLOAD_RESET_OPT = new PairOption(decode(toChars("")), decode(toChars("")),
        false, Integer.MAX_VALUE);

    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decode(toChars("")), decode(toChars("")),
        false, Integer.MAX_VALUE);

    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decode(toChars("")), decode(toChars("")),
        false, Integer.MAX_VALUE);

    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decode(toChars("")), decode(toChars("")),
        false, Integer.MAX_VALUE);

    private static final PairOption TRANSFER_RESET_OPT = new PairOption(decode(toChars("")), decode(toChars("")),
        false, Integer.MAX_VALUE);

    private static final PairOption USER_OPT = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD must come after the option fields, because static fields initialise in textual order and
     * an earlier CMD would capture null options. main fills it once with setArguments, and
     * createCommand and quotaSet then read that shared state.
     */
    private static final CommandLine CMD = new CommandLine(new Option[] {
        DOMAIN_OPT, USER_OPT,
        HELP_OPT, UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT,
        DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT,
        TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT
    });
    
    /**
     * Each quota amount is multiplied by this before it goes into a Quota, so an amount of 5
     * becomes 5 * 1048576 = 5242880.
     */
    private final static int QUOTA_FACTOR= 1048576;
    private final static Long DEFAULT_RESET_PERIOD =  new Long(10); //10 days
    /**
     * Each reset period is multiplied by this, so a period of 10 gives 10 * 86400000 = 864000000.
     */
    private final static long TIME_FACTOR = 24 * 60 * 60 * 1000; //days to milis

    /**
     * Entries are used only by index from main, printUsage, createCommand and process, so
     * inserting or reordering entries changes which text each of those spots prints.
     */
    private static final String[] STRINGS = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars(""))
    };
    
    /**
     * Any exception, including a NumberFormatException from non-numeric quota text, ends in one
     * line prefixed with STRINGS[4] and exit status 1.
     */
    public static void main(String[] args) {
        try {
            CMD.setArguments(args);

            // Help is checked before createCommand, so when it is set no command is built and
            // nothing is read from the other options.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();
            
        } catch (Exception e) {
            System.out.println(STRINGS[4] + e.getMessage());
            System.exit(1);
        }
    }

    private static void printUsage() {
        // The usage lines print in a fixed, non-sequential index order, so changing help text
        // means editing STRINGS at exactly these indices.
        System.out.println(STRINGS[5]);
        System.out.println();
        System.out.println(STRINGS[15]);
        System.out.println();
        System.out.println(STRINGS[14]);
        System.out.println(STRINGS[10]);
        System.out.println(STRINGS[11]);
        System.out.println(STRINGS[12]);
        System.out.println(STRINGS[7]);
        System.out.println(STRINGS[6]);
        System.out.println(STRINGS[9]);
        System.out.println(STRINGS[8]);
        System.out.println(STRINGS[13]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domain = getStringValue(CMD, DOMAIN_OPT, STRINGS[17]);
        String account = getStringValue(CMD, USER_OPT, STRINGS[21]);
        //Upload Quota
        Long uploadQuota = null; 
        // With no quota option at all, the upload amount falls back to getLongValue with a null
        // default. Once any quota option is set, only options actually given are read and the rest
        // stay null.
        if (!quotaSet() ) {
        	uploadQuota = getLongValue(CMD, UPLOAD_QUOTA_OPT, STRINGS[23], null);
        } else if (CMD.isSet(UPLOAD_QUOTA_OPT)) {
        		// Non-numeric text makes new Long throw NumberFormatException, which propagates to
        		// main.
        		uploadQuota = new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT));
        } 
        // A reset period is looked up only for a quota that exists, with DEFAULT_RESET_PERIOD as
        // its default. A null quota keeps a null reset, and the Quota construction below relies on
        // that pairing.
        Long uploadReset = uploadQuota != null ? getLongValue(CMD, UPLOAD_RESET_OPT, STRINGS[19], DEFAULT_RESET_PERIOD) : null;
        
        //Download Quota
        Long downloadQuota = null; 
        if (!quotaSet()) {
        	downloadQuota = getLongValue(CMD, DOWNLOAD_QUOTA_OPT, STRINGS[16], null);
        } else if (CMD.isSet(DOWNLOAD_QUOTA_OPT)){
        	downloadQuota = new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT));
        } 
        Long downloadReset = downloadQuota != null ? getLongValue(CMD, DOWNLOAD_RESET_OPT, STRINGS[22], DEFAULT_RESET_PERIOD) : null;

        //Transfer Quota
        Long transferQuota = null; 
        // getLongValue is asked for a transfer amount only when no quota option was given and both
        // upload and download came back null, so an upload or download value skips this prompt
        // path.
        if (!quotaSet() && uploadQuota == null && downloadQuota == null) {
        	transferQuota = getLongValue(CMD, TRANSFER_QUOTA_OPT, STRINGS[20], null);
        } else if (CMD.isSet(TRANSFER_QUOTA_OPT)){  
        	transferQuota =  new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT));
        }
        Long transferReset = transferQuota != null ? getLongValue(CMD, TRANSFER_RESET_OPT, STRINGS[18], DEFAULT_RESET_PERIOD) : null;
        
        String configFile = getConfigFile();
        // For example, an amount of 5 and a reset of 10 give new Quota(5242880, 864000000); a null
        // amount gives a null Quota, which setQuotas passes on.
        Quota transferQuotaObj = transferQuota != null ? new Quota (transferQuota.longValue()*QUOTA_FACTOR, transferReset.longValue() * TIME_FACTOR) : null;
        Quota uploadQuotaObj = uploadQuota != null ? new Quota (uploadQuota.longValue()*QUOTA_FACTOR, uploadReset.longValue() * TIME_FACTOR) : null;
        Quota downloadQuotaObj = downloadQuota != null ? new Quota (downloadQuota.longValue()*QUOTA_FACTOR, downloadReset.longValue() * TIME_FACTOR) : null;
        return new SetUserQuotaCommand(configFile, domain, account, uploadQuotaObj, downloadQuotaObj, transferQuotaObj);
    }

    private static boolean quotaSet() {
	    // True when any of the three quota options was given. createCommand calls it three times,
	    // and since CMD is not changed between those calls it gives the same answer each time.
	    return (CMD.isSet(SetUserQuotaCommand.UPLOAD_QUOTA_OPT) ||
	        CMD.isSet(SetUserQuotaCommand.DOWNLOAD_QUOTA_OPT) || 
	        CMD.isSet(SetUserQuotaCommand.TRANSFER_QUOTA_OPT)) ;
    }
    
    /**
     * The three quota fields may be null, and setQuotas hands such a null to the matching account
     * setter.
     */
    private String domain;
    private String account;
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;
    
    public SetUserQuotaCommand(String configFile, String domain, String account, Quota uploadQuota, Quota downloadQuota, Quota transferQuota) throws ManagerException {
        super(configFile);
        this.domain = domain;
        this.account = account;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }
 
    
    @Override
    protected void process() throws Exception {
    	// The account is loaded, changed and saved in that order. An unknown account is reported
    	// with STRINGS[1] and process then returns normally, while any other exception leaves
    	// process.
    	System.out.println(STRINGS[2]);
        try {
        	//Get account:
    		Account account = getAccount(domain, this.account);
        	//Set Specified Values:
    		setQuotas(account);
    		//Save account:
    		manager.setAccount(domain, account);
    		System.out.println(STRINGS[0] + this.account + STRINGS[3]);
        } catch (AbstractCommand.NoSuchAccountException ex) {
            System.out.println(STRINGS[0] + this.account + STRINGS[1]);
        }
    }


	private void setQuotas(Account account) {
		// A transfer quota takes precedence: when present, the upload and download quotas are set
		// to null even if they were given. Otherwise transfer is set to null and upload and
		// download are written as held, null included.
		if (transferQuota != null) {
    		account.setTransfersQuota(transferQuota);
    		account.setUploadsQuota(null);
    		account.setDownloadsQuota(null);
    	} else {
    		account.setTransfersQuota(null);
    		account.setUploadsQuota(uploadQuota);
    		account.setDownloadsQuota(downloadQuota);
    	}
	}

    // First step of decoding an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character array gets this extra XOR before decode applies its own key at
        // index 0; empty and longer arrays are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        // The array is changed in place, and position i uses the key picked by i % 5, so the sixth
        // character reuses the first key.
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // intern returns the pooled String instance for this text, so equal results share one
        // object.
        return new String(chars).intern();
    }
}
