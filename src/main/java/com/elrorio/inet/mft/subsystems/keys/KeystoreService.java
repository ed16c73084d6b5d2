/*
 * Holds four key collections: certificates, public keys, key pairs and a PGP keystore. It loads
 * them from their data files at start and serves them to event handlers and management
 * connections. actualStart restores each collection, or an empty one where reading is not allowed,
 * and only then binds handlers on the service context; actualStop unbinds them. A ServiceEvent
 * binds request handlers on its domain, and a ConnectionEvent2 binds the get and set keystore
 * messages and registers their assemblers on that connection. A SetKeystoreMsg writes all four
 * files, swaps in the new collections and fires an HttpsSettingsChangedEvent. The handlers that
 * read or replace the collections are synchronized on this instance.
 */
package com.elrorio.inet.mft.subsystems.keys;

import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.PgpKeystoreRequest;
import com.elrorio.inet.mft.common.KeyEntryProvider;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryHandler;
import com.elrorio.inet.mft.common.PgpKeystoreHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.server.HttpsSettingsChangedEvent;
import com.elrorio.inet.mft.management.server.KeystoreRequestHandler;
import com.elrorio.inet.mft.management.server.ServiceEvent;
import com.elrorio.inet.mft.management.server.ContextCommand;
import com.elrorio.inet.mft.management.server.BaseManagerService;
import com.elrorio.inet.mft.management.server.KeystoreRequest;
import com.elrorio.inet.mft.management.server.ManagedTemplate;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that keeps certificates, public keys, key pairs and PGP keys in data files and
 * hands them out to the bound event handlers and management messages.
 */
