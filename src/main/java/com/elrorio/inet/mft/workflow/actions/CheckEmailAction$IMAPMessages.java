/*
 * Walks every message in an IMAP mailbox as an Iterator of CheckEmailAction$EmailEntry objects.
 * The constructor builds a client, either directly or through ProxyClient depending on the
 * connection type, attaches the optional debug stream, connects and reads all message ids once.
 * next downloads the message at the current position and remove deletes at that same position.
 * hasNext disconnects the client once the id list is used up, so callers go hasNext, next, then
 * optionally remove.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.events.ImapClient;
import com.elrorio.inet.events.WrappedException;
import com.elrorio.inet.proxy.ProxyClient;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages implements Iterator {
   private final ImapClient store;
   private final int[] ids;
   /**
    * Position in ids of the entry last returned by next; it is -1 before the first call.
    */
   private int index;
   private static final String[] strings = new String[]{
         fromXorChars(toXorChars("")),
         fromXorChars(toXorChars(""))
   };

   public CheckEmailAction$IMAPMessages(String host, int port, String username, String password, String connectionType, PrintStream debugStream) throws WrappedException {
      this.store = this.getStore(host, port, username, password, connectionType);
      if (debugStream != null) {
         this.store.setDebug(true);
         this.store.setDebugStream(debugStream);
      }

      this.store.connect();
      this.ids = this.getMessageIDs();
      this.index = -1;
   }

   public void remove() {
      try {
         this.store.deleteMessage(this.index);
      } catch (WrappedException e) {
         throw new RuntimeException(e);
      }
   }

   public boolean hasNext() {
      try {
         // Example with three ids: at index -1 the test is 0 < 3, so true; after the third next
         // index is 2, 2 + 1 < 3 is false, and the client disconnects. An empty id list
         // disconnects on the first call.
         boolean hasMore = this.ids.length > 0 && this.index + 1 < this.ids.length;
         if (!hasMore) {
            this.store.disconnect();
         }

         return hasMore;
      } catch (WrappedException e) {
         throw new RuntimeException(e);
      }
   }

   public Object next() {
      ++this.index;

      try {
         int id = this.ids[this.index];
         // The entry id is the decimal string of getMessageSize for this message id, and
         // CheckEmailAction uses that string as the stored file name and attachment directory
         // name.
         return new CheckEmailAction$EmailEntry(Integer.toString(this.store.getMessageSize(id)), this.store.downloadMessage(id));
      } catch (WrappedException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * A connectionType equal to the first table entry gives a plain ImapClient. Any other value,
    * null included, gives a ProxyClient with mode 0 for the second entry and mode 1 otherwise.
    */
   private ImapClient getStore(String host, int port, String username, String password, String connectionType) {
      Object client;
      if (strings[0].equals(connectionType)) {
         client = new ImapClient(host, username, password);
         ((ImapClient)client).setPort(port);
      } else {
         client = new ProxyClient(host, username, password);
         ((ProxyClient)client).setMode(strings[1].equals(connectionType) ? 0 : 1);
         ((ProxyClient)client).setPort(port);
      }

      return (ImapClient)client;
   }

   private int[] getMessageIDs() throws WrappedException {
      int[] messageIds = this.store.getAllMessageIds();
      // A null id list becomes an empty array, so hasNext returns false instead of failing on
      // ids.length.
      return messageIds != null ? messageIds : new int[0];
   }

   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 'p';
      }
      return chars;
   }

   // decodes the string constants of this class
   private static String fromXorChars(char[] chars) {
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         switch (i % 5) {
            case 0:
               chars[i] ^= 'H';
               break;
            case 1:
               chars[i] ^= 35;
               break;
            case 2:
               chars[i] ^= 22;
               break;
            case 3:
               chars[i] ^= 16;
               break;
            default:
               chars[i] ^= 'p';
         }
      }
      return new String(chars).intern();
   }
}
