/*
 * Stores a PropertyBag as a properties file guarded by a signature. On write, each value becomes
 * text, the values are joined in sorted key order, encoded to bytes and signed, and the formatted
 * signature is stored under the reserved key beside them. On read, the bag is rebuilt from every
 * other entry, the same byte text is recomputed, and the stored signature must verify against it
 * or the read fails.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.Cast;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.MemorySource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Iterator;
import java.util.Properties;

public class PersistentDataFile implements DataFile<PropertyBag> {

   private final DataFile<Properties> propertiesFile;

   /**
    * Property name reserved for the signature; fromProperties skips it, and write overwrites any
    * bag entry with this same key with the signature.
    */
   private final String key;

   private final Signer signer;

   private final BinaryDataFormat format;

   private static final String defaultKey = decodeXor(toXorChars(""));


   public PersistentDataFile(DataSource source, String key, Signer signer, BinaryDataFormat format) {
      Assert.notNull(source);
      propertiesFile = new PropertiesFile(source);
      Assert.notNull(key);
      this.key = key;
      Assert.notNull(signer);
      this.signer = signer;
      Assert.notNull(format);
      this.format = format;
   }


   public PersistentDataFile(DataSource source, Signer signer) {
      // Defaults to defaultKey as the signature property and a HexFormat for the signature text.
      this(source, defaultKey, signer, new HexFormat(""));
   }

   public PersistentDataFile(DataSource source, PublicKey publicKey, PrivateKey privateKey) {
      this(source, new DigitalSigner(publicKey, privateKey));
   }

   public boolean writeAllowed() {
      return propertiesFile.writeAllowed();
   }

   public boolean readAllowed() {
      return propertiesFile.readAllowed();
   }

   public void write(PropertyBag data) throws IOException {
      Properties properties = toProperties(data);
      byte[] values = encodeValues(data);
      // The signature covers the joined values only, not their keys, as built by encodeValues.
      byte[] signature = signer.transform(values);
      properties.setProperty(key, format.format(signature));
      propertiesFile.write(properties);
   }

   public PropertyBag read() throws IOException {
      Properties properties = propertiesFile.read();
      try {
         PropertyBag bag = fromProperties(properties);
         byte[] values = encodeValues(bag);
         checkSignature(values, properties.getProperty(key));
         return bag;
      } catch (RuntimeException e) {
         throw new StreamException(e);
      }
   }

   @Override
   public String toString() {
      return strings[2] + propertiesFile + strings[3] + key + '\''
            + strings[0] + signer +strings[1]+ format+'}';
   }

   private Properties toProperties(PropertyBag propertyBag) throws IOException {
      boolean breakFlag = PropertyBag.breakFlag;
      Properties properties = new Properties();
      for (String key : propertyBag.getKeys()) {
         Serializable value = propertyBag.getValue(key);
         properties.setProperty(key, encodeValue(value));
         if(breakFlag) break;
      }
      return properties;
   }

   private PropertyBag fromProperties(Properties properties) {
      boolean breakFlag = PropertyBag.breakFlag;
      PropertyBag propertyBag = new PropertyBag();
      for (Iterator<?> iterator = properties.keySet().iterator(); iterator.hasNext();) {
         String key = (String) iterator.next();
         // Skips the signature entry so it does not join the rebuilt bag or the recomputed signed
         // text.
         if (!this.key.equals(key)) {
            String encoded = properties.getProperty(key);
            propertyBag.setValue(key, decodeValue(encoded));
         }
         if(breakFlag) break;
      }
      return propertyBag;
   }

   private String encodeValue(Serializable value) throws IOException {
      // Example: the String "red" is stored as "red", while an Integer is Java-serialized and
      // stored as Base64 text.
      return Cast.instance(value, String.class) ? (String) value : Base64Format.formatData(serialize(value));
   }

   private Serializable decodeValue(String s) {
      // When either Base64 parsing or deserialization throws, the text itself is returned, which
      // is how plain String values come back.
      try {
         return deserialize(Base64Format.parseData(s));
      } catch (Exception e) {
         return s;
      }
   }

   private byte[] serialize(Serializable value) throws IOException {
      MemorySource source = new MemorySource();
      // The stream is closed before the buffer is read so all serialized bytes are flushed into
      // memory.
      ObjectOutputStream stream = new ObjectOutputStream(source.getOutputStream());
      stream.writeObject(value);
      stream.close();
      return source.getBuffer();
   }

   private Serializable deserialize(byte[] bytes) throws Exception {
      MemorySource source = new MemorySource(bytes);
      ObjectInputStream stream = new ObjectInputStream(source.getInputStream());
      return (Serializable) Cast.cast(stream.readObject());
   }

   private byte[] encodeValues(PropertyBag propertyBag) {
      boolean breakFlag = PropertyBag.breakFlag;
      StringBuffer stringBuffer = new StringBuffer();
      // Example: a bag with b="2" and a="1" yields keys a then b and the text "12".
      for (String key : propertyBag.getKeys()) {
         Serializable value = propertyBag.getValue(key);
         // append(Object) uses each value's toString, so a non-String value must give the same
         // text after a deserialize round trip for the signature to verify on read.
         stringBuffer.append((Object) value);
         if(breakFlag) break;
      }
      // The joined text becomes bytes through StringTools.encode with strings[4], and these bytes
      // are what is signed and later verified.
      return StringTools.encode(stringBuffer.toString(), strings[4]);
   }

   private void checkSignature(byte[] text, String sign) throws DataException {
      // The stored signature text is parsed back to bytes with the same format used when writing.
      byte[] signature = format.parse(sign);
      if (!signer.verify(text, signature)) {
         throw new DataException(strings[5]);
      }
   }

   private static final String[] strings = {
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars(""))
   };


   // XOR DECODE HELPERS
   private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 119);
      }
      return chars;
   }

   private static String decodeXor(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         int encMask;
         switch(i % 5) {
            case 0: encMask = 28; break;
            case 1: encMask = 110; break;
            case 2: encMask = 76; break;
            case 3: encMask = 112; break;
            default: encMask = 119; break;
         }
         chars[i]= (char) (chars[i] ^ encMask);
      }
      return new String(chars).intern();
   }
}
