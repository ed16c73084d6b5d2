/*
 * Encrypts one file for a PGP public key, optionally signing it, and writes the result next to the
 * source or to a configured location. The workflow fills the fields through the setters that match
 * the descriptors and then calls execute. execute looks up both keys through the inherited
 * PGPAction lookups and works out the output file. It then passes the keys and the compress and
 * PEM flags to the shared encrypter factory. After a successful encrypt the source may be deleted,
 * and resultMessage records both absolute paths.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    private static final String EXTENSION = unscramble(scramble(""));

    private static final String DESCRIPTION = unscramble(scramble(""));
    /**
     * Seven entries for this action, one required FileField followed by optional path, choice and
     * boolean fields, then the inherited log descriptor; every caller of getPropertyDescriptors
     * gets this same array instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new PathField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true)),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Entries 0 and 2 frame the result message around the two paths; entry 1 is passed to
     * extractPrivateKey together with PASSWORD.
     */
    private static final String[] messages = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    /**
     * Optional: blank means beside the source, an existing directory means inside it, and anything
     * else is taken as the exact output file.
     */
    private String destination;
    private String file;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
    private boolean deleteSource;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File sourceFile = new File(file);
        File destinationFile = createDestinationFile(sourceFile, destination);

        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);

        // Signing is optional: when no signing key is found, a null private key and an empty user
        // id are passed, so the output is encrypted without a signature.
        FACTORY.createEncrypter(
                encryptionKey,
                signingKey != null ? signingKey.extractPrivateKey(PASSWORD, messages[1]) : null,
                signingKey != null ? getUserId(signingKey.getPublicKey()) : "",
                false,
                compress,
                usePemFormat
        ).encrypt(sourceFile, destinationFile);

        // Reached only when encrypt returns without throwing, so the source is never removed after
        // a failed encryption.
        if (deleteSource) sourceFile.delete();
        resultMessage = messages[0] + sourceFile.getAbsolutePath() + messages[2] + destinationFile.getAbsolutePath();
    }

    /**
     * Example: source /in/report.txt with a blank path gives /in/report.txt followed by EXTENSION;
     * a path /out that is an existing directory gives /out/report.txt followed by EXTENSION; a
     * path /out/x.pgp is used as given. A bare relative source name has a null parent, and the
     * File constructor then resolves the child name alone.
     */
    private File createDestinationFile(File sourceFile, String path) {
        if (!StringTools.isValidString(path)) {
            return new File(sourceFile.getParent(), sourceFile.getName() + EXTENSION);
        } else {
            File folder = new File(path);
            return folder.isDirectory() ? new File(folder, sourceFile.getName() + EXTENSION) : folder;
        }
    }
    private static char[] scramble(String val) {
        char[] data = val.toCharArray();
        if (data.length == 1) data[0] ^= 'R';
        return data;
    }

    // Restores a string constant stored in XOR-scrambled form.
    private static String unscramble(char[] data) {
        // Each char is XORed with a key character chosen by its position modulo 5, and the result
        // is interned so equal constants share one String instance.
        for (int i = 0, len = data.length; i < len; i++)  data[i] ^= (char) (i % 5 == 0 ? 't' : i % 5 == 1 ? '\t' : i % 5 == 2 ? 'Y' : i % 5 == 3 ? 'G' : 'R');
        return new String(data).intern();
    }
}
