/*
 * Keeps named tables of algorithm implementations in five groups (kex, mac, cipher, compression,
 * language), plus a set of language tags, and turns them into instances and negotiation lists.
 * Each group has a preferred name. A register call fills the group's synchronized map, and the
 * first name registered while no name is preferred becomes the preferred one. A create call
 * asserts that the name exists and builds a fresh object, by reflection for class entries and
 * through a descriptor for mac and cipher entries. The list methods return a group's names with
 * the preferred one first, and createKexInit gathers those lists into one KexInitPacket.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class AlgorithmRegistry {

    /**
     * Static access at package level to the registry name; it returns the same field as getName.
     */
    static String nameOf(AlgorithmRegistry registry) {
        return registry.name;
    }

    private String name;
    /**
     * Decoded once at class load. It is the digest and cipher name of the two zero-length entries
     * that the constructor registers.
     */
    private final static String defaultName = decodeString(toXorChars(""));
    private final static char separator = 47;
    /**
     * Each group map is keyed by name. The kex, compression and language maps hold Class objects,
     * and the mac and cipher maps hold descriptors. The matching name field holds that group's
     * preferred entry, or null when there is none.
     */
    private Map kexClasses;
    private String kexName;
    private Map macClasses;
    private String macName;
    private Map cipherClasses;
    private String cipherName;
    private Map compressionClasses;
    private String compressionName;
    private Map languageClasses;
    private String languageName;
    /**
     * Unlike the other groups, tags are plain strings in a set with no implementation behind them.
     */
    private Set languageTags;
    private String languageTagName;
    /**
     * Maps an alias to a language name. A lookup resolves one level only.
     */
    private Map aliases;

    /**
     * Decoded at class load with decodeString's keys. The constructor takes registration names
     * from this table. Entries 0, 1, 2, 18, 19, 20, 21 and 22 prefix the assertion messages for
     * kex, cipher, length, mac, alias, tag, compression and language checks.
     */
    private final static String[] encodedStrings = new String[]{
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),


    };

    /**
     * name may be null, as the constructor with no arguments passes. The maps must exist before
     * the built-in registrations below, because each register call writes into them and may set
     * the preferred name.
     */
    public AlgorithmRegistry(String name) {
        super();
        this.name = name;
        this.kexClasses = Collections.synchronizedMap(new HashMap());
        this.macClasses = Collections.synchronizedMap(new HashMap());
        this.cipherClasses = Collections.synchronizedMap(new HashMap());
        this.compressionClasses = Collections.synchronizedMap(new HashMap());
        this.languageClasses = Collections.synchronizedMap(new HashMap());
        this.languageTags = Collections.synchronizedSet(new HashSet());
        this.aliases = Collections.synchronizedMap(new HashMap());
        // Order matters here. The first entry registered in each group becomes preferred, so
        // encodedStrings entries 4, 9, 5, 8 and 16 become the defaults for compression, kex,
        // cipher, mac and language.
        this.registerCompression(encodedStrings[4], com.elrorio.inet.DiffieHellmanKeyExchange.class);
        this.registerKex(encodedStrings[9], com.elrorio.inet.PassThroughCipher.class);
        this.registerKex(encodedStrings[13], com.elrorio.inet.DeflateTransform.class);
        // The third argument is the key length for ciphers and the output length for macs. The
        // zero-length entries pair with defaultName.
        this.registerCipher(encodedStrings[5], encodedStrings[14], 16);
        this.registerCipher(encodedStrings[10], encodedStrings[6], 24);
        this.registerCipher(encodedStrings[9], defaultName, 0);
        this.registerMac(encodedStrings[8], encodedStrings[11], 16);
        this.registerMac(encodedStrings[15], encodedStrings[17], 20);
        this.registerMac(encodedStrings[9], defaultName, 0);
        this.registerLanguage(encodedStrings[16], com.elrorio.inet.DiffieHellmanKex.class);
        this.registerLanguage(encodedStrings[7], com.elrorio.inet.DsaKeyCodec.class);
        // Both aliases point at the two language names just registered, so hasAlias is true for
        // each of them right after construction.
        this.registerAlias(encodedStrings[3], encodedStrings[16]);
        this.registerAlias(encodedStrings[12], encodedStrings[7]);
    }

    public AlgorithmRegistry() {
        this(null);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A second registration under the same name replaces the stored class. The name becomes
     * preferred only when none is set, and setKexName's check passes because the put has just
     * happened.
     */
    public void registerKex(String name, Class codecClass) {
        Assert.notNull(name);
        Assert.notNull(codecClass);
        this.kexClasses.put(name, codecClass);

        if (this.kexName == null) {
            this.setKexName(name);
        }
    }

    /**
     * Removing the preferred name leaves the group with a null preferred name until setKexName or
     * a later registerKex sets one. Removing a name that is not registered changes nothing.
     */
    public void unregisterKex(String name) {
        Assert.notNull(name);
        this.kexClasses.remove(name);

        if (name.equals(this.kexName)) {
            this.kexName = null;
        }
    }

    public boolean hasKex(String name) {
        Assert.notNull(name);
        return this.kexClasses.containsKey(name);
    }

    /**
     * Builds a new codec on each call through the class's public constructor with no arguments,
     * then sets mode on it. An unknown name fails the assertion before any reflection. Any
     * exception from instantiation, the cast or setMode is wrapped in InetIOException.
     */
    public AbstractCodec createKex(String name, int mode) throws InetIOException {
        Assert.isTrue(this.hasKex(name), encodedStrings[0] + name);

        Class cl = (Class) this.kexClasses.get(name);

        try {
            AbstractCodec codec = (AbstractCodec) (cl.newInstance());
            codec.setMode(mode);
            return codec;
        } catch (Exception e) {
            throw new InetIOException(e);
        }
    }

    public String getKexName() {
        return this.kexName;
    }

    public void setKexName(String kexName) {
        Assert.isTrue(this.hasKex(kexName), encodedStrings[0] + kexName);
        this.kexName = kexName;
    }

    /**
     * The copy comes from a HashMap key set, so apart from the preferred name moved to index 0 the
     * order is unspecified.
     */
    public TokenList listKexNames() {
        Set kexNames = this.kexClasses.keySet();
        String strings[] =
                (String[]) kexNames.toArray(new String[kexNames.size()]
                );
        moveToFront(this.kexName, strings);
        return new TokenList(strings);
    }

    /**
     * The target need not be a registered language yet; hasAlias checks that at lookup time.
     */
    public void registerAlias(String name, String alias) {
        Assert.notNull(name);
        Assert.notNull(alias);
        this.aliases.put(name, alias);
    }

    public void removeAlias(String name) {
        Assert.notNull(name);
        this.aliases.remove(name);
    }

    /**
     * Returns true only when the alias exists and its target is currently a registered language.
     * Unregistering the language therefore hides the alias without removing it.
     */
    public boolean hasAlias(String name) {
        Assert.notNull(name);
        String alias = (String) this.aliases.get(name);
        return (alias != null) && this.hasLanguage(alias);
    }

    /**
     * Resolves the alias to its language name, then builds that language's instance through
     * createLanguage.
     */
    public KeyAlgorithm createAliasedLanguage(String name) throws InetIOException {
        Assert.isTrue(this.hasAlias(name), encodedStrings[19] + name);
        return this.createLanguage((String) this.aliases.get(name));
    }

    /**
     * outputLength may be zero but not negative. The descriptor is built at registration time and
     * holds a reference back to this registry.
     */
    public void registerMac(String name, String digestName, int outputLength) {
        Assert.notNull(name);
        Assert.notNull(digestName);
        Assert.greaterOrEqual(outputLength, 0L, encodedStrings[2] + outputLength);
        this.macClasses.put(name, new MacDescriptor(this, digestName, outputLength));

        if (this.macName == null) {
            this.setMacName(name);
        }
    }

    public void unregisterMac(String name) {
        Assert.notNull(name);
        this.macClasses.remove(name);

        if (name.equals(this.macName)) {
            this.macName = null;
        }
    }

    public boolean hasMac(String name) {
        Assert.notNull(name);
        return this.macClasses.containsKey(name);
    }

    /**
     * The mac is built on each call by the stored descriptor from digestKey.
     */
    public Mac createMac(String name, byte digestKey[]) throws InetIOException {
        Assert.isTrue(this.hasMac(name), encodedStrings[18] + name);
        return ((MacDescriptor) this.macClasses.get(name)).create(digestKey);
    }

    /**
     * Returns the macLength field of the stored descriptor; an unregistered name fails the
     * assertion.
     */
    public int getMacLength(String name) {
        Assert.isTrue(this.hasMac(name), encodedStrings[18] + name);
        return ((MacDescriptor) this.macClasses.get(name)).macLength;
    }

    public String getMacName() {
        return this.macName;
    }

    public void setMacName(String macName) {
        Assert.isTrue(this.hasMac(macName), encodedStrings[18] + macName);
        this.macName = macName;
    }

    public TokenList listMacNames() {
        Set macNames = this.macClasses.keySet();
        String strings[] =
                (String[]) macNames.toArray(new String[macNames.size()]
                );
        moveToFront(this.macName, strings);
        return new TokenList(strings);
    }

    /**
     * keyLength follows the same rule as registerMac's length: zero is allowed and a negative
     * value is rejected.
     */
    public void registerCipher(String name, String cipherName, int keyLength) {
        Assert.notNull(name);
        Assert.notNull(cipherName);
        Assert.greaterOrEqual(keyLength, 0L, encodedStrings[2] + keyLength);
        this.cipherClasses.put(name, new CipherDescriptor(this, cipherName, keyLength));

        if (this.cipherName == null) {
            this.setCipherName(name);
        }
    }

    /**
     * Unlike the other groups, removing the preferred cipher picks a replacement instead of
     * leaving the preferred name null.
     */
    public void unregisterCipher(String name) {
        Assert.notNull(name);
        this.cipherClasses.remove(name);

        if (name.equals(this.cipherName)) {
            this.resetCipherName();
        }
    }

    public boolean hasCipher(String name) {
        Assert.notNull(name);
        return this.cipherClasses.containsKey(name);
    }

    /**
     * Key, IV and mode pass unchanged to the stored descriptor, which builds the Cipher.
     */
    public Cipher createCipher(String name, byte cipherKey[], byte cipherBlockIV[], int mode) throws InetIOException {
        Assert.isTrue(this.hasCipher(name), encodedStrings[1] + name);
        return ((CipherDescriptor) this.cipherClasses.get(name)).create(cipherKey, cipherBlockIV, mode);
    }

    /**
     * Read from the stored descriptor's blockSize field; an unregistered name fails the assertion.
     */
    public int getCipherBlockSize(String name) {
        Assert.isTrue(this.hasCipher(name), encodedStrings[1] + name);
        return ((CipherDescriptor) this.cipherClasses.get(name)).blockSize;
    }

    /**
     * Read from the stored descriptor's keySize field; an unregistered name fails the assertion.
     */
    public int getCipherKeySize(String name) {
        Assert.isTrue(this.hasCipher(name), encodedStrings[1] + name);
        return ((CipherDescriptor) this.cipherClasses.get(name)).keySize;
    }

    public String getCipherName() {
        return this.cipherName;
    }

    public void setCipherName(String cipherName) {
        Assert.isTrue(this.hasCipher(cipherName), encodedStrings[1] + cipherName);
        this.cipherName = cipherName;
    }

    public TokenList listCipherNames() {
        Set cipherNames = this.cipherClasses.keySet();
        String strings[] =
                (String[]) cipherNames.toArray(new String[cipherNames.size()]
                );
        moveToFront(this.cipherName, strings);
        return new TokenList(strings);
    }

    /**
     * A compression entry is a class that must have a public constructor taking one
     * CompressionContext. That is checked only when createCompression runs.
     */
    public void registerCompression(String name, Class codecClass) {
        Assert.notNull(name);
        Assert.notNull(codecClass);
        this.compressionClasses.put(name, codecClass);

        if (this.compressionName == null) {
            this.setCompressionName(name);
        }
    }

    public void unregisterCompression(String name) {
        Assert.notNull(name);
        this.compressionClasses.remove(name);

        if (name.equals(this.compressionName)) {
            this.compressionName = null;
        }
    }

    public boolean hasCompression(String name) {
        Assert.notNull(name);
        return this.compressionClasses.containsKey(name);
    }

    /**
     * Looks up that one-argument constructor by reflection and invokes it with context. A missing
     * constructor, a constructor failure or a failed cast to KeyExchange each become an
     * InetIOException.
     */
    public KeyExchange createCompression(String name, CompressionContext context) throws InetIOException {
        Assert.isTrue(this.hasCompression(name), encodedStrings[21] + name);
        Class cl = (Class) this.compressionClasses.get(name);
        Class params[] = new Class[]{
                com.elrorio.inet.CompressionContext.class
        };

        try {
            return (KeyExchange) (cl.getConstructor(params).newInstance(context));
        } catch (Exception e) {
            throw new InetIOException(e);
        }
    }

    public String getCompressionName() {
        return this.compressionName;
    }

    public void setCompressionName(String compressionName) {
        Assert.isTrue(this.hasCompression(compressionName), encodedStrings[21] + compressionName);
        this.compressionName = compressionName;
    }

    public TokenList listCompressionNames() {
        Set compressionNames = this.compressionClasses.keySet();
        String strings[] =
                (String[]) compressionNames.toArray(new String[compressionNames.size()]
                );
        moveToFront(this.compressionName, strings);
        return new TokenList(strings);
    }

    /**
     * Sets languageName directly rather than through setLanguageName. The effect is the same,
     * because the name was just put into the map.
     */
    public void registerLanguage(String name, Class codecClass) {
        Assert.notNull(name);
        Assert.notNull(codecClass);
        this.languageClasses.put(name, codecClass);

        if (this.languageName == null) {
            this.languageName = name;
        }
    }

    public void unregisterLanguage(String name) {
        Assert.notNull(name);
        this.languageClasses.remove(name);

        if (name.equals(this.languageName)) {
            this.languageName = null;
        }
    }

    public boolean hasLanguage(String name) {
        Assert.notNull(name);
        return this.languageClasses.containsKey(name);
    }

    /**
     * Uses the constructor with no arguments and returns a new KeyAlgorithm on each call.
     */
    public KeyAlgorithm createLanguage(String name) throws InetIOException {
        Assert.isTrue(this.hasLanguage(name), encodedStrings[22] + name);

        Class cl = (Class) this.languageClasses.get(name);

        try {
            return (KeyAlgorithm) (cl.newInstance());
        } catch (Exception e) {
            throw new InetIOException(e);
        }
    }

    public void setLanguageName(String languageName) {
        Assert.isTrue(this.hasLanguage(languageName), encodedStrings[22] + languageName);
        this.languageName = languageName;
    }

    public String getLanguageName() {
        return this.languageName;
    }

    public TokenList listLanguageNames() {
        Set langNames = this.languageClasses.keySet();
        String strings[] =
                (String[]) langNames.toArray(new String[langNames.size()]
                );
        moveToFront(this.languageName, strings);
        return new TokenList(strings);
    }

    /**
     * Adding a tag that is already present changes nothing. The first tag added while no tag is
     * preferred becomes preferred.
     */
    public void addLanguageTag(String tag) {
        Assert.notNull(tag);
        this.languageTags.add(tag);

        if (this.languageTagName == null) {
            this.setLanguageTagName(tag);
        }
    }

    public void removeLanguageTag(String tag) {
        Assert.notNull(tag);
        this.languageTags.remove(tag);

        if (tag.equals(this.languageTagName)) {
            this.languageTagName = null;
        }
    }

    public boolean hasLanguageTag(String tag) {
        Assert.notNull(tag);
        return this.languageTags.contains(tag);
    }

    public String getLanguageTagName() {
        return this.languageTagName;
    }

    public void setLanguageTagName(String languageTagName) {
        Assert.isTrue(this.hasLanguageTag(languageTagName), encodedStrings[20] + languageTagName);
        this.languageTagName = languageTagName;
    }

    /**
     * The synchronized set runs toArray under its lock, so the copy is a consistent snapshot even
     * while other threads add tags.
     */
    public TokenList listLanguageTags() {
        String strings[] =
                (String[]) languageTags.toArray(new String[languageTags.size()]
                );
        moveToFront(this.languageTagName, strings);
        return new TokenList(strings);
    }

    /**
     * Builds a fresh outgoing packet, whose constructor supplies a new random cookie. Each list
     * method is called again for the second direction, so the two directions get separate
     * TokenList objects with the same names. The kex list is filled from the compression group,
     * the host key list from the language group, and both compression lists from the kex group.
     * All ten lists are set, which writeTo needs.
     */
    protected KexInitPacket createKexInit() {
        KexInitPacket packet = new KexInitPacket();
        packet.setKexAlgorithms(this.listCompressionNames());
        packet.setServerHostKeyAlgorithms(this.listLanguageNames());
        packet.setClientServerEncryptionAlgorithms(this.listCipherNames());
        packet.setServerClientEncryptionAlgorithms(this.listCipherNames());
        packet.setClientServerMacAlgorithms(this.listMacNames());
        packet.setServerClientMacAlgorithms(this.listMacNames());
        packet.setClientServerCompressionAlgorithms(this.listKexNames());
        packet.setServerClientCompressionAlgorithms(this.listKexNames());
        packet.setClientServerLnguages(this.listLanguageTags());
        packet.setServerClientLanguages(this.listLanguageTags());
        return packet;
    }

    /**
     * Falls back to whichever name the key set yields first, which for a HashMap is not
     * registration order. An empty group gives null.
     */
    private void resetCipherName() {
        Set cipherNames = this.cipherClasses.keySet();
        String strings[] =
                (String[]) cipherNames.toArray(new String[cipherNames.size()]
                );

        if (strings.length == 0) {
            this.cipherName = null;
        } else {
            this.cipherName = strings[0];
        }
    }

    // Puts the preferred name first by swapping it with the current first entry.
    private void moveToFront(String head, String strings[]) {
        // Does nothing for an empty array or when there is no preferred name.
        if ((strings.length == 0) || (head == null)) {
            return;
        }

        // Example: for [a, b, c] with head c, copy is a and index 0 becomes c. The loop then finds
        // c at index 2 and puts a there, giving [c, b, a]. If head is already first, index 0 is
        // rewritten with the same value and the loop finds no match.
        String copy = strings[0];
        strings[0] = head;

        for (int i = 1; i < strings.length; i++) {
            if (head.equals(strings[i])) {
                strings[i] = copy;
                return;
            }
        }
    }

    /**
     * Only a one-character input is altered, XOR-ed with '0'. Longer or empty input passes through
     * unchanged to decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ '0');
        }

        return cs;
    }

    // XOR-decodes the characters with a repeating five-value key.
    private static String decodeString(char[] cs) {
        // The key is chosen by position modulo 5, so index 7 uses key 41 and index 10 starts again
        // at 92. The result is interned, so equal decoded names share one instance.
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 48;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }

        return new String(cs).intern();
    }

}
