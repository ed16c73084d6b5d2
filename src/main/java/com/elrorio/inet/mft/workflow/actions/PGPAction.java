package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.PgpKeystoreRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.DefaultPgpFactory;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {
    public static final String PUBLIC_KEY_PREFIX = unscramble(scramble(""));
    public static final String SECRET_KEY_PREFIX = unscramble(scramble(""));

    protected static final PgpFactory FACTORY = new DefaultPgpFactory();
    protected static final char[] PASSWORD = unscramble(scramble("")).toCharArray();

    /**
     * Returns encryption key by key name/alias.
     *
     * @param keyName key name or alias.
     * @return public key, or <code>null</code> if not found.
     */
    protected PGPPublicKey findEncryptionKey(String keyName) {
        if (!StringTools.isValidString(keyName)) {
            return null;
        }

        return new PgpKeystoreRequest(domain).dispatch().getPgpKeystore().findEncryptionKey(stripAlias(keyName));
    }

    /**
     * Returns decryption keys by key name/alias.
     *
     * @param keyName key name or alias.
     * @return secret key ring, or <code>null</code> if not found.
     */
    protected PGPSecretKeyRing findDecryptionKeys(String keyName) throws Exception {
        if (!StringTools.isValidString(keyName)) {
            return null;
        }

        return new PgpKeystoreRequest(domain).dispatch().getPgpKeystore().findSecretKey(stripAlias(keyName));
    }

    /**
     * Returns signing key by key name/alias.
     *
     * @param keyName key name or alias.
     * @return secret key, or <code>null</code> if not found.
     */
    protected PGPSecretKey findSigningKey(String keyName) throws Exception {
        if (!StringTools.isValidString(keyName)) {
            return null;
        }

        PGPSecretKeyRing keyRing = new PgpKeystoreRequest(domain).dispatch().getPgpKeystore().findSecretKey(stripAlias(keyName));
        if (keyRing == null) {
            return null;
        }

        Iterator secretKeys = keyRing.getSecretKeys();
        while (secretKeys.hasNext()) {
            PGPSecretKey key = (PGPSecretKey)secretKeys.next();
            if (key.isSigningKey()) {
                return key;
            }
        }
        return null;
    }

    /**
     * Returns verification keys by key name/alias.
     *
     * @param keyName key name or alias.
     * @return public key ring, or <code>null</code> if not found.
     */
    protected PGPPublicKeyRing findVerificationKeys(String keyName) {
        if (!StringTools.isValidString(keyName)) {
            return null;
        }

        return new PgpKeystoreRequest(domain).dispatch().getPgpKeystore().findPublicKey(stripAlias(keyName));
    }

    protected String stripAlias(String keyAlias) {
        if (keyAlias.startsWith(PUBLIC_KEY_PREFIX)) {
            return keyAlias.substring(PUBLIC_KEY_PREFIX.length());
        }
        if (keyAlias.startsWith(SECRET_KEY_PREFIX)) {
            return keyAlias.substring(SECRET_KEY_PREFIX.length());
        }
        return keyAlias;
    }

    protected String getUserId(PGPPublicKey key){
        Iterator userIds = key.getUserIDs();
        if(userIds.hasNext()){
            return (String)userIds.next();
        }
        return "";
    }
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1){
			ac[0] ^= 67;
		}
        return ac;
    }
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = 'w';
                break;

            case 1:
                c1 = 'k';
                break;

            case 2:
                c1 = '\006';
                break;

            case 3:
                c1 = '`';
                break;

            default:
                c1 = 'C';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
