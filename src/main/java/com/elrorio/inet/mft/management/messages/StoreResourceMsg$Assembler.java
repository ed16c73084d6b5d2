/*
 * Encodes and decodes the body of a StoreResourceMsg. The domain name goes out first as a keyed
 * string through ByteArrayCodec, then the ResourceDescriptor goes out through XmlObjectAssembler.
 * restore mirrors that sequence and builds the message with the given context and message id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler implements ManagerMsgAssembler {
   /**
    * Computed at class load; the same key has to be used for the write and the read of the domain
    * name.
    */
   private static final String domainKey = decodeXor(toXorChars(""));

   public StoreResourceMsg$Assembler() {
   }

   public int getMessageType() {
      return 60;
   }

   public Class getMessageClass() {
      return StoreResourceMsg.class;
   }

   public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
      StoreResourceMsg syncMessage = (StoreResourceMsg)message;
      ByteArrayCodec.writeString(syncMessage.getDomainName(), domainKey, outputStream);
      // The descriptor must follow the domain name to match the read order in restore.
      XmlObjectAssembler.store(syncMessage.getDescriptor(), outputStream);
   }

   public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
      String domainName = ByteArrayCodec.readString(inputStream, domainKey);
      // A restored object of another type makes this cast throw ClassCastException.
      ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(inputStream);
      return new StoreResourceMsg(context, messageId, domainName, descriptor);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         // A one-element array is XORed with 35, and arrays of any other length pass through as
         // copied.
         chars[0] ^= 35;
      }

      return chars;
   }

   // Each char is XORed with a rotating five-value key.
   private static String decodeXor(char[] charset) {
      int len = charset.length;

      for(int index = 0; len > index; ++index) {
         char[] buf = charset;
         int position = index;
         char original = charset[index];
         byte key;
         // Position 3 maps to key 67, and so does position 8, because 8 % 5 = 3.
         switch(index % 5) {
         case 0:
            key = 6;
            break;
         case 1:
            key = 68;
            break;
         case 2:
            key = 9;
            break;
         case 3:
            key = 67;
            break;
         default:
            key = 35;
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
