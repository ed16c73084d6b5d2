/*
 * Converts a StoreMonitorMsg to and from its byte form. store writes the domain name through
 * ByteArrayCodec using domainKey, then writes the DirectoryMonitor through XmlObjectAssembler.
 * restore reads both back in the same order and builds the message from the caller's context and
 * id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg$Assembler implements ManagerMsgAssembler {
   /**
    * Built once when the class loads and shared by store and restore, so both directions use the
    * same key.
    */
   private static final String domainKey = decodeXor(toXorChars(""));

   public StoreMonitorMsg$Assembler() {
   }

   public int getMessageType() {
      return 140;
   }

   public Class getMessageClass() {
      return StoreMonitorMsg.class;
   }

   public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
      StoreMonitorMsg syncMessage = (StoreMonitorMsg)message;
      // restore reads the domain name first, so this write must stay ahead of the monitor.
      ByteArrayCodec.writeString(syncMessage.getDomainName(), domainKey, outputStream);
      XmlObjectAssembler.store(syncMessage.getMonitor(), outputStream);
   }

   public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
      String domainName = ByteArrayCodec.readString(inputStream, domainKey);
      // A payload that is not a DirectoryMonitor makes this cast throw ClassCastException.
      DirectoryMonitor monitor = (DirectoryMonitor)XmlObjectAssembler.restore(inputStream);
      return new StoreMonitorMsg(context, messageId, domainName, monitor);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         // Only a one-char input changes here, XORed with 4, the same value decodeXor uses at
         // index 4.
         chars[0] ^= 4;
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
         // Key by position: index 7 gives 7 % 5 = 2, so key 7, and index 9 falls to default, so
         // key 4.
         switch (index % 5) {
            case 0:
               key = 11;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 7;
               break;
            case 3:
               key = 19;
               break;
            default:
               key = 4;
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
