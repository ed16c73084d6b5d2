/*
 * Holds the client's key pair, certificate, public key and PGP stores, and caches one instance as
 * an attribute of the connected service context. load reuses that cached instance when present. If
 * it is absent or the lookup throws, load runs a KeystoreLoadTask through a TaskPerformer, fills a
 * new manager from the task's results and caches it. save writes all four stores back with a
 * KeystoreSaveTask and then caches this instance again, so later loads see the saved state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KeystoreLoadTask;
import com.elrorio.inet.mft.management.KeystoreSaveTask;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class KeystoreManager {

    private static final String defaultAttributeKey;
    private static final String loadTitleKey;
    private static final String saveTaskKey;

    private final EventContext context;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private PgpKeystore pgpKeystore;

    static {
        defaultAttributeKey = decodeString(prepareChars(""));
        loadTitleKey = decodeString(prepareChars(""));
        saveTaskKey = decodeString(prepareChars(""));
    }

    /**
     * Any Exception, including a failed connection, a missing attribute or a wrong attribute type,
     * triggers a fresh load; Errors are not caught and propagate. The fallback can itself throw.
     */
    public static KeystoreManager load(EventContext context) throws Throwable {
        try {
            return loadFromContext(context);
        } catch (Exception e) {
            return createFromTasks(context);
        }
    }

    private static KeystoreManager loadFromContext(EventContext context) throws Exception {
        // An attribute of another type makes this cast throw a ClassCastException, which load also
        // turns into a fresh load.
        KeystoreManager result = (KeystoreManager) new ClientConnector(context).connect().getServiceContext()
                .getAttribute(defaultAttributeKey);
        if (result == null) {
            // A missing attribute is turned into an exception so load takes the same fallback path
            // as a failed lookup.
            throw new Exception();
        }
        return result;
    }

    private static KeystoreManager createFromTasks(EventContext context) throws Throwable {
        KeystoreLoadTask sGKeyStoreTask = new KeystoreLoadTask(context);
        AbstractTask[] tasks = new AbstractTask[]{
                sGKeyStoreTask
        };
        String taskTitle = new StringResource(context, loadTitleKey).toString();
        // The task's maps are read right after start returns.
        new TaskPerformer(taskTitle, true, tasks).start();

        KeystoreManager result = new KeystoreManager(context);
        // Each setter rejects null, so a load that yields a null store fails here, before anything
        // is cached.
        result.setKeyPairMap(sGKeyStoreTask.getKeyPairMap());
        result.setCertificateMap(sGKeyStoreTask.getCertificateMap());
        result.setPublicKeyMap(sGKeyStoreTask.getPublicKeyMap());
        result.setPgpKeystore(sGKeyStoreTask.getPgpKeystore());
        // Caching here means later calls to load return this same instance instead of loading
        // again.
        result.storeInContext();
        return result;
    }

    /**
     * Instances are created only through load; their fields stay null until the setters run.
     */
    private KeystoreManager(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore) {
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    public void save() throws Throwable {
        // The four current references are handed to the save task in a fixed order, certificates
        // first and the PGP keystore last.
        KeystoreSaveTask task = new KeystoreSaveTask(context, certificateMap, publicKeyMap, keyPairMap, pgpKeystore);
        AbstractTask[] tasks = new AbstractTask[]{
                task
        };
        String taskTitle = new StringResource(context, saveTaskKey).toString();
        new TaskPerformer(taskTitle, true, tasks).start();
        // The instance is cached only after the save task returns without throwing.
        storeInContext();
    }

    private void storeInContext() throws HandleException {
        // A new connection is opened on each call to reach the service context.
        new ClientConnector(context).connect().getServiceContext().setAttribute(defaultAttributeKey, this);
    }

    /**
     * Only a one-character input is flipped, with 0x3e; others pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3e;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        // Each character is XORed in place with the key chosen by its index modulo 5, and the
        // interned result is returned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 62;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
