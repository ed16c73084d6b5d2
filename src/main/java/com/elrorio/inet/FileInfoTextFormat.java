/*
 * Turns a FileInfo into one text record and reads such a record back. format appends tagged values
 * for the inode, the type (with the length for regular files), the modification time and, when
 * permissions can be updated, one of four permission values, then a tab, the name and the record
 * end. parse checks the record's shape, takes the name between the last tab and the record end,
 * and walks the properties before it with TaggedValue.parse, setting fields on a new FileInfo.
 * Both directions share the tag and value constants, so changing one changes what both sides write
 * and accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;

/**
 * Formats FileInfo objects into tagged text and parses such text back.
 */
public final class FileInfoTextFormat implements FileInfoFormat {

  // Statics

  public static final String emptyString = "";
  public static final String tabSeparator = "\t";
  public static final String recordEnd;
  public static final String regularFileTag = "";
  public static final String directoryTag = "";
  public static final String lengthTag = "";
  public static final String inodeTag = "";
  public static final String modificationTimeTag = "";
  public static final String permissionsTag;
  public static final String emptyFieldTag = "";
  public static final String readableOnlyValue;
  public static final String writableOnlyValue;
  public static final String readWriteValue;
  public static final String noAccessValue;

  public static final int fieldCount = 3;

  // Fields

  private static final String strings[];

  static {
    // Each constant goes through prepareChars and then decryptString. The four permission values
    // must stay distinct, because parse tells them apart with equals in a fixed order.
    readWriteValue = decryptString(prepareChars(""));
    noAccessValue = decryptString(prepareChars(""));
    readableOnlyValue = decryptString(prepareChars(""));
    writableOnlyValue = decryptString(prepareChars(""));
    permissionsTag = decryptString(prepareChars(""));
    recordEnd = decryptString(prepareChars(""));
    strings = new String[] {
      decryptString(prepareChars("")),
      decryptString(prepareChars(""))
    };
  }

  // Constructors
  // ------------

  /**
   * Creates new file info formatter.
   */
  public FileInfoTextFormat() {  }

  // FileInfoFormat methods implementation
  // -------------------------------------

  /**
   * Formats file info.
   *
   * @param fi file info
   * @return string representing file info
   */
  public String format(FileInfo fi) {

    Assert.notNull(fi);

    StringBuffer result = new StringBuffer(emptyString);

    result.append(new TaggedValue(inodeTag, fi.getInode()));
    
    // Type '-' adds the regular-file tag and the length, and 'd' adds only the directory tag. Any
    // other type writes no type tag, so parse never calls setType for that record.
    if (fi.getType() == '-') {
      result.append(new TaggedValue(regularFileTag));
      result.append(new TaggedValue(lengthTag, fi.getLength()));
    }
    else if (fi.getType() == 'd') {
      result.append(new TaggedValue(directoryTag));
    }
    
    result.append(new TaggedValue(modificationTimeTag, fi.getModificationTime()));

    // The four branches cover every readable and writable pair. For example, readable true and
    // writable false gives readableOnlyValue.
    if (fi.canUpdatePermissions()) {
      if (fi.isReadable() && fi.isWritable()) {
        result.append(new TaggedValue(permissionsTag, readWriteValue));
      }
      else if (fi.isReadable()) {
        result.append(new TaggedValue(permissionsTag, readableOnlyValue));
      }
      else if (fi.isWritable()) {
        result.append(new TaggedValue(permissionsTag, writableOnlyValue));
      }
      else {
        result.append(new TaggedValue(permissionsTag, noAccessValue));
      }
    }
    
    // The name is written last, after a tab, so parse can take everything after the last tab as
    // the name.
    result.append(tabSeparator);
    result.append(fi.getName());
    result.append(recordEnd);

    return result.toString();
  }

