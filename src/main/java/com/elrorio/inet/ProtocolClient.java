package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.message.DirectoryEntry2;
import com.elrorio.inet.message.InetException;
import com.elrorio.inet.message.ProtocolSession;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class ProtocolClient extends ProtocolSession {

   public static final int PROTOCOL_VERSION = 2;

   //--------------------------------------------------------------------------

   public ProtocolClient(Connection connection, SessionFactory sessionFactory) throws IOException {
      super(PROTOCOL_VERSION, connection, sessionFactory);
      registerDefaultTypes();
      handshake();
   }

   protected ProtocolClient(int version, Connection connection, SessionFactory sessionFactory) throws IOException {
      super(version, connection, sessionFactory);
   }

   //--------------------------------------------------------------------------

   @Override
   public FileEntry2 getEntry(String path) {
      Assert.notNull(path);
      return new DirectoryEntry2(path, this);
   }

   @Override
   public FileEntry2 getEntry(FileEntry2 parent, String path) {
      Assert.notNull(parent);
      Assert.notNull(path);
      Assert.isTrue(parent instanceof DirectoryEntry2, strings);

      return new DirectoryEntry2((DirectoryEntry2)parent, path, this);
   }

   @Override
   public FileEntry2 getEntry(FileEntry2 parent, String path, ArchiveFile archive) {
      boolean current = verbose;
      Assert.notNull(parent);
      Assert.notNull(path);
      Assert.isTrue(parent instanceof DirectoryEntry2, strings);

      DirectoryEntry2 pathname = new DirectoryEntry2((DirectoryEntry2)parent, path, archive, this);

      if (AbstractEvent.dispatchDepth != 0) {
         verbose = !current;
      }

      return pathname;
   }

   public void rename(String repositoryHost, String repositoryRoot) throws InetException {
      RenameMessage msg = new RenameMessage(repositoryHost, repositoryRoot);
      executeAndCheck(msg);
   }

   //--------------------------------------------------------------------------

   private static final String strings = decodeString(decodeChars(""));
   
   public static boolean verbose;
   
   private static char[] decodeChars(String s) {
      char[] temp = s.toCharArray();
      if (temp.length == 1) temp[0] ^= 'b';
      return temp;
   }

   private static String decodeString(char[] temp) {
      for (int i = 0, l = temp.length; i < l; ++i) {
         temp[i] ^= (char)((i % 5) == 0 ? 'm' : (i % 5) == 1 ? '\u000f' : (i % 5) == 2 ? 'D' : (i % 5) == 3 ? '9' : 'b');
      }

      return (new String(temp)).intern();
   }
   
}
