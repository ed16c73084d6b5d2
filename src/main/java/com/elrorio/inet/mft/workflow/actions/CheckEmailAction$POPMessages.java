/*
 * Walks every message in a POP mailbox as an Iterator of CheckEmailAction$EmailEntry objects. The
 * constructor builds a ProtocolClient or a proxy2 ProxyClient depending on the connection type,
 * attaches the optional log stream, connects and reads the message count once. Messages are
 * addressed by 1-based number: next advances index and then fetches that message, and remove
 * deletes the message last returned. hasNext disconnects once index reaches the count.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client2.ClientException;
import com.elrorio.inet.client2.ProtocolClient;
import com.elrorio.inet.proxy2.ProxyClient;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages implements Iterator {
   private final ProtocolClient store;
   private final int count;
   /**
    * Number of the message last returned by next; 0 before the first call, so it also counts the
    * messages handed out.
    */
   private int index;
   private static final String[] strings = new String[]{
         fromXorChars(toXorChars("")),
         fromXorChars(toXorChars(""))
   };

   public CheckEmailAction$POPMessages(String host, int port, String username, String password, String connectionType, PrintStream debugStream) throws ClientException {
      this.store = this.createImpl(host, port, username, password, connectionType);
      if (debugStream != null) {
         this.store.setLogEnabled(true);
         this.store.setLog(debugStream);
      }

      this.store.connect();
      this.count = this.store.getMessageCount();
      this.index = 0;
   }

   public void remove() {
      try {
         this.store.deleteMessage(this.index);
      } catch (ClientException e) {
         throw new RuntimeException(e);
      }
   }

   public boolean hasNext() {
      try {
         // Example with a count of 2: index 0 and index 1 both give true; after the second next
         // index is 2, 2 < 2 is false, and the client disconnects.
         boolean hasMore = this.count > 0 && this.index < this.count;
         if (!hasMore) {
            this.store.disconnect();
         }

         return hasMore;
      } catch (ClientException e) {
         throw new RuntimeException(e);
      }
   }

   public Object next() {
      ++this.index;

      try {
         // sendCommandForToken supplies the id string that later names the stored file, and
         // retrieve fetches the message with the same 1-based number.
         return new CheckEmailAction$EmailEntry(this.store.sendCommandForToken(this.index), this.store.retrieve(this.index));
      } catch (ClientException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * A connectionType equal to the first table entry gives a direct ProtocolClient. Any other
    * value, null included, gives a ProxyClient with mode 0 for the second entry and mode 1
    * otherwise.
    */
   private ProtocolClient createImpl(String host, int port, String username, String password, String connectionType) {
      if (strings[0].equals(connectionType)) {
         ProtocolClient client = new ProtocolClient(host, username, password);
         client.setPort(port);
         return client;
      } else {
         ProxyClient client = new ProxyClient(host, username, password);
         client.setMode2(strings[1].equals(connectionType) ? 0 : 1);
         client.setPort(port);
         return client;
      }
   }

   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= '\n';
      }
      return chars;
   }

   // decodes the string constants of this class
   private static String fromXorChars(char[] chars) {
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         switch (i % 5) {
            case 0:
               chars[i] ^= 't';
               break;
            case 1:
               chars[i] ^= ')';
               break;
            case 2:
               chars[i] ^= '{';
               break;
            case 3:
               chars[i] ^= '4';
               break;
            default:
               chars[i] ^= '\n';
         }
      }
      return new String(chars).intern();
   }
}