public class KeystoreService extends AbstractService<EventContext>
        implements ManagedTemplate, CommandEventHandler, KeyEntryHandler,
        PgpKeystoreHandler, KeystoreRequestHandler, UpdateHandler, GetKeystoreMsg$Handler, SetKeystoreMsg$Handler {

    /**
     * Text constants looked up by position from the constructor, the lifecycle methods, toString
     * and the error paths, so reordering entries changes every use. They are built once when the
     * class loads.
     */
    private final static String[] STRINGS = {decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")), decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars(""))};

    /**
     * Registered on every management connection in handle(ConnectionEvent2), so the connection can
     * assemble the get, reply and set keystore messages.
     */
    private final static ManagerMsgAssembler[] ASSEMBLERS = {new GetKeystoreMsg$Assembler(),
                                                             new KeystoreMsg$Assembler(),
                                                             new SetKeystoreMsg$Assembler()};

    private final DataFile<CertificateMap> certificatesFile;
    private final DataFile<PublicKeyMap> publicKeysFile;
    private final DataFile<KeyPairMap> keyPairsFile;
    private final DataFile<PgpKeystore> pgpKeysFile;
    private final Logger logger;
    /**
     * The current collections are null until actualStart restores them. A successful
     * SetKeystoreMsg replaces all four together, and the synchronized handlers read them under the
     * same lock.
     */
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
  private PgpKeystore pgpKeystore;

    /**
     * Creates instance of the keystore service.
     *  @param certificatesFile
     *         data file holding the certificates
     * @param publicKeysFile
     *         data file holding the public keys
     * @param keyPairsFile
     *         data file holding the key pairs
     * @param pgpKeysFile
     *         data file holding the PGP keys
     */
    public KeystoreService(DataFile<CertificateMap> certificatesFile,
                           DataFile<PublicKeyMap> publicKeysFile,
                           DataFile<KeyPairMap> keyPairsFile,
                           DataFile<PgpKeystore> pgpKeysFile) {
        Assert.notNull(certificatesFile);
        this.certificatesFile = certificatesFile;
        Assert.notNull(publicKeysFile);
        this.publicKeysFile = publicKeysFile;
        Assert.notNull(keyPairsFile);
        this.keyPairsFile = keyPairsFile;
      Assert.notNull(pgpKeysFile);
      this.pgpKeysFile = pgpKeysFile;
      logger = Logger.getLogger(STRINGS[12]);
      logger.log(Level.INFO, STRINGS[11]);
      // At construction time the collections have not been restored, so this configuration line
      // shows them as null.
      logger.log(Level.CONFIG, STRINGS[13] + this);
    }

    /**
     * Binds three request types on the event's domain so that requests raised there reach the
     * handlers below. It takes no lock because it touches no collection.
     */
    public void handle(ServiceEvent event) {
        Domain domain = event.getDescriptor();
        domain.bind(KeyStoreEvent.class, this);
        domain.bind(KeyEntryProvider.class, this);
    domain.bind(PgpKeystoreRequest.class, this);
    }

    synchronized public void handle(KeyStoreEvent request) {
        try {
            // A ContextCommand runs on the service context before the maps are handed over. If it
            // or setMaps throws, the throwable is swallowed and the request may be left without
            // maps and without an error.
            new ContextCommand(context).execute();
            request.setMaps(certificateMap, publicKeyMap);
        } catch (Throwable ignore) {
            // ignore
        }
    }

    synchronized public void handle(KeyEntryProvider event) {
        String alias = event.getAlias();
        // An unknown alias leaves the event untouched, so the caller sees no key pair rather than
        // an error.
        if (!keyPairMap.contains(alias)) return;
        event.setKeyPair(keyPairMap.get(alias));
    }

    synchronized public void handle(KeystoreRequest event) {
        event.setKeystore(certificateMap, publicKeyMap, keyPairMap, pgpKeystore);
    }

    synchronized public void handle(PgpKeystoreRequest event) {
    event.setPgpKeystore(pgpKeystore);
  }

    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection = event.getConnection();
      connection.bind(GetKeystoreMsg.class, this);
        connection.bind(SetKeystoreMsg.class, this);
        BaseManagerService.registerAssemblers(connection, ASSEMBLERS);
    }

    synchronized public void handle(GetKeystoreMsg event) {
        // The reply uses the request's connection and id so the caller can pair it with its
        // request. The event is marked handled only after the send.
        new KeystoreMsg(event.getConnection(),
                        event.getId(),
                        certificateMap,
                        publicKeyMap,
                        keyPairMap,
                        pgpKeystore).send();
      event.setHandled();
    }

    synchronized public void handle(SetKeystoreMsg event) {
        // All four files are written before any in-memory collection changes, so a write failure
        // leaves memory on the old collections. A failing store method rewrites that one file with
        // the old collection. Files written earlier in the sequence keep the new content. If the
        // change event throws, the collections are already replaced but an error reply is sent.
        // Every throwable is logged and reported with its message, and finally marks the event
        // handled on both paths.
        ConnectionContext connection = event.getConnection();
        try {
            CertificateMap certificates = event.getCertificates();
            PublicKeyMap publicKeys = event.getPublicKeys();
            KeyPairMap keyPairs = event.getKeyPairs();
          PgpKeystore pgpKeys = event.getPgpKeys();
            storeCertificates(certificates);
            storePublicKeys(publicKeys);
            storeKeyPairs(keyPairs);
          storePgpKeys(pgpKeys);
            certificateMap = certificates;
            publicKeyMap = publicKeys;
            keyPairMap = keyPairs;
          pgpKeystore = pgpKeys;
            new HttpsSettingsChangedEvent(context, certificateMap, publicKeyMap, keyPairMap, pgpKeystore).fire();
            BaseManagerService.sendOk(connection, event.getId());
        } catch (Throwable e) {
            logger.log(Level.WARNING, STRINGS[2], e);
            BaseManagerService.sendError(connection, event.getId(), STRINGS[1], e.getMessage());
        } finally {
          event.setHandled();
        }
    }

    @Override
    public String toString() {
        // Concatenates positional labels from STRINGS with the four files and four collections,
        // closed by a brace.
        return STRINGS[10] + certificatesFile + STRINGS[9] + publicKeysFile + STRINGS[3] + keyPairsFile + STRINGS[5] + pgpKeysFile + STRINGS[8] + certificateMap + STRINGS[7] + publicKeyMap + STRINGS[6] + keyPairMap + STRINGS[4] + pgpKeystore + '}';
      }

    @Override
    protected void actualStart() throws Exception {
        certificateMap = restoreCertificates();
        publicKeyMap = restorePublicKeys();
        keyPairMap = restoreKeyPairs();
      pgpKeystore = restorePgpKeys();
        logger.log(Level.INFO, STRINGS[16]);
        logger.log(Level.CONFIG, STRINGS[13] + this);
        attach();
    }

    @Override
    protected void actualStop() {
        // Unbinds the same five event types attach bound on the context. Bindings made on domains
        // and connections by the handlers are not touched here.
        detach();
        logger.log(Level.INFO, STRINGS[0]);
    }

    @Override
    protected void actualDispose() {
        logger.log(Level.INFO, STRINGS[15]);
    }

    private void attach() {
        context.bind(ServiceEvent.class, this);
        context.bind(KeystoreRequest.class, this);
        context.bind(ConnectionEvent2.class, this);
        context.bind(KeyEntryProvider.class, this);
        context.bind(KeyStoreEvent.class, this);
    }

    private void detach() {
        context.unbind(ServiceEvent.class, this);
        context.unbind(KeystoreRequest.class, this);
        context.unbind(ConnectionEvent2.class, this);
        context.unbind(KeyEntryProvider.class, this);
        context.unbind(KeyStoreEvent.class, this);
    }

    /**
     * On a write failure the previous in-memory collection is written back to the same file and
     * the original exception is rethrown. If the rewrite also throws, that second IOException
     * propagates instead. The other three store methods follow the same pattern.
     */
    private void storeCertificates(CertificateMap certificates) throws IOException {
        try {
            certificatesFile.write(certificates);
        } catch (IOException e) {
            certificatesFile.write(certificateMap);
            throw e;
        }

    }

    /**
     * When reading is not allowed, the reason is logged and an empty collection is used. Otherwise
     * read exceptions propagate and abort actualStart. The other three restore methods work the
     * same way.
     */
    private CertificateMap restoreCertificates() throws Exception {
        if (!certificatesFile.readAllowed()) {
            logger.log(Level.INFO, STRINGS[14]);
            return new CertificateMap();
        }
        return certificatesFile.read();
    }

    private void storePublicKeys(PublicKeyMap publicKeys) throws IOException {
        try {
            publicKeysFile.write(publicKeys);
        } catch (IOException e) {
            publicKeysFile.write(publicKeyMap);
            throw e;
        }
    }

    private PublicKeyMap restorePublicKeys() throws Exception {
        if (!publicKeysFile.readAllowed()) {
            logger.log(Level.INFO, STRINGS[17]);
            return new PublicKeyMap();
        }
        return publicKeysFile.read();
    }

    private void storeKeyPairs(KeyPairMap keyPairs) throws IOException {
        try {
            keyPairsFile.write(keyPairs);
        } catch (IOException e) {
            keyPairsFile.write(keyPairMap);
            throw e;
        }
    }

    private KeyPairMap restoreKeyPairs() throws Exception {
        if (!keyPairsFile.readAllowed()) {
            logger.log(Level.INFO, STRINGS[18]);
            return new KeyPairMap();
        }
        return keyPairsFile.read();
    }

  private void storePgpKeys(PgpKeystore pgpKeys) throws IOException {
    try {
      pgpKeysFile.write(pgpKeys);
    } catch (IOException e) {
      pgpKeysFile.write(pgpKeystore);
      throw e;
    }
  }

  private PgpKeystore restorePgpKeys() throws Exception {
    if (!pgpKeysFile.readAllowed()) {
      logger.log(Level.INFO, STRINGS[19]);
      return new PgpKeystore();
    }
    return pgpKeysFile.read();
  }

  // Single-character strings get an extra XOR before decoding.
  private static char[] toChars(String encoded) {
    // toCharArray returns a fresh array, so decode can change it in place without affecting the
    // source string.
    char[] chars = encoded.toCharArray();
    // For one character c the two steps combine: decode then applies 0x0a at position 0, so the
    // stored value is c ^ 0x0b ^ 0x0a, which is c ^ 0x01.
    if (chars.length == 1) {
      chars[0] ^= 0xb;
    }
    return chars;
  }

  // Decodes an encoded string constant with a repeating five-value XOR key.
  private static String decode(char[] encoded){
    char[] chars = encoded;
    for (int i = 0, length = chars.length; i < length; i++) {
      // The key value is picked by i % 5; for example, indexes 0, 5 and 10 use 0x0a and index 7
      // uses 0x50.
      switch (i % 5) {
        case 0: 
          chars[i] = ((char)(chars[i] ^ 0x0a));
          break;
        case 1: 
          chars[i] = ((char)(chars[i] ^ 0x1d));
          break;
        case 2: 
          chars[i] = ((char)(chars[i] ^ 0x50));
          break;
        case 3: 
          chars[i] = ((char)(chars[i] ^ 0x63));
          break;
        default: 
          chars[i] = ((char)(chars[i] ^ 0x0b));
      }
    }
    // intern returns the pooled instance, so equal constants share one String object.
    return new String(chars).intern();
  }
}
