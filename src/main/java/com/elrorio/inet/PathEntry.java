/*
 * Response carrying a path and its ArchiveFile attributes under type id 0x0e. readFrom reads a
 * count into the request id, then reads the path string and the attributes with the given
 * encoding. writeTo appends the same two fields after what the base response writes. accept
 * returns whatever the visitor produces for this response.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.BaseResponse;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathEntry extends BaseResponse implements Versioned { 

  public static final int TYPE_ID = 0x0e; 
  
  private final String path; 

  private final ArchiveFile attrs; 

  private static final String[] strings = new String[]{
          decodeString(prepareChars("")),
          decodeString(prepareChars("")),
          decodeString(prepareChars(""))
  };

  /**
   * The request id comes first and is set after construction, because the constructor takes only
   * the path and attributes.
   */
  public static BaseResponse readFrom(InputStream in, String encoding) throws IOException { 
    long sequenceNumber = LongCodec.readCount(in); 
    BaseResponse response = new PathEntry(ByteArrayCodec.readString(in, encoding), ArchiveFile.read(in, encoding)); 
    response.setRequestId(sequenceNumber); 
    return response; 
  } 

  /**
   * Path and attributes are both required as non-null values; the type id is fixed.
   */
  public PathEntry(String path, ArchiveFile attrs) { 
    super(TYPE_ID); 
    Assert.notNull(path); 
    Assert.notNull(attrs); 
    this.path = path; 
    this.attrs = attrs; 
  } 

  public String getPath() { 
    return path; 
  } 

  public ArchiveFile getAttrs() { 
    return attrs; 
  } 

  /**
   * The path and attributes go after the base fields in the same order readFrom reads them.
   */
  @Override
  public void writeTo(OutputStream out, String encoding) throws IOException { 
    super.writeTo(out, encoding); 
    ByteArrayCodec.writeString(path, encoding, out); 
    attrs.write(out, encoding); 
  } 

  /**
   * Double dispatch: the visitor's overload for PathEntry supplies the response.
   */
  public BaseResponse accept(RequestVisitor visitor) throws IOException { 
    Assert.notNull(visitor); 
    return visitor.visit(this); 
  } 

  /**
   * Shows the path and the attributes' own toString after fixed labels.
   */
  @Override
  public String toString() { 
    StringBuffer res = new StringBuffer(); 
    res.append(strings[2]); 
    res.append(strings[1]).append(path); 
    res.append(strings[0]).append(attrs); 
    return res.toString(); 
  } 

    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 8;
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, n = cs.length; i < n; i++) {
            cs[i] ^= switch (i % 5) {
                case 0 -> 'B';
                case 1 -> 'l';
                case 2 -> '\f';
                case 3 -> '\003';
                default -> '\b';
            };
        }
        return new String(cs).intern();
    }
}
