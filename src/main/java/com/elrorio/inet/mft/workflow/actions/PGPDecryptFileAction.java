/*
 * Decrypts one PGP file as a workflow action. execute works out the output file, then looks up the
 * secret key ring and the verification key ring by name through the PGPAction helpers. It decrypts
 * with a decrypter from the shared FACTORY and the shared PASSWORD, optionally deletes the input,
 * and records both paths in resultMessage. The helpers return null for a blank key name, so a
 * missing verification key reaches createDecrypter as null. Output naming uses
 * createDestinationFile and adjustExtension, which strip a known extension or append
 * ADDED_EXTENSION.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Action used to decrypt a file by using PGP.
 */
public class PGPDecryptFileAction extends PGPAction {

    private final static String DESCRIPTION = unscramble(scramble(""));

    /**
     * These entries describe the editable properties: a FileField built with true, a PathField,
     * two ChoiceField(true) entries, a BooleanField(false) and the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS
            = new PropertyDescriptor[]{
                    new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
                    new PropertyDescriptor(unscramble(scramble("")), false, new PathField()),
                    new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
                    new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(true)),
                    new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
                    LOG_ACTION_DESCRIPTOR
    };

    /**
     * adjustExtension appends this suffix when the name ends with none of the EXTENSIONS entries.
     */
    private final static String ADDED_EXTENSION = unscramble(scramble(""));
    /**
     * adjustExtension checks these in array order and strips the first one that matches.
     */
    private final static String[] EXTENSIONS
            = new String[]{unscramble(scramble("")), unscramble(scramble(""))};

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Unlike the move and gzip actions, these setters do no validation. If file is left null, new
     * File(file) in execute throws a NullPointerException.
     */
    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
    private boolean deleteSource;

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

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean flag) {
        deleteSource = flag;
    }

    @Override
    protected void execute() throws Exception {
        File inFile = new File(file);
        // The output path is worked out before any key lookup, from the destination property or
        // from the input's own location.
        File outFile = createDestinationFile(inFile, destination);

        PGPSecretKeyRing decryptionKey = findDecryptionKeys(privateDecryptionKey);
        // The local variable shadows the field of the same name, so this.verificationKey is needed
        // to read the configured name.
        PGPPublicKeyRing verificationKey = findVerificationKeys(this.verificationKey);
        // Both key rings may be null here when their names are blank. How that is handled depends
        // on the decrypter FACTORY returns.
        FACTORY.createDecrypter(decryptionKey, PASSWORD, verificationKey).decrypt(inFile, outFile);

        // The input is removed only after decrypt returns without throwing. A failed delete is
        // ignored.
        if (deleteSource) {
            inFile.delete();
        }

        resultMessage = strings[0] + inFile.getAbsolutePath() + strings[1] + outFile.getAbsolutePath();
    }

    /**
     * If <code>destVal</code> points to a directory, then create a new <code>File</code> in this directory
     * using <code>sourceFile</code> name. If <code>destVal</code> is empty, the file is created next to
     * <code>sourceFile</code>.
     *
     * @param sourceFile source file object.
     * @param destVal destination path.
     * @return destination file.
     */
    private File createDestinationFile(File sourceFile, String destVal) {
        // For a bare name with no parent, getParent() returns null, and File(null, child) then
        // resolves the child against the working directory.
        if (!StringTools.isValidString(destVal)) {
            return new File(sourceFile.getParent(), adjustExtension(sourceFile.getName()));
        } else {
            File file = new File(destVal);
            // Only a path that already exists as a directory gets the adjusted source name inside
            // it. Any other path, including a directory not yet created, is used as the full
            // output file path.
            return file.isDirectory() ? new File(file, adjustExtension(sourceFile.getName())) : file;
        }
    }

    /**
     * Adjusts file extension, and returns a new file name.
     */
    private String adjustExtension(String sourceFileName) {
        // For example, a 12-character name that ends with a 4-character listed extension becomes
        // its first 8 characters. Later entries are not tried once one matches.
        for (int i = 0; i < EXTENSIONS.length; i++) {
            String extension = EXTENSIONS[i];
            if (sourceFileName.endsWith(extension)) {
                return sourceFileName.substring(0, sourceFileName.length() - extension.length());
            }
        }
        return sourceFileName + ADDED_EXTENSION;
    }
    private final static String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};

    /**
     * Only a one-character input is XORed with 76; other inputs come back unchanged.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1){
			ac[0] ^= 76;
		}
        return ac;
    }

    /**
     * XORs each char in place with a key picked by position modulo 5; for example, position 1 uses
     * '$' and position 9 uses 'L'. The result is interned.
     */
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = '\b';
                break;

            case 1:
                c1 = '$';
                break;

            case 2:
                c1 = 'l';
                break;

            case 3:
                c1 = 'x';
                break;

            default:
                c1 = 'L';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