  /**
   * Parses given string into file info.
   *
   * @param formattedFileInfo string
   * @return file info object restored from string
   */
  public FileInfo parse(String formattedFileInfo) {

    Assert.notNull(formattedFileInfo);

    // Each shape check reports strings[1] on failure. The record must end with recordEnd, hold a
    // tab after its first position, and be longer than strings[0] plus one.
    Assert.isTrue(formattedFileInfo.startsWith(emptyString), strings[1]);
    Assert.isTrue(formattedFileInfo.endsWith(recordEnd), strings[1]);
    Assert.greater(formattedFileInfo.indexOf(tabSeparator), 0L, strings[1]);
    Assert.greater(formattedFileInfo.length(), strings[0].length() + 1, strings[1]);

    // For example, in a 20-char record whose last tab is at index 12, with a recordEnd of length
    // 1, the name is indices 13 to 18 and the properties run up to index 11.
    int nameStart = formattedFileInfo.lastIndexOf(tabSeparator);
    String name = formattedFileInfo.substring(nameStart + 1, formattedFileInfo.length() - recordEnd.length());
    String fileProps = formattedFileInfo.substring(emptyString.length(), nameStart);

    FileInfo result = new FileInfo();
    result.setName(name);

    // Parse file props
    String tag;
    String value;
    TaggedValue tv;
    for (int index = 0; index < fileProps.length(); index++) {

      tv = TaggedValue.parse(fileProps, index);

      tag = tv.getPrefix();
      value = tv.getValue();

      // Tags are compared with ==, so a branch matches only when the prefix from TaggedValue.parse
      // is the same String instance as the constant. The first matching branch wins.
      if (tag == regularFileTag) {
        result.setType('-');
      }
      else if (tag == directoryTag) {
        result.setType('d');
      }
      else if (tag == lengthTag) {
        // Long.parseLong and Integer.parseInt throw NumberFormatException on a non-numeric value,
        // and parse does not catch it.
        result.setLength(Long.parseLong(value));
      }
      else if (tag == inodeTag) {
        result.setInode(Integer.parseInt(value));
      }
      else if (tag == modificationTimeTag) {
        result.setModificationTime(Long.parseLong(value));
      }
      else if (tag == permissionsTag) {
        // A permissions value that matches none of the four leaves readable and writable as they
        // were.
        if (value.equals(readWriteValue)) {
          result.setReadable(true);
          result.setWritable(true);
        }
        else if (value.equals(readableOnlyValue)) {
          result.setReadable(true);
          result.setWritable(false);
        }
        else if (value.equals(writableOnlyValue)) {
          result.setReadable(false);
          result.setWritable(true);
        }
        else if (value.equals(noAccessValue)) {
          result.setReadable(false);
          result.setWritable(false);
        }
      }

      // The indexOf search resets index from its current position, and the loop's increment moves
      // one past it. A result of -1 ends the walk.
      index = fileProps.indexOf(emptyString, index);
      if (index == -1) break;

    }

    return result;

  }

  // Private

  private static char[] prepareChars(String s) {
     char[] chars = s.toCharArray();
     // Only a one-char input is changed here, using the same constant as decryptString's fifth
     // key. Empty and longer inputs pass through unchanged.
     if (chars.length == 1) chars[0] ^= 0x3e;
     return chars;
  }

  // Removes the XOR mask from a string constant.
  private static String decryptString(char[] chars) {
     int len = chars.length;
     // result is the same array as chars, so the input is changed in place. The key is chosen by
     // index mod 5; for example, index 7 uses the third value.
     char[] result = chars;
     for (int i = 0; i < len; i++) {
        result[i] ^= (i % 5) == 0 ? 0x63 :
                     (i % 5) == 1 ? 0x4d :
                     (i % 5) == 2 ? 0x38 :
                     (i % 5) == 3 ? 0x22 :
                                    0x3e;
     }
     // Interning lets these constants match other equal interned strings by reference, which the
     // == tag checks in parse rely on.
     return (new String(result)).intern();
  }

}
