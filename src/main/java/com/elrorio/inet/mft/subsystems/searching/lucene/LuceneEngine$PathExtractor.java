/*
 * Maps a matched Lucene document to the value of its stored path field so that search results can
 * be turned into plain path strings. A document lacking that field yields null, since Document.get
 * returns null for absent fields.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.functor.UnaryFunction;

import org.apache.lucene.document.Document;

public class LuceneEngine$PathExtractor extends UnaryFunction<Document, String>
{
  /**
   * Decoded once at class load; it must name the same field LuceneEngine stores paths under,
   * otherwise every extracted value is null.
   */
  private static final String pathField = decodeString(xorToChars(""));

  @Override
  public String evaluate(Document target)
  {
    return target.get(pathField);
  }

  // First step of decoding an encoded string constant.
  private static char[] xorToChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x14);
    }
    return chars;
  }

  // Second step: XOR each character with a repeating five-character key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++)
    {
      char key;
      switch (i % 5) {
      case 0:
        key = '\003';
        break;
      case 1:
        key = '\033';
        break;
      case 2:
        key = '\023';
        break;
      case 3:
        key = '<';
        break;
      default:
        key = '\024';
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning lets equal decoded constants share one String instance across the class.
    return new String(chars).intern();
  }
}
