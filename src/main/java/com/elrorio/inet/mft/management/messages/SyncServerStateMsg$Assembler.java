/*
 * Serializes a SyncServerStateMsg as three parts in fixed order: the ManagerConfiguration through
 * XmlObjectAssembler, the substitution string keyed by domainKey through ByteArrayCodec, and the
 * force-start flag through BooleanValue. restore reads the same three parts in the same order and
 * builds the message with the caller's context and message id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler implements ManagerMsgAssembler {
   /**
    * This key is set once at class load and is shared by store and restore for the substitution
    * string.
    */
   private static final String domainKey = decodeXor(toXorChars(""));

   public SyncServerStateMsg$Assembler() {
   }

   public int getMessageType() {
      return 29;
   }

   public Class getMessageClass() {
      return SyncServerStateMsg.class;
   }

   public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
      SyncServerStateMsg syncMessage = (SyncServerStateMsg)message;
      // Unlike the Store* assemblers, the XML object is written first here, and restore depends on
      // this exact sequence.
      XmlObjectAssembler.store(syncMessage.getManagerConfiguration(), outputStream);
      ByteArrayCodec.writeString(syncMessage.getSubstitution(), domainKey, outputStream);
      // The flag comes last, so restore reads it only after the substitution string has been fully
      // consumed.
      BooleanValue.writeFlag(syncMessage.isForceStart(), outputStream);
   }

   public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
      // If the restored object is not a ManagerConfiguration, this cast throws ClassCastException.
      ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(inputStream);
      String substitution = ByteArrayCodec.readString(inputStream, domainKey);
      boolean forceStart = BooleanValue.readFlag(inputStream);
      return new SyncServerStateMsg(context, messageId, managerConfiguration, substitution, forceStart);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         // A single-char input is XORed with 117, and any other length is returned as copied.
         chars[0] ^= 117;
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
         switch(index % 5) {
         case 0:
            // These char literals are constants in byte range, so they narrow to byte without a
            // cast.
            key = '\u007f';
            break;
         case 1:
            key = 'E';
            break;
         case 2:
            key = '|';
            break;
         case 3:
            key = 't';
            break;
         default:
            key = 'u';
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
