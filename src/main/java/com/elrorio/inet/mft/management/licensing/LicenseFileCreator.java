/*
 * Command-line tool that builds a LicenseInfo from customer, product, email, company and expiry
 * options. It signs the record with a key pair loaded from a PKCS8 key file and writes it through
 * RecordDataFile to a fixed file name, optionally placed under an output directory. parseArguments
 * must fill the shared CommandLine first and exits on failure. Company and expiry accept a
 * sentinel text that readCompanyOrNull and parseExpiryDate map to null. After the run,
 * LicenseInfo's static flag becomes the negation of its entry value when the AbstractEvent counter
 * is nonzero.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.DigitalSigner;
import com.elrorio.RecordDataFile;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseFileCreator {

    /**
     * Must stay above the options: CUSTOMER_NAME_OPTION and PRODUCT_NAME_OPTION reuse entries 2
     * and 4. Static fields initialize in order, so moving this array below them would pass null.
     */
    private static final String[] encodedStrings = {
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray(""))};
    private static final PairOption CUSTOMER_NAME_OPTION = new PairOption(xorToString(toXorCharArray("")), encodedStrings[2], true, Integer.MAX_VALUE);
    private static final PairOption PRODUCT_NAME_OPTION = new PairOption(xorToString(toXorCharArray("")), encodedStrings[4], true, Integer.MAX_VALUE);
    private static final PairOption EMAIL_OPTION = new PairOption(xorToString(toXorCharArray("")), 
        xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);
    private static final PairOption COMPANY_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), 
        true, Integer.MAX_VALUE);
    private static final PairOption EXPIRY_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), 
        true, Integer.MAX_VALUE);
    private static final PairOption KEY_FILE_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), 
        true, Integer.MAX_VALUE);
    /**
     * This is the only option built with false as its third argument, and its value is the only
     * one checked for null and empty in generateLicense.
     */
    private static final PairOption OUTPUT_DIR_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), 
        false, Integer.MAX_VALUE);    
    private static final CommandLine COMMAND_LINE = new CommandLine(new Option[] {CUSTOMER_NAME_OPTION, PRODUCT_NAME_OPTION, EMAIL_OPTION, COMPANY_OPTION, 
        EXPIRY_OPTION, KEY_FILE_OPTION, OUTPUT_DIR_OPTION});
    private static final String DATE_PATTERN = xorToString(toXorCharArray(""));
    private static final String NULL_DATE_TEXT = xorToString(toXorCharArray(""));
    private static final String NULL_COMPANY_TEXT = xorToString(toXorCharArray(""));
    private static final String DEFAULT_OUTPUT_PATH = xorToString(toXorCharArray(""));

    public static void generateLicense(String[] args) {
        boolean checkFlag = LicenseInfo.licenseCheckFlag;
        parseArguments(args);
        try {
            String customerName = COMMAND_LINE.getOptionValue(CUSTOMER_NAME_OPTION);
            String product = COMMAND_LINE.getOptionValue(PRODUCT_NAME_OPTION);
            String email = COMMAND_LINE.getOptionValue(EMAIL_OPTION);
            String company = readCompanyOrNull();
            String outputDir = COMMAND_LINE.getOptionValue(OUTPUT_DIR_OPTION);
            // A malformed date throws ParseException, which is not a RuntimeException, so it
            // reaches the message-only branch.
            Date expiryDate = parseExpiryDate(EXPIRY_OPTION);
            LicenseInfo licenseInfo = new LicenseInfo(customerName, product, email, company, expiryDate);
            String keyFilePath = COMMAND_LINE.getOptionValue(KEY_FILE_OPTION);
            // Loads the signing key pair from the file named by the key option; read failures go
            // to the catch blocks below.
            KeyPairRecord keyPair = new PKCS8KeyPairFile(new File(keyFilePath)).getKeyPair();
            String outputPath = DEFAULT_OUTPUT_PATH;
            // With a non-empty directory, the default file name is prefixed with the directory
            // value; otherwise the default is used alone, relative to the working directory.
            if (outputDir != null && !outputDir.equals("")) {
                outputPath = outputDir + "" + outputPath;
            }
            // The signer wraps the loaded key pair. Entries 2 and 4 passed here are the same
            // strings given as the second argument to the customer and product options.
            new RecordDataFile(new FileSource(outputPath), new DigitalSigner(keyPair.getKeyPair()), encodedStrings[2], encodedStrings[4], encodedStrings[3], encodedStrings[6], encodedStrings[5])
                .write(licenseInfo);
        } catch (final RuntimeException ex) {
            System.out.println(encodedStrings[0] + LicenseFileCreator.class + " " + COMMAND_LINE);
        } catch (Throwable ex) {
            System.out.println(encodedStrings[1] + ex.getMessage());
        }
        // generateKeyPairs increments the counter, but this method instead sets the flag to the
        // negation of its entry value when the counter is nonzero.
        if (AbstractEvent.checkCounter != 0) {
            LicenseInfo.licenseCheckFlag = !checkFlag;
        }
    }

    private static void parseArguments(final String[] args) {
        try {
            COMMAND_LINE.setArguments(args);
        } catch (Exception e) {
            System.out.println(encodedStrings[0] + LicenseFileCreator.class + " " + COMMAND_LINE);
            // Exits with status 0 on a parse failure.
            System.exit(0);
        }
    }

    private static Date parseExpiryDate(final Option expiryDateOption) throws ParseException {
        String expiryDateStr = COMMAND_LINE.getOptionValue(expiryDateOption);
        Date expiryDate = null;
        // The comparison ignores case, so any casing of the sentinel gives a null expiry; any
        // other text must match DATE_PATTERN or a ParseException reaches generateLicense.
        if (!expiryDateStr.equalsIgnoreCase(NULL_DATE_TEXT)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
            expiryDate = dateFormat.parse(expiryDateStr);
        }
        return expiryDate;
    }

    private static String readCompanyOrNull() {
        String value = COMMAND_LINE.getOptionValue(COMPANY_OPTION);
        // Uses the same case-insensitive sentinel rule as the expiry date; LicenseInfo.setCompany
        // then stores a null company as EMPTY_VALUE.
        return !value.equalsIgnoreCase(NULL_COMPANY_TEXT) ? value : null;
    }
    
    // Applies the single-character mask used by the encoded string literals.
    private static char[] toXorCharArray(final String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // The net mask for a one-character input is 4 ^ 17 = 21, since xorToString applies the
            // position-0 key afterwards.
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }

    // Decodes an XOR-masked string literal with a five-value rotating key.
    private static String xorToString(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ getKey(i));
        }
        return new String(chars).intern();
    }

    private static int getKey(int i) {
        switch (i % 5) {
            case 0:
                return 17;
            case 1:
                return 84;
            case 2:
                return 111;
            case 3:
                return 61;
            default:
                return 4;
        }
    }    
}
