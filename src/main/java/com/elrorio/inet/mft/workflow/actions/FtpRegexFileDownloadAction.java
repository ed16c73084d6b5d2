/*
 * Downloads every remote file whose listing matches a regular expression into a local directory
 * over FTP, retrying the whole session up to retryLimit extra times. execute drives each attempt:
 * it connects, sets the local and remote directories and the transfer mode, then works through a
 * list built once by initFileList, calling downloadFile and checkIntegrity for each entry. The
 * entry list survives across attempts, so files already fetched are not fetched again after a
 * failure. Property metadata and message fragments are static and built once in the static
 * initializer by passing literals through scramble and unscramble.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.DirectoryEntry2;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FtpRegexFileDownloadAction extends AbstractFtpAction
{
  private static final String DESCRIPTION;
  private static final PropertyDescriptor[] DESCRIPTORS;
  private String regularExpression;
  private boolean performChecksum;
  /**
   * Number of extra attempts after the first. With retryLimit 2 the loop runs for i = 0, 1 and 2,
   * so at most three connections are made; a negative value means the loop body never runs.
   */
  private int retryLimit;
  private String localDirectory;
  private String remoteDirectory;
  private static final String[] strings;

  /**
   * Returns the shared static array itself, so every instance and caller sees the same descriptor
   * objects.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    return DESCRIPTORS;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public String getLocalDirectory()
  {
    return localDirectory;
  }

  public void setLocalDirectory(String localDirectory)
  {
    this.localDirectory = localDirectory;
  }

  public void setPerformChecksum(boolean performChecksum)
  {
    this.performChecksum = performChecksum;
  }

  public boolean getPerformChecksum()
  {
    return performChecksum;
  }

  public void setRegularExpression(String regularExpression)
  {
    this.regularExpression = regularExpression;
  }

  public String getRegularExpression()
  {
    return regularExpression;
  }

  public void setRemoteDirectory(String remoteDirectory)
  {
    this.remoteDirectory = remoteDirectory;
  }

  public String getRemoteDirectory()
  {
    return remoteDirectory;
  }

  public void setRetryLimit(int retryLimit)
  {
    this.retryLimit = retryLimit;
  }

  public int getRetryLimit()
  {
    return retryLimit;
  }

  @Override
  protected void execute() throws Exception
  {
    // The shared flag is read once here. A nonzero value stops the entry loop after one file, and
    // stops retrying after the first failed attempt.
    int skipFlag = AbstractRemoteAction.skipFlag;
    FtpClient client = createFtp();
    // Declared outside the retry loop so that a later attempt continues with whatever entries were
    // not yet removed.
    List entries = null;
    try {
      for (int i = 0; i <= retryLimit; i++) {
        try {
          client.connect();
          // Both directories are set again on every attempt because each attempt opens a fresh
          // connection.
          client.changeLocalDirectory(new File(localDirectory));
          client.changeDirectory(remoteDirectory);
          initTransferMode(client);
          entries = initFileList(client, entries);
          // Entries are taken from the end of the list and removed only after both the download
          // and the integrity check return. An entry whose transfer throws stays in the list for
          // the next attempt.
          while (!entries.isEmpty()) {
            DirectoryEntry2 entry = (DirectoryEntry2)entries.get(entries.size() - 1);
            // The local path is localDirectory followed directly by the entry name, with no
            // separator added. It supplies the resume offset and the values for the downloaded
            // event.
            File file = new File(localDirectory + "" + entry.getName());
            downloadFile(client, entry, file, i);
            checkIntegrity(client, entry, file);
            entries.remove(entries.size() - 1);
            if (skipFlag != 0) {
              break;
            }
          }
          // Reached when the list is empty or the flag cut the loop short. The message places the
          // regular expression between two fixed fragments.
          resultMessage = strings[0] + regularExpression + strings[1];
          return;
        } catch (Exception e) {
          // On the last attempt, when i equals retryLimit, the exception is rethrown to the
          // caller. Earlier attempts wait retryInterval seconds before reconnecting.
          if (i >= retryLimit) {
            throw e;
          }
          try {
            Thread.sleep(1000 * retryInterval);
          } catch (InterruptedException e1) {
          }
        } finally {
          // Runs after every attempt, including the successful return, so each retry starts from a
          // disconnected client.
          client.disconnect();
        }
        if (skipFlag != 0) {
          break;
        }
      }
    } finally {
      // Closes the underlying connection once, after all attempts, whether execute returns or
      // throws.
      IOTools.close(client.getConnection());
    }
  }

  /**
   * Lists the remote directory once, filtered by the regular expression, and drops any entry whose
   * name would resolve outside the local directory. When entries is already non-null it is
   * returned unchanged, so retries keep the remaining work.
   */
  private List initFileList(FtpClient client, List entries) throws FtpException {
    if (entries == null) {
      entries = Collections.list(client.list(regularExpression));
      for (Iterator it = entries.iterator(); it.hasNext(); ) {
        DirectoryEntry2 entry = (DirectoryEntry2)it.next();
        if (!isInsideLocalDirectory(entry.getName())) {
          it.remove();
        }
      }
    }
    return entries;
  }

  /**
   * Canonicalizes the local directory and the directory joined with name, then walks up the
   * target's parents looking for the base. For base /data and name a/b, the target /data/a/b has
   * parent /data/a and then /data, so the result is true; a name like ../x resolves beside /data
   * and gives false. A name that resolves to the base itself also gives false, because only
   * parents are compared. Any IOException from canonicalization also yields false.
   */
  private boolean isInsideLocalDirectory(String name) {
    if (name == null) {
      return false;
    }
    try {
      File base = new File(localDirectory).getCanonicalFile();
      File target = new File(base, name).getCanonicalFile();
      for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
        if (parent.equals(base)) {
          return true;
        }
      }
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * On the first attempt the file is downloaded whole. On retries it first asks the server to
   * resume from the current local file length, so a partial file from a failed attempt is
   * extended; if resuming throws, it falls back to a full download. Either way it then fires the
   * downloaded event with the local file's absolute path, name and current length.
   */
  private void downloadFile(FtpClient client, DirectoryEntry2 entry, File file, int retry) throws FtpException {
    transferBlock: {
      if (retry > 0) {
        // on a retry, try to resume from the local file's current length first
        try {
          client.resumeFile(entry.getName(), file.length());
          break transferBlock;
        } catch (Exception e) {
          client.download(entry.getName(), entry.getName());
          if (AbstractRemoteAction.skipFlag == 0) {
            break transferBlock;
          }
        }
      }
      client.download(entry.getName(), entry.getName());
    }
    fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
  }

  /**
   * Checks only when performChecksum is set and the server reports the feature named by
   * strings[2]. Otherwise the download is accepted without a check, and a missing feature raises
   * no exception.
   */
  private void checkIntegrity(FtpClient client, DirectoryEntry2 entry, File file) throws FtpException {
    if (performChecksum) {
      if (client.hasFeature(strings[2]))
        client.transfer(file, entry.getName());
    }
  }

  /**
   * Turns the literal into a char array. The character is XOR-ed only when the literal is exactly
   * one character long; longer literals pass through unchanged to unscramble.
   */
  private static char[] scramble(String str)
  {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 55;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String unscramble(char[] input) {
    // Each character is XOR-ed with one of five key values chosen by its position modulo 5, so
    // positions 0, 5 and 10 share the first key. The array is changed in place and the result is
    // interned.
    for (int i = 0; i < input.length; i++) {
      switch (i % 5) {
      case 0:
        input[i] = (char)(input[i] ^ 0x2A);
        break;
      case 1:
        input[i] = (char)(input[i] ^ 0x4E);
        break;
      case 2:
        input[i] = (char)(input[i] ^ 0x1C);
        break;
      case 3:
        input[i] = (char)(input[i] ^ 0x5);
        break;
      default:
        input[i] = (char)(input[i] ^ 0x37);
      }

    }

    return new String(input).intern();
  }

  static
  {
    // Class initialization builds the description and the three message fragments used by execute
    // and checkIntegrity. It also builds the descriptor array, which includes integer, password,
    // boolean, directory, choice and file fields and ends with the inherited
    // LOG_ACTION_DESCRIPTOR.
    DESCRIPTION = unscramble(scramble(""));
    strings = new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };

    DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(true)), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true), new PropertyDescriptor(unscramble(scramble("")), true, new DirectoryField()), new PropertyDescriptor(unscramble(scramble("")), false, new ChoiceField(new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) })), new PropertyDescriptor(unscramble(scramble("")), true, new BooleanField(false)), new PropertyDescriptor(unscramble(scramble("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(unscramble(scramble("")), true, new IntegerField(60)), new PropertyDescriptor(unscramble(scramble("")), false, new FileField()), LOG_ACTION_DESCRIPTOR };
  }
}
