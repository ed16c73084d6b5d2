/*
 * Serializes and parses file attribute records whose first 32-bit word is a flags mask naming the
 * optional fields that follow. writeAttributes sets a flag for each attribute its getter returns
 * as non-null and writes only flagged fields; readAttributes reads the same fields in the same
 * order and leaves absent ones null. Writer and reader must keep the field order in the comment
 * below in step, or every later field is misread. Extended attributes are byte-array name/value
 * pairs preceded by their count.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileAttributesCodec {

   //  flags
   //  size            present only if FLAG_SIZE
   //  uid             present only if FLAG_UID_GID
   //  gid             present only if FLAG_UID_GID
   //  permissions     present only if FLAG_PERMISSIONS
   //  atime           present only if FLAG_TIMES
   //  mtime           present only if FLAG_TIMES
   //  extended_count  present only if FLAG_EXTENDED
   //  string extended_type
   //  string extended_data
   //    ...       more extended data (extended_type - extended_data pairs),
   //              so that number of pairs equals extended_count



   public static void writeAttributes(FileAttributes2 attrs, OutputStream out) throws IOException {
      Long length = attrs.getLength();
      Integer uid = attrs.getUid();
      Integer gid = attrs.getGid();
      Integer permissions = attrs.getPermissions();
      Long accessTime = attrs.getAccessTime();
      Long modificationTime = attrs.getModificationTime();
      Set extensionNames = attrs.getExtensionNames();

      // Example: length 100 and uid 5 with everything else null gives flags 0x3; gid is then
      // written as 0, so reading back yields gid 0 rather than null.
      int flags = 0;
      if (length != null)     flags |= FLAG_SIZE;
      if (uid != null)        flags |= FLAG_UID_GID;
      if (gid != null)        flags |= FLAG_UID_GID;
      if (permissions != null)   flags |= FLAG_PERMISSIONS;
      if (accessTime != null)    flags |= FLAG_TIMES;
      if (modificationTime != null) flags |= FLAG_TIMES;
      // extensionNames must not be null; an empty set leaves FLAG_EXTENDED clear and writes no
      // count.
      if (extensionNames.size() > 0) flags |= FLAG_EXTENDED;

      LongCodec.writeUInt32(flags, out);
      if ((flags & FLAG_SIZE) != 0)
         BigValue.writeLong(length.longValue(), out);
      if ((flags & FLAG_UID_GID) != 0) {
         LongCodec.writeUInt32(uid != null? uid.intValue(): 0L, out);
         LongCodec.writeUInt32(gid != null? gid.intValue(): 0L, out);
      }
      if ((flags & FLAG_PERMISSIONS) != 0) {
         LongCodec.writeUInt32(permissions.intValue(), out);
      }
      if ((flags & FLAG_TIMES) != 0) {
         LongCodec.writeUInt32(accessTime != null? accessTime.intValue(): 0L, out);
         LongCodec.writeUInt32(modificationTime != null? modificationTime.intValue(): 0L, out);
      }


      if ((flags & FLAG_EXTENDED) != 0) {
         LongCodec.writeUInt32(extensionNames.size(), out);
         for (Object extensionName1 : extensionNames) {
            // Every extension name must be a byte[], otherwise this cast throws ClassCastException
            // partway through the write.
            byte[] extensionKey = (byte[]) extensionName1;
            ByteArrayCodec.write(extensionKey, out);
            byte[] extensionValue = attrs.getExtension(extensionKey);
            ByteArrayCodec.write(extensionValue, out);
         }
      }
   }

   public static FileAttributes2 readAttributes(InputStream in) throws IOException {
      // FLAG_EXTENDED is the top bit, so flags is negative after the cast when it is set; the bit
      // tests below still work.
      int flags = (int)LongCodec.readUInt32(in);
      Long length = (flags & FLAG_SIZE) != 0? new Long(BigValue.readLong(in)): null;
      Integer uid  = (flags & FLAG_UID_GID) != 0? new Integer((int)LongCodec.readUInt32(in)): null;
      Integer gid  = (flags & FLAG_UID_GID) != 0? new Integer((int)LongCodec.readUInt32(in)): null;
      Integer permissions = (flags & FLAG_PERMISSIONS) != 0? new Integer((int)LongCodec.readUInt32(in)): null;
      Long accessTime = (flags & FLAG_TIMES) != 0? new Long(LongCodec.readUInt32(in)): null;
      Long modificationTime = (flags & FLAG_TIMES) != 0? new Long(LongCodec.readUInt32(in)): null;

      // Stays null when FLAG_EXTENDED is clear, so FileAttributes2 receives null rather than an
      // empty map.
      Map extensions = null;
      if ((flags & FLAG_EXTENDED) != 0) {
         extensions = new HashMap();
         int count = (int)LongCodec.readUInt32(in);
         // Java evaluates arguments left to right, so the name is read before its value; byte[]
         // keys use identity hashing, so equal-content names never collapse into one entry.
         for (int i = 0; i < count; ++i)
            extensions.put(ByteArrayCodec.read(in), ByteArrayCodec.read(in));
      }

      return new FileAttributes2(length, uid, gid, permissions, accessTime, modificationTime, extensions);
   }

   //--------------------------------------------------------------------------


   private FileAttributesCodec() {
   }

   //--------------------------------------------------------------------------

   private static final int FLAG_SIZE         = 0x00000001;
   private static final int FLAG_UID_GID         = 0x00000002;
   private static final int FLAG_PERMISSIONS     = 0x00000004;
   private static final int FLAG_TIMES           = 0x00000008;
   private static final int FLAG_EXTENDED        = 0x80000000;
   
}
