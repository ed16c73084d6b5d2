/*
 * Command-line tool that generates a key pair for an algorithm named on the command line and
 * writes it to two files built from an output path prefix: the pair as a PKCS8 key file and the
 * public key as an SSH public key file. parseArguments must run first to fill the shared
 * CommandLine, and it exits with status 1 on failure. The BouncyCastle provider is registered
 * before the generator is looked up by algorithm and by a provider name from encodedStrings. The
 * flag from LicenseInfo decides whether the AbstractEvent counter is incremented.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class KeyPairFileGenerator {

    private static final PairOption ALGORITHM_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);
    private static final PairOption OUTPUT_PATH_OPTION = new PairOption(xorToString(toXorCharArray("")), xorToString(toXorCharArray("")), true, Integer.MAX_VALUE);
    private static final CommandLine COMMAND_LINE = new CommandLine(new Option[] {ALGORITHM_OPTION, OUTPUT_PATH_OPTION});
    private static final String[] encodedStrings = {
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")),
        xorToString(toXorCharArray("")) };
   
    public static void generateKeyPairs(String[] args) {
        boolean checkFlag = LicenseInfo.licenseCheckFlag;
        parseArguments(args);
        // Security.addProvider changes nothing and returns -1 if a provider of the same name is
        // already installed, so repeated runs in one JVM do no harm.
        Security.addProvider(new BouncyCastleProvider());
        try {
            KeyPair keyPair = KeyPairGenerator.getInstance(COMMAND_LINE.getOptionValue(ALGORITHM_OPTION), encodedStrings[1]).generateKeyPair();
            String path = COMMAND_LINE.getOptionValue(OUTPUT_PATH_OPTION);
            // Both output paths are the same prefix with different suffixes joined by plain
            // concatenation, so any directory separator must already be part of the option value.
            new PKCS8KeyPairFile(new File(path + encodedStrings[2])).setKeyPair(new KeyPairRecord(keyPair));
            new SshPublicKeyFile(new File(path + encodedStrings[4])).setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
        } catch (Throwable e) {
            System.out.println(encodedStrings[3] + e.getMessage());
        }
        if (checkFlag) {
            AbstractEvent.checkCounter++;
        }
    }

    private static void parseArguments(final String[] args) {
        try {
            COMMAND_LINE.setArguments(args);
        } catch (Throwable e) {
            System.out.println(encodedStrings[0] + KeyPairFileGenerator.class + " " + COMMAND_LINE);
            // Status 1 here, while the other command-line tools exit with 0 on bad arguments.
            System.exit(1);
        }
    }

    // Applies the single-character mask used by the encoded string literals.
    private static char[] toXorCharArray(final String source) {
        char[] chars = source.toCharArray();
        // The net mask for a one-character input is 10 ^ 21 = 31, since xorToString applies the
        // position-0 key afterwards.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 10);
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
        // Example: position 12 gives 12 % 5 = 2, so key 116.
        switch (i % 5) {
            case 0:
                return 21;
            case 1:
                return 24;
            case 2:
                return 116;
            case 3:
                return 25;
            default:
                return 10;
        }
    }
}
