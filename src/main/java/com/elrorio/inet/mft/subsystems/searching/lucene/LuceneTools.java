/*
 * Static helpers that close Lucene resources without letting failures escape: each close method
 * ignores null, catches any Exception and logs it as a WARNING, so callers can chain several
 * closes in a finally block. indexExists probes a directory by opening and closing a reader.
 * Closing a writer is always followed by forcing the directory's write lock off.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;

public class LuceneTools
{
  /**
   * Any failure to open a reader, whether no index exists or an I/O error occurs, reads as false.
   */
  public static boolean indexExists(Directory directory)
  {
    try
    {
      close(IndexReader.open(directory));
      return true;
    }
    catch (Exception e) {
    }
    return false;
  }

  public static void close(IndexWriter indexWriter, Directory directory)
  {
    if (indexWriter == null) {
      // A null writer returns before the unlock step, so a lock is only cleared when a writer was
      // actually opened.
      return;
    }
    try
    {
      indexWriter.close();
    } catch (Exception e) {
      logError(strings[1], e);
    }
    finally {
      // In finally so the lock is cleared even when close throws.
      unlock(directory);
    }
  }

  /**
   * Forcibly removes the write lock; this is only sound when no other writer, thread or process is
   * using the index at that moment.
   */
  public static void unlock(Directory directory)
  {
    try {
      if (IndexWriter.isLocked(directory))
        IndexWriter.unlock(directory);
    }
    catch (Exception e)
    {
      logError(strings[3], e);
    }
  }

  public static void close(Directory directory)
  {
    if (directory == null) {
      return;
    }
    try
    {
      directory.close();
    } catch (Exception e) {
      logError(strings[0], e);
    }
  }

  public static void close(IndexSearcher searcher)
  {
    if (searcher == null) {
      return;
    }
    try
    {
      searcher.close();
    } catch (Exception e) {
      logError(strings[4], e);
    }
  }

  public static void close(IndexReader indexReader)
  {
    if (indexReader == null) {
      return;
    }
    try
    {
      indexReader.close();
    } catch (Exception e) {
      logError(strings[2], e);
    }
  }

  private static void logError(String message, Throwable throwable) {
    // The logger is looked up by name on each call rather than held in a field.
    Logger.getLogger(strings[5]).log(Level.WARNING, message, throwable);
  }

  // Encoded string constants, decoded when the class is loaded.
  private static final String[] strings = { decodeString(xorToChars("")), decodeString(xorToChars("")), decodeString(xorToChars("")), decodeString(xorToChars("")), decodeString(xorToChars("")), decodeString(xorToChars("")) };

  /**
   * Private so the class is used only through its static methods.
   */
  private LuceneTools()
  {
  }

  // First step of decoding an encoded string constant.
  private static char[] xorToChars(String encoded)
  {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 0x46);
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
        key = 'r';
        break;
      case 1:
        key = '=';
        break;
      case 2:
        key = '/';
        break;
      case 3:
        key = '?';
        break;
      default:
        key = 'F';
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
