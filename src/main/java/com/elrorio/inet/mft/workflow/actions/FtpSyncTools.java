/*
 * Maps fixed option names for synchronization mode, transfer mode and connection type onto the
 * integer codes that TransferClient and ConnectionSettings take, and wires a debug stream into a
 * client. Each mapping method compares the given name with the public constants and calls the
 * matching setter. A name that matches none, including null, leaves the target unchanged. The
 * constants are computed at class initialization through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.TransferClient;

import java.io.PrintStream;

public class FtpSyncTools
{
  public static final String SYNC_TIMESTAMP;
  public static final String SYNC_FILESIZE;
  public static final String SYNC_CHECKSUM;

  public static final String AUTO;
  public static final String ASCII;
  public static final String BINARY;

  public static final String FTP_REGULAR;
  public static final String SFTP_SSH;
  public static final String FTP_SSL;
  /**
   * Static initializers run in textual order, so this constant is set before the static block
   * below assigns the rest.
   */
  public static final String FTP_IMPLICIT = xorDecode(toXorChars(""));

  static
  {
    SFTP_SSH = xorDecode(toXorChars(""));
    AUTO = xorDecode(toXorChars(""));
    SYNC_FILESIZE = xorDecode(toXorChars(""));
    FTP_REGULAR = xorDecode(toXorChars(""));
    FTP_SSL = xorDecode(toXorChars(""));
    ASCII = xorDecode(toXorChars(""));
    SYNC_CHECKSUM = xorDecode(toXorChars(""));
    BINARY = xorDecode(toXorChars(""));
    SYNC_TIMESTAMP = xorDecode(toXorChars(""));
  }

  /**
   * Maps SYNC_FILESIZE to mode 1, SYNC_TIMESTAMP to 0 and SYNC_CHECKSUM to 2. Calling equals on
   * the constant keeps a null mode from throwing.
   */
  public static void setSynchronizationMode(TransferClient client, String mode)
  {
    // When the shared flag is nonzero, a match does not return, so the later comparisons still
    // run.
    int skipFlag = AbstractRemoteAction.skipFlag;
    if (SYNC_FILESIZE.equals(mode)) {
      client.setMode(1);
      if (skipFlag == 0) {
        return;
      }
    }
    if (SYNC_TIMESTAMP.equals(mode)) {
      client.setMode(0);
      if (skipFlag == 0) {
        return;
      }
    }
    if (SYNC_CHECKSUM.equals(mode))
      client.setMode(2);
  }

  /**
   * Maps ASCII to buffer size 1, AUTO to 0 and BINARY to 2 through setBufferSize; null or unknown
   * names change nothing.
   */
  public static void setTransferMode(TransferClient client, String transferMode) {
    int skipFlag = AbstractRemoteAction.skipFlag;
    if (ASCII.equals(transferMode)) {
      client.setBufferSize(1);
      if (skipFlag == 0) {
        return;
      }
    }
    if (AUTO.equals(transferMode)) {
      client.setBufferSize(0);
      if (skipFlag == 0) {
        return;
      }
    }
    if (BINARY.equals(transferMode))
      client.setBufferSize(2);
  }

  /**
   * Maps FTP_REGULAR to type 0, FTP_IMPLICIT to 1, FTP_SSL to 2 and SFTP_SSH to 3, checked in that
   * source order: regular, SSH, SSL, implicit.
   */
  public static void setConnectionType(ConnectionSettings settings, String connectionType)
  {
    int skipFlag = AbstractRemoteAction.skipFlag;
    if (FTP_REGULAR.equals(connectionType)) {
      settings.setType(0);
      if (skipFlag == 0) {
        return;
      }
    }
    if (SFTP_SSH.equals(connectionType)) {
      settings.setType(3);
      if (skipFlag == 0) {
        return;
      }
    }
    if (FTP_SSL.equals(connectionType)) {
      settings.setType(2);
      if (skipFlag == 0) {
        return;
      }
    }
    if (FTP_IMPLICIT.equals(connectionType))
      settings.setType(1);
  }

  /**
   * A non-null stream turns debugging on and becomes the log. With null only the log is cleared,
   * and the debug setting is left as it was.
   */
  public static void setDebugStream(TransferClient client, PrintStream stream)
  {
    if (stream != null) {
      client.setDebug(true);
      client.setLog(stream);
    } else {
      client.setLog(null); // the actions close the client's log when done: not System.out
    }
  }

  /**
   * Private, so the class is used only through its static members.
   */
  private FtpSyncTools()
  {
  }

  /**
   * Converts the literal to a char array, XOR-ing its character only for one-character literals.
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'e';
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String xorDecode(char[] chars)
  {
    // XORs each character in place with one of five values cycled by position modulo 5 and returns
    // the interned string, so equal constants share one instance.
    for (int i = 0; i < chars.length; i++)
      switch (i % 5)
      {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x11);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ '[');
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 7);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 2);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 'e');
      }

    return new String(chars).intern();
  }
}
