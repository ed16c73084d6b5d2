/*
 * Writes and reads the body of a StoreReportMsg: first the domain name as a keyed string through
 * ByteArrayCodec, then the Report serialized by XmlObjectAssembler. restore reads the fields in
 * that order from the stream and wraps them with the supplied context and message id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler implements ManagerMsgAssembler {
   /**
    * The key for the domain-name string is fixed after static initialization and is used by both
    * store and restore.
    */
   private static final String domainKey = decodeXor(toXorChars(""));

   public StoreReportMsg$Assembler() {
   }

   public int getMessageType() {
      return 102;
   }

   public Class getMessageClass() {
      return StoreReportMsg.class;
   }

   public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
      StoreReportMsg syncMessage = (StoreReportMsg)message;
      ByteArrayCodec.writeString(syncMessage.getDomainName(), domainKey, outputStream);
      // The Report follows the domain name, so swapping the order on either side would misread the
      // stream.
      XmlObjectAssembler.store(syncMessage.getReport(), outputStream);
   }

   public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
      String domainName = ByteArrayCodec.readString(inputStream, domainKey);
      // Throws ClassCastException if the restored object is not a Report.
      Report report = (Report)XmlObjectAssembler.restore(inputStream);
      return new StoreReportMsg(context, messageId, domainName, report);
   }

   private static char[] toXorChars(String charset) {
      char[] chars = charset.toCharArray();
      if (chars.length == 1) {
         // Only single-char inputs are changed, XORed with 56; other lengths return the array from
         // toCharArray unchanged.
         chars[0] ^= 56;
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
         // Index 5 wraps to 5 % 5 = 0 and reuses key 43, so the pattern repeats every five chars.
         switch(index % 5) {
         case 0:
            key = 43;
            break;
         case 1:
            key = 125;
            break;
         case 2:
            key = 67;
            break;
         case 3:
            key = 30;
            break;
         default:
            key = 56;
         }

         char decoded = (char)(original ^ key);
         buf[position] = decoded;
      }

      return (new String(charset)).intern();
   }
}
