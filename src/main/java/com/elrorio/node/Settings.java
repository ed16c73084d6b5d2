/*
 * Runs a parsed script by acting as a visitor over its nodes, and acts as the listener that
 * reports file and transfer events. Each node visit reads strings from the node and passes most of
 * them through resolve, which strips quotes, expands references and unescapes. The visit then does
 * one of three things: it changes a setting field, it acts on local files through fileCopier or
 * java.io.File, or it forwards the call to whichever client object is held in client. createClient
 * builds one of three client types from the current fields, choosing by the prefix of mode, and
 * the connect node (BareNode) calls it. Settings therefore have to be applied before that node,
 * and remote operations only act after it. Settings applied by name are also stored in
 * settingValues, which expand reads to substitute references, and event callbacks print one line
 * each to log while logging is enabled.
 */
package com.elrorio.node;

import com.elrorio.CopyEvent;
import com.elrorio.FileCopier;
import com.elrorio.FileCopierListener;
import com.elrorio.MessageEvent;
import com.elrorio.MoveEvent;
import com.elrorio.inet.ftp2.ConnectingEvent;
import com.elrorio.inet.ftp2.ConnectionCheckEvent;
import com.elrorio.inet.ftp2.DeleteEvent;
import com.elrorio.inet.ftp2.DirectoryChangedEvent;
import com.elrorio.inet.ftp2.DisconnectingEvent;
import com.elrorio.inet.ftp2.DownloadCompleteEvent;
import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftp2.ListEvent;
import com.elrorio.inet.ftp2.MakeDirectoryEvent;
import com.elrorio.inet.ftp2.RemoveDirectoryEvent;
import com.elrorio.inet.ftp2.RenameEvent;
import com.elrorio.inet.ftp2.ReplyEvent;
import com.elrorio.inet.ftp2.SendCommandEvent;
import com.elrorio.inet.ftp2.TransferProgressEvent;
import com.elrorio.inet.ftp2.UploadCompleteEvent;
import com.elrorio.inet.ftp.ConnectionSettings;
import com.elrorio.inet.operation.Command;
import com.elrorio.inet.operation.Credentials2;
import com.elrorio.inet.operation.Download;
import com.elrorio.inet.operation.EnumerationOperation;
import com.elrorio.inet.operation.Header;
import com.elrorio.inet.operation.Message;
import com.elrorio.inet.operation.Reply;
import com.elrorio.inet.operation.SwappedHeader;
import com.elrorio.inet.operation.Transfer;
import com.elrorio.inet.operation.Triple;
import com.elrorio.inet.operation.Upload;
import com.elrorio.inet.message.FileTransferClient;
import com.elrorio.inet.ssh.SshParameters;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

public class Settings implements Visitor, FileCopierListener, EventVisitor , com.elrorio.inet.operation.Visitor {

  /**
   * Holds an FtpClient, a FileTransferClient, a ConnectionSettings or null. Every remote visit
   * branches with instanceof, so while client is null most remote visits do nothing. The upload
   * visits are the exception: they throw ParseException2 when no client type matches.
   */
  private Object client;

  private String host;

  private String user;

  private String password;

  private String keyPath;

  /**
   * A value of -1 means no port was configured. The create methods call setPort only when the
   * value differs from -1, so otherwise the client keeps its own default port.
   */
  private int port = -1;

  /**
   * Stored in seconds and multiplied by 1000 when handed to a client or to SshParameters, so the
   * default 60 becomes 60000.
   */
  private int timeoutSeconds = 60;

  /**
   * Defaults to standard output. setLogFile replaces it with a file stream, and closeLog closes it
   * only when it is no longer System.out.
   */
  private PrintStream log = System.out;

  private boolean logEnabled = true;

  private boolean secure = false;

  /**
   * createClient tests the prefix of mode to pick the client type. createConnectionSettings
   * compares the whole value to pick a security type.
   */
  private String mode = encodedStrings[17];

  private boolean enabled = true;

  /**
   * Overwritten by each ValueNode2 visit with the resolved transfer-mode name, whether or not a
   * client exists.
   */
  private String command = encodedStrings[16];

  /**
   * While this is null, local names are used as given, so java.io.File resolves relative ones
   * against the process working directory. When it is set, the local-file visits try it first and
   * fall back to the bare name.
   */
  private File localDirectory = null;

  private String logFile;

  /**
   * Maps setting names to their text values. apply, applyBoolean and setInt write to it, and get
   * and expand read from it. Hashtable rejects a null key or value with NullPointerException, and
   * the visits rethrow that as ParseException2.
   */
  private Hashtable settingValues = new Hashtable();

  private FileCopier fileCopier = new FileCopier();

  {
    // Registers this object so that copy and move events from fileCopier reach the CopyEvent and
    // MoveEvent handlers below and get printed.
    fileCopier.addListener(this);
  }

  /**
   * Any value stored here becomes available to later expand calls that reference the same name.
   */
  public void set(String name, String str) {
    settingValues.put(name, str);
  }

  public String get(String name) {
    return (String) settingValues.get(name);
  }

  /**
   * Quotes are stripped before expansion, so text inside quotes can still hold references.
   * Unescaping happens last, inside expand. A null value passes through both steps and comes back
   * as null.
   */
  private String resolve(String value) {
    return expand(stripQuotes(value));
  }

  /**
   * Returns null for null input. Text that passes the enclosing-character test loses its first and
   * last characters when it is longer than two characters, and becomes an empty string otherwise.
   * Any other text is returned unchanged.
   */
  public static String stripQuotes(String str) {
    String retVal = null;

    if (str != null) {
      if (((str.startsWith("")) && (str.endsWith(""))) ||
              ((str.startsWith("")) && (str.endsWith("")))) {
        if (str.length() > 2) {
          retVal = str.substring(1, str.length() - 1);
        } else {
          retVal = "";
        }
      } else {
        retVal = str;
      }
    }
    return retVal;
  }

  /**
   * Copies the current fields into a new FtpClient and makes it the current client. Later changes
   * to host, user, password, port or timeout do not reach it; only setLogEnabled, setLog and the
   * directory visits push values into an existing client.
   */
  public void createFtpClient() {
    FtpClient ftpClient = new FtpClient();
    ftpClient.addListener(this);
    ftpClient.setHost(host);
    ftpClient.setUser(user);
    ftpClient.setPassword(password);
    if (port != -1) {
      ftpClient.setPort(port);
    }
    ftpClient.setTimeout(timeoutSeconds * 1000);
    ftpClient.setDebugLogging(logEnabled);
    ftpClient.setLogStream(log);
    if (localDirectory != null) {
      ftpClient.setLocalDirectory(localDirectory);
    }
    ftpClient.setEnabled(enabled);

    client = ftpClient;
  }

  public void createConnectionSettings() {
    ConnectionSettings settings = new ConnectionSettings();
    // Exact matches on mode choose one of three security types. A mode that only shares the prefix
    // createClient tests leaves the ConnectionSettings default in place.
    if (mode.equals(encodedStrings[41]) || mode.equals(encodedStrings[75])) {
      settings.setSecurityType(ConnectionSettings.SECURITY_DEFAULT);
    } else if (mode.equals(encodedStrings[76])) {
      settings.setSecurityType(ConnectionSettings.SECURITY_EXPLICIT);
    } else if (mode.equals(encodedStrings[74])) {
      settings.setSecurityType(ConnectionSettings.SECURITY_IMPLICIT);
    }
    // After the security type is chosen, it receives the same connection fields as the plain
    // client, registers this object for events, and replaces client.
    settings.addListener(this);
    settings.setHost(host);
    settings.setUser(user);
    settings.setPassword(password);
    if (port != -1) {
      settings.setPort(port);
    }
    settings.setTimeout(timeoutSeconds * 1000);
    settings.setDebugLogging(logEnabled);
    settings.setLogStream(log);
    if (localDirectory != null) {
      settings.setLocalDirectory(localDirectory);
    }
    settings.setEnabled(enabled);

    client = settings;
  }

  /**
   * The SSH parameters are built from host, user and password. The key file is added only when
   * keyPath was accepted by setKeyPath. Unlike the other two create methods, enabled is not passed
   * on here.
   */
  public void createFileTransferClient() {
    SshParameters authInfo = new SshParameters(host, user, password);
    if (keyPath != null) {
      authInfo.setKeyFile(new File(keyPath));
    }
    if (port != -1) {
      authInfo.setPort(port);
    }
    authInfo.setTimeout(timeoutSeconds * 1000);

    FileTransferClient fileTransferClient = new FileTransferClient(authInfo);
    fileTransferClient.addListener(this);
    fileTransferClient.setDebugLogging(logEnabled);
    fileTransferClient.setLogStream(log);
    if (localDirectory != null) {
      fileTransferClient.setLocalDirectory(localDirectory);
    }

    client = fileTransferClient;
  }

  /**
   * The checks run in order and the first prefix that matches wins; any other mode falls through
   * to a plain FtpClient. client is cleared first, so a constructor failure leaves no stale client
   * behind.
   */
  public void createClient() {
    client = null;
    if (mode.startsWith(encodedStrings[43])) {
      createFileTransferClient();
    } else if (mode.startsWith(encodedStrings[41])) {
      createConnectionSettings();
    } else {
      createFtpClient();
    }
  }


  public Object visit(Node token, Object data) {
    return null;
  }

  public Object visit(EmptyNode2 empty, Object data) {
    return null;
  }

  public Object visit(EmptyNode3 empty2, Object data) {
    return null;
  }

  public Object visit(LabelNode2 labelNode2, Object data) throws ParseException2 {
    // The OS name is read and lowercased before the prefix test. On matching systems, a fixed
    // prefix from the table is put in front of the command unless the command already starts with
    // another table entry. The command text is resolved from the node first.
    String osName = System.getProperty(encodedStrings[69]).toLowerCase();
    String command = resolve(labelNode2.getValue());
    if (osName.startsWith(encodedStrings[72])) {
      if (!command.startsWith(encodedStrings[68])) {
        command = encodedStrings[71] + command;
      }
    }

    Runtime runtime = Runtime.getRuntime();
    int exitValue = -1;
    try {
      Process process = runtime.exec(command);
      // Output is read only after the process ends. All of standard output is printed before any
      // of standard error, and print drops both when logging is disabled.
      process.waitFor();

      BufferedReader stdin = new BufferedReader(new InputStreamReader(process.getInputStream()));
      BufferedReader stdErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
      String line;

      for (line = stdin.readLine(); line != null; line = stdin.readLine()) {
        print(line);
      }
      line = stdErr.readLine();
      while (line != null) {
        print(line);
        line = stdErr.readLine();
      }

      exitValue = process.exitValue();
    } catch (Exception e) {
      // The message quotes the node's raw value rather than the resolved command, so references in
      // it show up unexpanded.
      throw new ParseException2(encodedStrings[73] + labelNode2.getValue() + encodedStrings[70] +
              e.getMessage(), e);
    }

    return null;
  }

  public Object visit(KeyValueNode kvn, Object data) throws ParseException2 {
    // The node's name is the source path and its value is the target path. Both are resolved and
    // used as given, without the localDirectory lookup that the upload and delete visits use.
    File source = new File(resolve(kvn.getName()));
    File target = new File(resolve(kvn.getValue()));

    try {
      fileCopier.copy(source, target);
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[51] + source + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(TokenNode tokenNode, Object data) throws ParseException2 {
    // The secret is the source and the token is the target of a local move done through
    // fileCopier, which reports a MoveEvent to this listener.
    File source = new File(resolve(tokenNode.getSecret()));
    File target = new File(resolve(tokenNode.getToken()));
    try {
      fileCopier.move(source, target);
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[22] + source + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(AddressNode addressNode, Object data) throws ParseException2 {
    String address = resolve(addressNode.getAddress());
    try {
      // Only FtpClient and ConnectionSettings take an address. For a FileTransferClient a table
      // message is printed and nothing changes. With no client, the address is dropped.
      if (client instanceof FtpClient) {
        ((FtpClient) client).setAddress(address);
      }
      if (client instanceof FileTransferClient) {
        print(encodedStrings[32]);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).setAddress(address);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[33] + address + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(TagNode tag, Object data) throws ParseException2 {
    try {
      // Goes through print, so the text appears only while logging is enabled, and on whatever
      // stream log currently points to.
      print(resolve(tag.getValue()));
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  public Object visit(FlaggedNode flaggedNode, Object data) throws ParseException2 {
    try {
      // The flag name is not resolved. Names that applyBoolean does not recognise are still stored
      // as true or false text.
      applyBoolean(flaggedNode.getName(), flaggedNode.isEnabled());
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  public Object visit(CountedNode countedNode, Object data) throws ParseException2 {
    try {
      // The label is the setting name and the count is its value. Unknown labels are only stored.
      setInt(countedNode.getLabel(), countedNode.getCount());
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }


  public Object visit(AttributeNode unknownAttributeNode, Object data) throws ParseException2 {
    try {
      String name = unknownAttributeNode.getName();
      // The prompt goes straight to System.out rather than log, so it shows even when logging is
      // off or redirected. One line is then read from standard input and applied under the node's
      // name.
      String prompt = resolve(unknownAttributeNode.getValue());
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      System.out.print(prompt);
      apply(name, in.readLine());
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  public Object visit(ElementNode unknownElementNode, Object data) throws ParseException2 {
    try {
      String name = unknownElementNode.getName();
      String prompt = resolve(unknownElementNode.getValue());
      new PasswordField();
      // The masked input from PasswordField is turned into a String with String.valueOf and
      // applied under the element's name.
      apply(name, String.valueOf(PasswordField.getPassword(System.in, prompt)));
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  public Object visit(HostPathNode node2, Object data) throws ParseException2 {
    try {
      // The host getter supplies the setting name and is not resolved; only the path is resolved
      // and used as the value.
      apply(node2.getHost(), resolve(node2.getPath()));
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Dispatches on the setting name. Each recognised name calls its setter. Every path ends by
   * storing the raw value, unless a setter throws first, in which case nothing is stored.
   */
  private void apply(String name, String value) throws ParseException2 {
    if (name.equals(encodedStrings[40])) {
      setHost(value);
    } else if (name.equals(encodedStrings[36])) {
      setUser(value);
    } else if (name.equals(encodedStrings[45])) {
      setPassword(value);
    } else if (name.equals(encodedStrings[42])) {
      setLogFile(value);
    } else if (name.equals(encodedStrings[39])) {
      setKeyPath(value);
    } else if (name.equals(encodedStrings[44])) {
      setLineEnding(value);
    } else if (name.equals(encodedStrings[37])) {
      setMode(value);
      // The prefixes tested here are the same two that createClient maps to ConnectionSettings and
      // FileTransferClient. Mode is set before setSecure, so when setSecure rejects the OS, mode
      // has already changed.
      if (value.startsWith(encodedStrings[41]) || value.startsWith(encodedStrings[43])) {
        setSecure(true);
      } else {
        setSecure(false);
      }
    } else {
      // For an unrecognised name the value is offered first as an integer and then as a boolean
      // word. For example, a value of 3 goes through setInt, fails the boolean test, and is then
      // stored again by set. Parse failures are ignored.
      try {
        setInt(name, Integer.parseInt(value));
      } catch (Exception e) {
      }
      if (value.equals(encodedStrings[38]) || value.equals(encodedStrings[35])) {
        applyBoolean(name, Boolean.valueOf(value).booleanValue());
      }
    }
    set(name, value);
  }

  private void applyBoolean(String name, boolean flagValue) throws ParseException2 {
    // Sets secure and always switches mode to the entry that createClient maps to
    // FileTransferClient, even when the flag is false.
    if (name.equals(encodedStrings[47])) {
      setSecure(flagValue);
      setMode(encodedStrings[43]);
    } else if (name.equals(encodedStrings[49])) {
      setLogEnabled(flagValue);
    } else if (name.equals(encodedStrings[48])) {
      setEnabled(flagValue);
    }
    set(name, new Boolean(flagValue).toString());
  }

  public void setInt(String name, int value) {
    // One table entry sets the port and another sets the timeout in seconds. Any other name is
    // only stored, as decimal text.
    if (name.equals(encodedStrings[85])) {
      setPort(value);
      set(name, Integer.toString(value));
    } else if (name.equals(encodedStrings[86])) {
      setTimeout(value);
    }
    set(name, Integer.toString(value));
  }


  public Object visit(KeyValueNode2 keyValueNode, Object data) throws ParseException2 {
    // The key is used as given and only the value is resolved. A boolean word is checked first,
    // then an integer, and anything else goes to apply. So a value of 8 reaches setInt without
    // going through apply's name checks.
    String key = keyValueNode.getKey();
    String value = resolve(keyValueNode.getValue());
    try {
      if (isBooleanText(value)) {
        applyBoolean(key, Boolean.valueOf(value).booleanValue());
      } else if (isInteger(value)) {
        setInt(key, Integer.parseInt(value));
      } else {
        apply(key, value);
      }
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Returns true only if Integer.parseInt accepts the text: an optional sign followed by digits
   * within int range. Null, empty or overflowing text returns false.
   */
  private boolean isInteger(String integerText) {
    boolean retrnVal = true;
    try {
      Integer.parseInt(integerText);
    } catch (Exception e) {
      retrnVal = false;
    }
    return retrnVal;
  }

  /**
   * Null is never treated as boolean text. Only exact matches with the two table entries count.
   */
  private boolean isBooleanText(String value) {
    if (value != null) {
      if (value.equals(encodedStrings[38]) || value.equals(encodedStrings[35])) {
        return true;
      }
    }
    return false;
  }

  public Object visit(TextNode2 textNode2, Object data) throws ParseException2 {
    // The resolved directory goes to the matching client's changeDirectory. With no client,
    // nothing happens.
    String directory = resolve(textNode2.getText());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).changeDirectory(directory);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).changeDirectory(directory);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).changeDirectory(directory);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[21] + directory + encodedStrings[3] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(CodeNode codeNode, Object data) throws ParseException2 {
    String path = resolve(codeNode.getCode());
    // The field is set before any client is checked, so a client created later receives the
    // directory through its create method. The path is not checked for existence.
    localDirectory = new File(path);
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).setLocalDirectory(localDirectory);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).setLocalDirectory(localDirectory);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).setLocalDirectory(localDirectory);
      }
    } catch (Exception e) {
      throw new ParseException2(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Each connect node builds a fresh client from the current fields before connecting, so settings
   * given after the previous connect take effect here. The client that was held before is replaced
   * without being disconnected.
   */
  public Object visit(BareNode auth, Object data) throws ParseException2 {

    createClient();
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).connect();
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).connect();
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).connect();
      }

    } catch (Exception e) {
      // The stack trace is printed to standard error before the failure is wrapped with a table
      // prefix.
      e.printStackTrace();
      throw new ParseException2(encodedStrings[84] + e.getMessage(), e);
    }

    return null;
  }

  /**
   * Disconnects the current client but leaves it in client, so later remote visits still reach it.
   */
  public Object visit(EmptyNode quit, Object data) throws ParseException2 {
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).disconnect();
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).disconnect();
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).disconnect();
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[50] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(DescriptionNode removeNode, Object data) throws ParseException2 {
    // The path is resolved and removed on the remote side through removeFile.
    String fileOrDirectory = resolve(removeNode.getDescription());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).removeFile(fileOrDirectory);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).removeFile(fileOrDirectory);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).removeFile(fileOrDirectory);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[11] + fileOrDirectory + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(OwnedNode removeAllNode, Object data) throws ParseException2 {
    // Calls removeEntry with true on whichever client is present.
    String path = resolve(removeAllNode.getOwner());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).removeEntry(path, true);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).removeEntry(path, true);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).removeEntry(path, true);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[27] + path + encodedStrings[3] + e.getMessage(), e);
    }
    return null;
  }

  /**
   * Deletes local files in this order of preference: the name under localDirectory, then the bare
   * name, then a deleteMatching call on localDirectory with the same value. Without a
   * localDirectory, the bare name is tried first and then deleteMatching with a null directory.
   */
  public Object visit(ValueNode fileUploadNode, Object data) throws ParseException2 {
    File source = null;
    String value = resolve(fileUploadNode.getValue());
    try {
      if (localDirectory != null) {
        source = new File(localDirectory, value);
        if (source.exists()) {
          fileCopier.delete(source);
        } else {
          source = new File(value);
          if (source.exists()) {
            fileCopier.delete(source);
          } else {
            fileCopier.deleteMatching(localDirectory, value);
          }
        }

      } else {
        source = new File(value);
        if (source.exists()) {
          fileCopier.delete(source);
        } else {
          fileCopier.deleteMatching(null, value);
        }
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[78] + source.getAbsolutePath() + encodedStrings[3] + e.getMessage(), e);
    }
    return null;
  }

  /**
   * Like the ValueNode visit but with no deleteMatching fallback: the bare name is deleted even if
   * it does not exist. Only IOException is wrapped here; other exceptions leave the method
   * unchanged.
   */
  public Object visit(NameNode namedNode, Object data) throws ParseException2 {
    File source = null;
    String value = resolve(namedNode.getValue());
    try {
      if (localDirectory != null) {
        source = new File(localDirectory, value);
        if (source.exists()) {
          fileCopier.delete(source);
        } else {
          source = new File(value);
          fileCopier.delete(source);
        }
      } else {
        source = new File(value);
        fileCopier.delete(source);
      }
    } catch (IOException e) {
      throw new ParseException2(encodedStrings[88] + source + encodedStrings[3] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(TextNode textNode, Object data) throws ParseException2 {
    // FtpClient and ConnectionSettings record a remote path, while a FileTransferClient changes
    // directory immediately.
    String path = resolve(textNode.getValue());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).setRemotePath(path);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).changeDirectory(path);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).setRemotePath(path);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[2] + path + encodedStrings[3] + e.getMessage(),
              e);
    }

    return null;
  }

  public Object visit(NameNode2 nameNode2, Object data) throws ParseException2 {
    // FileTransferClient names the call createDirectory; the other two use makeDirectory.
    String directoryPath = resolve(nameNode2.getValue());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).makeDirectory(directoryPath);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).createDirectory(directoryPath);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).makeDirectory(directoryPath);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[34] + directoryPath + encodedStrings[3] + e.getMessage(),
              e);
    }

    return null;
  }

  public Object visit(TitleNode file2, Object data) throws ParseException2 {
    // FileTransferClient has no home-directory setter here, so it changes directory instead.
    String home = resolve(file2.getValue());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).setHomeDirectory(home);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).changeDirectory(home);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).setHomeDirectory(home);
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[82] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(LabelledNode named, Object data) throws ParseException2 {
    // The label is the local name and the value is an optional remote name. Each client branch
    // finds the local file the same way: the name under localDirectory if that file exists,
    // otherwise the name as given.
    String value = resolve(named.getLabel());
    String newFileOrDirectory = resolve(named.getValue());
    File file = null;

    try {
      if (client instanceof FtpClient) {
        FtpClient ftpClient = (FtpClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }
        // A blank or null remote name uploads under the local name. Otherwise the entry is
        // uploaded under the given name. Both calls pass true.
        if (newFileOrDirectory == null || newFileOrDirectory.trim().length() == 0) {
          ftpClient.uploadEntry(file, true);
        } else {
          ftpClient.uploadEntryAs(file, newFileOrDirectory, true);
        }
      } else if (client instanceof FileTransferClient) {
        FileTransferClient fileTransferClient = (FileTransferClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }
        if (newFileOrDirectory == null || newFileOrDirectory.trim().length() == 0) {
          fileTransferClient.uploadEntry(file, true);
        } else {
          fileTransferClient.uploadEntryAs(file, newFileOrDirectory, true);
        }
      } else if (client instanceof ConnectionSettings) {
        ConnectionSettings settings = (ConnectionSettings) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }

        if (newFileOrDirectory == null || newFileOrDirectory.trim().length() == 0) {
          settings.uploadEntry(file, true);
        } else {
          settings.uploadEntryAs(file, newFileOrDirectory, true);
        }
      } else {
        // This exception is raised inside the try, so the catch below wraps it again with the
        // upload prefix and the label.
        throw new ParseException2(encodedStrings[53]);
      }

    } catch (Exception e) {
      throw new ParseException2(encodedStrings[52] + value + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(CredentialNode fileTypeNode, Object data) throws ParseException2 {

    // The user field carries the local file name and the password field carries the optional
    // remote name. Both are resolved before any lookup.
    String dataType = resolve(fileTypeNode.getUser());
    String value = resolve(fileTypeNode.getPassword());
    File file = null;
    try {
      if (client instanceof FtpClient) {
        FtpClient ftpClient = (FtpClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, dataType);
          if (!file.exists()) {
            file = new File(dataType);
          }
        } else {
          file = new File(dataType);
        }

        // Whitespace-only remote names count as blank, for example a value of two spaces. Unlike
        // the LabelledNode visit, no true flag is passed.
        if (value == null || value.trim().length() == 0) {
          ftpClient.upload(file);
        } else {
          ftpClient.uploadAs(file, value);
        }
      } else if (client instanceof FileTransferClient) {
        FileTransferClient fileTransferClient = (FileTransferClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, dataType);
          if (!file.exists()) {
            file = new File(dataType);
          }
        } else {
          file = new File(dataType);
        }

        if (value == null || value.trim().length() == 0) {
          fileTransferClient.uploadEntry(file);
        } else {
          fileTransferClient.uploadEntryAs(file, value);
        }
      } else if (client instanceof ConnectionSettings) {
        ConnectionSettings settings = (ConnectionSettings) client;
        if (localDirectory != null) {
          file = new File(localDirectory, dataType);
          if (!file.exists()) {
            file = new File(dataType);
          }
        } else {
          file = new File(dataType);
        }
        if (value == null || value.trim().length() == 0) {
          settings.upload(file);
        } else {
          settings.uploadAs(file, value);
        }
      } else {
        throw new ParseException2(encodedStrings[90]);
      }

    } catch (Exception e) {
      throw new ParseException2(encodedStrings[89] + file.getAbsolutePath() + encodedStrings[3] + e.getMessage(),
              e);
    }
    return null;
  }

  public Object visit(CommentNode2 fileTrasferNode2, Object data) throws ParseException2 {
    // Finds the single local file in the same order as the other upload visits. FtpClient then
    // uses upload, while the other two clients use uploadEntry2.
    String value = resolve(fileTrasferNode2.getComment());
    File file = null;
    try {
      if (client instanceof FtpClient) {
        FtpClient ftpClient = (FtpClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }
        ftpClient.upload(file);
      } else if (client instanceof FileTransferClient) {
        FileTransferClient fileTransferClient = (FileTransferClient) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }
        fileTransferClient.uploadEntry2(file);
      } else if (client instanceof ConnectionSettings) {
        ConnectionSettings settings = (ConnectionSettings) client;
        if (localDirectory != null) {
          file = new File(localDirectory, value);
          if (!file.exists()) {
            file = new File(value);
          }
        } else {
          file = new File(value);
        }
        settings.uploadEntry2(file);
      } else {
        throw new ParseException2(encodedStrings[31]);
      }


    } catch (Exception e) {
      throw new ParseException2(encodedStrings[30] + file.getAbsolutePath() + encodedStrings[3] + e.getMessage(), e);
    }

    return null;
  }

  public Object visit(CommentNode fileNode, Object data) throws ParseException2 {
    // The resolved value is passed straight to uploadFilesIn on the client. With no client, the
    // table error is thrown and then wrapped by the catch below.
    String value = resolve(fileNode.getValue());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).uploadFilesIn(value);
      } else if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).uploadFilesIn(value);
      } else if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).uploadFilesIn(value);
      } else {
        throw new ParseException2(encodedStrings[66]);
      }

    } catch (Exception e) {
      throw new ParseException2(encodedStrings[67] + e.getMessage(), e);
    }

    return null;
  }


  public Object visit(ValueNode2 listNode, Object data) throws ParseException2 {
    // Stored before the client check. Only two exact names switch the client's transfer mode, and
    // one of them is also the initial value of command. Any other text is recorded but changes
    // nothing.
    command = resolve(listNode.getValue());
    try {
      if (client != null) {
        if (client instanceof FtpClient) {
          if (command.equals(encodedStrings[55])) {
            ((FtpClient) client).setAsciiMode();
          } else if (command.equals(encodedStrings[16])) {
            ((FtpClient) client).setBinaryMode();
          }
        }
        if (client instanceof FileTransferClient) {
          if (command.equals(encodedStrings[55])) {
            ((FileTransferClient) client).setTextMode();
          } else if (command.equals(encodedStrings[16])) {
            ((FileTransferClient) client).setBinaryMode();
          }
        }
        if (client instanceof ConnectionSettings) {
          if (command.equals(encodedStrings[55])) {
            ((ConnectionSettings) client).setAsciiMode();
          } else if (command.equals(encodedStrings[16])) {
            ((ConnectionSettings) client).setBinaryMode();
          }
        }


      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[56] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(PairNode named2, Object data) throws ParseException2 {
    File source = null;
    File newFileOrDirectory = null;
    String sourceName = resolve(named2.getName());
    String targetName = resolve(named2.getValue());
    boolean success = false;
    try {
      // When the source exists under localDirectory, both names are taken relative to it.
      // Otherwise both are used as given. renameTo reports failure by returning false rather than
      // throwing.
      if (localDirectory != null) {
        source = new File(localDirectory, sourceName);
        newFileOrDirectory = new File(localDirectory, targetName);

        if (source.exists()) {
          success = source.renameTo(newFileOrDirectory);
        } else {
          source = new File(sourceName);
          newFileOrDirectory = new File(targetName);
          success = source.renameTo(new File(targetName));
        }
      } else {
        source = new File(sourceName);
        success = source.renameTo(new File(targetName));
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[24] + source.getAbsolutePath() + encodedStrings[3] + e.getMessage(), e);
    }

    // A false result from renameTo becomes a ParseException2 that names both the source and the
    // target as written in the script.
    if (!success) {
      throw new ParseException2(encodedStrings[26] + sourceName + encodedStrings[25] + targetName);
    }

    return null;
  }


  public Object visit(TitledNode mover, Object data) throws ParseException2 {
    // The title is the current remote name and the subtitle is the new one. Both are resolved and
    // passed to renameFile.
    String title = resolve(mover.getTitle());
    String subtitle = resolve(mover.getSubtitle());
    try {
      if (client instanceof FtpClient) {
        ((FtpClient) client).renameFile(title, subtitle);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).renameFile(title, subtitle);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).renameFile(title, subtitle);
      }

    } catch (Exception e) {
      throw new ParseException2(encodedStrings[23] + title + encodedStrings[3] + e.getMessage(), e);
    }
    return null;
  }

  public Object visit(LabelNode directoryNode, Object data) throws ParseException2 {
    // A null node value resolves to null, which makes FileTransferClient and ConnectionSettings
    // list the current directory. With no client, response stays null and println writes the text
    // null.
    String path = resolve(directoryNode.getValue());
    String response = null;
    try {
      if (client instanceof FtpClient) {
        if (path != null) {
          response = ((FtpClient) client).getListing(path);
        } else {
          response = ((FtpClient) client).getListing(path);
        }
      } else if (client instanceof FileTransferClient) {
        if (path != null) {
          response = ((FileTransferClient) client).getListing(path);
        } else {
          response = ((FileTransferClient) client).getCurrentListing();
        }
      } else if (client instanceof ConnectionSettings) {
        if (path != null) {
          response = ((ConnectionSettings) client).getListing(path);
        } else {
          response = ((ConnectionSettings) client).getCurrentListing();
        }
      }
    } catch (Exception e) {
      throw new ParseException2(encodedStrings[81] + e.getMessage(), e);
    }
    print(response);
    return null;
  }


  public Object visit(SizedNode delay, Object data) throws ParseException2 {
    // The size is in seconds. An interrupt only ends the wait early. A negative size makes
    // Thread.sleep throw IllegalArgumentException, which is not caught here.
    int delayTime = delay.getSize();

    try {
      Thread.sleep(delayTime * 1000);
    } catch (InterruptedException e) {
    }
    return null;
  }

  public boolean isLogEnabled() {
    return logEnabled;
  }

  public String getHost() {
    return host;
  }

  public File getLocalDirectory() {
    return localDirectory;
  }

  public String getLogFile() {
    return logFile;
  }

  public String getCommand() {
    return command;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getPassword() {
    return password;
  }

  public int getPort() {
    return port;
  }

  public boolean isSecure() {
    return secure;
  }

  public String getUser() {
    return user;
  }

  /**
   * Unlike the plain setters, this one updates an existing client at once. A failure there is
   * printed and ignored, so the field keeps the new value anyway.
   */
  public void setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
    if (client != null) {
      try {
        if (this.client instanceof FtpClient) {
          ((FtpClient) client).setDebugLogging(this.logEnabled);
        }
        if (this.client instanceof FileTransferClient) {
          ((FileTransferClient) client).setDebugLogging(this.logEnabled);
        }
        if (this.client instanceof ConnectionSettings) {
          ((ConnectionSettings) client).setDebugLogging(this.logEnabled);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Host, user, password, port, timeout and enabled reach a client only when createClient runs
   * next; these setters only change the fields.
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Acts only on an existing FileTransferClient. Three exact names map to the value passed to
   * setBasePath. Any other name, or a missing client, leaves things unchanged, and the create
   * methods never read this setting later.
   */
  public void setLineEnding(String lineEnding) {
    if (client instanceof FileTransferClient) {
      if (lineEnding.equals(encodedStrings[13])) {
        ((FileTransferClient) client).setBasePath(encodedStrings[15]);
      } else if (lineEnding.equals(encodedStrings[14])) {
        ((FileTransferClient) client).setBasePath("\r");
      } else if (lineEnding.equals(encodedStrings[12])) {
        ((FileTransferClient) client).setBasePath("\n");
      }
    }
  }

  public void setLocalDirectory(File localDirectory) {
    this.localDirectory = localDirectory;
  }

  /**
   * Opening the stream truncates an existing file. If opening fails and mkdirs on the same path
   * also fails, a ParseException2 with the absolute path is thrown. Otherwise the stream replaces
   * log through setLog.
   */
  public void setLogFile(String logFile) throws ParseException2 {
    this.logFile = logFile;
    File log = new File(this.logFile);
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(new File(this.logFile));
    } catch (FileNotFoundException e) {
      if (!log.mkdirs()) {
        throw new ParseException2(encodedStrings[1] + log.getAbsolutePath());
      }
    } catch (IOException e) {
      throw new ParseException2(encodedStrings[1] + log.getAbsolutePath());
    }
    setLog(new PrintStream(fileOutputStream));
  }

  /**
   * Replaces the stream used by print and pushes it into an existing client, so client debug
   * output and event lines go to the same place.
   */
  public void setLog(PrintStream log) {
    this.log = log;
    if (client != null) {
      if (client instanceof FtpClient) {
        ((FtpClient) client).setLogStream(this.log);
      }
      if (client instanceof FileTransferClient) {
        ((FileTransferClient) client).setLogStream(this.log);
      }
      if (client instanceof ConnectionSettings) {
        ((ConnectionSettings) client).setLogStream(this.log);
      }
    }
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /**
   * The value is in seconds, and the create methods convert it to milliseconds.
   */
  public void setTimeout(int timeout) {
    this.timeoutSeconds = timeout;
  }

  /**
   * Enabling reads a system property and refuses five table prefixes by throwing, which leaves
   * secure unchanged. Disabling never throws.
   */
  public void setSecure(boolean secure) throws ParseException2 {
    if (secure) {
      String operatingSystem = System.getProperty(encodedStrings[63]);
      if (operatingSystem.startsWith(encodedStrings[60]) || operatingSystem.startsWith(encodedStrings[62]) ||
              operatingSystem.startsWith(encodedStrings[58]) || operatingSystem.startsWith(encodedStrings[65]) ||
              operatingSystem.startsWith(encodedStrings[61])) {
        throw new ParseException2(encodedStrings[64] + operatingSystem + encodedStrings[59]);
      }
    }
    this.secure = secure;
  }

  public void setUser(String user) {
    this.user = user;
  }

  /**
   * Replaces variable references with their stored setting values, then unescapes the result.
   */
  public String expand(String input) {
    // Works one reference at a time. The first start marker is found, then an end index searched
    // from that marker. If either index is missing, the text is unescaped and returned as is.
    if (input != null) {
      StringBuffer output = new StringBuffer();
      int start = input.indexOf(encodedStrings[77]);
      int end = input.indexOf("", input.indexOf(encodedStrings[77]));

      if (start == -1 || end == -1) {
        output.append(input);
        return unescape(output.toString());
      } else {
        output.append(input.substring(0, start));
        // The name starts two characters after the start marker and stops before the end index.
        // For example, start 4 and end 10 give the name from characters 6 to 9, and the copied
        // tail begins at character 11.
        String name = input.substring(start + 2, end);
        String value = get(name);
        // A name with no stored value is looked up as null, and StringBuffer appends it as the
        // text null.
        output.append(value);
        output.append(input.substring(end + 1));

        // The rebuilt text is expanded again, so stored values may themselves hold references.
        // Unescaping happens only once, when no reference is left.
        return expand(output.toString());
      }
    }
    return null;
  }

  /**
   * Scans left to right. Each recognised backslash pair adds one replacement and skips its second
   * character through the extra i++, and the r, n and t pairs become a carriage return, a line
   * feed and a tab. Any exception from the scan ends it, and the text built so far is returned.
   */
  public static String unescape(String str) {
    StringBuffer unescaped = new StringBuffer(str.length());
    try {
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) == '\\' && str.charAt(i + 1) == '"') {
          unescaped.append("");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 'r') {
          unescaped.append("\r");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 'n') {
          unescaped.append("\n");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 't') {
          unescaped.append("\t");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == '\\') {
          unescaped.append("");
          i++;
        } else {
          unescaped.append(str.charAt(i));

        }
      }
    } catch (Exception e) {
    }
    return unescaped.toString();
  }

  /**
   * This is the single output point for node text and event lines, so turning logging off silences
   * both.
   */
  public void print(String line) {
    if (isLogEnabled()) {
      log.println(line);
    }
  }

  /**
   * The event handlers below print a table prefix followed by event fields. Entry 28 separates two
   * names, and entries 7, 6 and 4 frame sizes and times. Several handlers in the two listener
   * families share a prefix, for example entry 20 for ConnectingEvent and Reply. Handlers with
   * empty bodies ignore their events.
   */
  public void visit(CopyEvent changeDirectoryEvent) {
    print(encodedStrings[83] + changeDirectoryEvent.getSource() + encodedStrings[28] + changeDirectoryEvent.getTarget());
  }

  public void visit(MessageEvent messageEvent) {
    print(encodedStrings[19] + messageEvent.getMessage());
  }

  public void visit(MoveEvent renameDirectoryEvent) {
    print(encodedStrings[80] + renameDirectoryEvent.getSource() + encodedStrings[28] + renameDirectoryEvent.getTarget());
  }

  public void visit(RemoveDirectoryEvent removeDirectoryEvent) {
    print(encodedStrings[57] + removeDirectoryEvent.getPath());
  }

  public void visit(DeleteEvent removeEvent) {
    print(encodedStrings[10] + removeEvent.getPath());
  }

  public void visit(RenameEvent hi) {
    print(encodedStrings[29] + hi.getOldName() + encodedStrings[28] + hi.getNewName());
  }

  public void visit(MakeDirectoryEvent makeDirectoryEvent) {
    print(encodedStrings[79] + makeDirectoryEvent.getName());
  }

  public void visit(DirectoryChangedEvent directoryChangedEvent) {
    print(encodedStrings[0] + directoryChangedEvent.getDirectory());
  }

  public void visit(SendCommandEvent returnEvent) {
  }

  public void visit(ConnectingEvent connectingEvent) {
    print(encodedStrings[20] + connectingEvent.getHost());
  }

  public void visit(ConnectionCheckEvent connectionCheckEvent) {
  }

  public void visit(DisconnectingEvent startedEvent) {
    print(encodedStrings[46] + startedEvent.getHost());
  }

  public void visit(UploadCompleteEvent transferStartedEvent2) {
    print(encodedStrings[5] + transferStartedEvent2.getPath() + encodedStrings[7] + transferStartedEvent2.getSize() +
            encodedStrings[6] + transferStartedEvent2.getTime() + encodedStrings[4]);
  }

  public void visit(TransferProgressEvent transferResumedEvent) {
  }

  public void visit(ListEvent transferPausedEvent) {
  }

  public void visit(ReplyEvent transferProgressEvent) {
  }

  public void visit(DownloadCompleteEvent transferCompleteEvent2) {
    print(encodedStrings[18] + transferCompleteEvent2.getPath() + encodedStrings[7] +
            transferCompleteEvent2.getSize() + encodedStrings[6] + transferCompleteEvent2.getTime() + encodedStrings[4]);

  }

  public void visit(Reply reply) {
    print(encodedStrings[20] + reply.getToken());

  }

  public void visit(Header header) {
    print(encodedStrings[57] + header.getKey());
  }

  public void visit(SwappedHeader header) {
    print(encodedStrings[10] + header.getRight());
  }

  public void visit(Triple tripple) {
    print(encodedStrings[87] + tripple.getFirst() + encodedStrings[28] + tripple.getSecond());
  }

  public void visit(Credentials2 Credentials) {
    print(encodedStrings[54] + Credentials.getFirst());
  }

  public void visit(Command command) {
    print(encodedStrings[0] + command.getText());
  }

  public void visit(EnumerationOperation enumerationListing) {
  }

  public void visit(Upload upload) {
    print(encodedStrings[5] + upload.getName() + encodedStrings[7] + upload.getLength() + encodedStrings[4]);
  }

  public void visit(Message message) {
    print(encodedStrings[46] + message.getMessage());
  }

  public void visit(Transfer transfer) {
  }

  public void visit(Download download) {
    print(encodedStrings[18] + download.getName() + encodedStrings[7] + download.getLength() + encodedStrings[4]);
  }

  public String getKeyPath() {
    return keyPath;
  }

  /**
   * The path must exist when this is called. A missing file throws and keeps the previous keyPath,
   * and apply then skips storing the value.
   */
  public void setKeyPath(String keyPath) throws ParseException2 {
    File identityFile = new File(keyPath);
    if (!identityFile.exists()) {
      throw new ParseException2(encodedStrings[9] + identityFile.getAbsolutePath() + encodedStrings[8]);
    } else {
      this.keyPath = keyPath;
    }
  }

  /**
   * Standard output is never closed. log keeps pointing to the closed stream, so a later setLog or
   * setLogFile is needed before printing again.
   */
  public void closeLog() {
    if (this.log != System.out) {
      this.log.close();
    }
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  /**
   * Filled by the static block, which runs before any instance exists, so the mode and command
   * field initializers above can read entries even though the array is declared later in the
   * class.
   */
  private static final String[] encodedStrings = new String[91];

  static {
    // Each entry is decoded once at class load and interned. Methods refer to entries only by
    // index.
    encodedStrings[0] = xorDecode(toXorChars(""));
    encodedStrings[1] = xorDecode(toXorChars(""));
    encodedStrings[2] = xorDecode(toXorChars(""));
    encodedStrings[3] = xorDecode(toXorChars(""));
    encodedStrings[4] = xorDecode(toXorChars(""));
    encodedStrings[5] = xorDecode(toXorChars(""));
    encodedStrings[6] = xorDecode(toXorChars(""));
    encodedStrings[7] = xorDecode(toXorChars(""));
    encodedStrings[8] = xorDecode(toXorChars(""));
    encodedStrings[9] = xorDecode(toXorChars(""));
    encodedStrings[10] = xorDecode(toXorChars(""));
    encodedStrings[11] = xorDecode(toXorChars(""));
    encodedStrings[12] = xorDecode(toXorChars(""));
    encodedStrings[13] = xorDecode(toXorChars(""));
    encodedStrings[14] = xorDecode(toXorChars(""));
    encodedStrings[15] = xorDecode(toXorChars(""));
    encodedStrings[16] = xorDecode(toXorChars(""));
    encodedStrings[17] = xorDecode(toXorChars(""));
    encodedStrings[18] = xorDecode(toXorChars(""));
    encodedStrings[19] = xorDecode(toXorChars(""));
    encodedStrings[20] = xorDecode(toXorChars(""));
    encodedStrings[21] = xorDecode(toXorChars(""));
    encodedStrings[22] = xorDecode(toXorChars(""));
    encodedStrings[23] = xorDecode(toXorChars(""));
    encodedStrings[24] = xorDecode(toXorChars(""));
    encodedStrings[25] = xorDecode(toXorChars(""));
    encodedStrings[26] = xorDecode(toXorChars(""));
    encodedStrings[27] = xorDecode(toXorChars(""));
    encodedStrings[28] = xorDecode(toXorChars(""));
    encodedStrings[29] = xorDecode(toXorChars(""));
    encodedStrings[30] = xorDecode(toXorChars(""));
    encodedStrings[31] = xorDecode(toXorChars(""));
    encodedStrings[32] = xorDecode(toXorChars(""));
    encodedStrings[33] = xorDecode(toXorChars(""));
    encodedStrings[34] = xorDecode(toXorChars(""));
    encodedStrings[35] = xorDecode(toXorChars(""));
    encodedStrings[36] = xorDecode(toXorChars(""));
    encodedStrings[37] = xorDecode(toXorChars(""));
    encodedStrings[38] = xorDecode(toXorChars(""));
    encodedStrings[39] = xorDecode(toXorChars(""));
    encodedStrings[40] = xorDecode(toXorChars(""));
    encodedStrings[41] = xorDecode(toXorChars(""));
    encodedStrings[42] = xorDecode(toXorChars(""));
    encodedStrings[43] = xorDecode(toXorChars(""));
    encodedStrings[44] = xorDecode(toXorChars(""));
    encodedStrings[45] = xorDecode(toXorChars(""));
    encodedStrings[46] = xorDecode(toXorChars(""));
    encodedStrings[47] = xorDecode(toXorChars(""));
    encodedStrings[48] = xorDecode(toXorChars(""));
    encodedStrings[49] = xorDecode(toXorChars(""));
    encodedStrings[50] = xorDecode(toXorChars(""));
    encodedStrings[51] = xorDecode(toXorChars(""));
    encodedStrings[52] = xorDecode(toXorChars(""));
    encodedStrings[53] = xorDecode(toXorChars(""));
    encodedStrings[54] = xorDecode(toXorChars(""));
    encodedStrings[55] = xorDecode(toXorChars(""));
    encodedStrings[56] = xorDecode(toXorChars(""));
    encodedStrings[57] = xorDecode(toXorChars(""));
    encodedStrings[58] = xorDecode(toXorChars(""));
    encodedStrings[59] = xorDecode(toXorChars(""));
    encodedStrings[60] = xorDecode(toXorChars(""));
    encodedStrings[61] = xorDecode(toXorChars(""));
    encodedStrings[62] = xorDecode(toXorChars(""));
    encodedStrings[63] = xorDecode(toXorChars(""));
    encodedStrings[64] = xorDecode(toXorChars(""));
    encodedStrings[65] = xorDecode(toXorChars(""));
    encodedStrings[66] = xorDecode(toXorChars(""));
    encodedStrings[67] = xorDecode(toXorChars(""));
    encodedStrings[68] = xorDecode(toXorChars(""));
    encodedStrings[69] = xorDecode(toXorChars(""));
    encodedStrings[70] = xorDecode(toXorChars(""));
    encodedStrings[71] = xorDecode(toXorChars(""));
    encodedStrings[72] = xorDecode(toXorChars(""));
    encodedStrings[73] = xorDecode(toXorChars(""));
    encodedStrings[74] = xorDecode(toXorChars(""));
    encodedStrings[75] = xorDecode(toXorChars(""));
    encodedStrings[76] = xorDecode(toXorChars(""));
    encodedStrings[77] = xorDecode(toXorChars(""));
    encodedStrings[78] = xorDecode(toXorChars(""));
    encodedStrings[79] = xorDecode(toXorChars(""));
    encodedStrings[80] = xorDecode(toXorChars(""));
    encodedStrings[81] = xorDecode(toXorChars(""));
    encodedStrings[82] = xorDecode(toXorChars(""));
    encodedStrings[83] = xorDecode(toXorChars(""));
    encodedStrings[84] = xorDecode(toXorChars(""));
    encodedStrings[85] = xorDecode(toXorChars(""));
    encodedStrings[86] = xorDecode(toXorChars(""));
    encodedStrings[87] = xorDecode(toXorChars(""));
    encodedStrings[88] = xorDecode(toXorChars(""));
    encodedStrings[89] = xorDecode(toXorChars(""));
    encodedStrings[90] = xorDecode(toXorChars(""));
  }

  /**
   * Converts the literal to a mutable char array. A single-character literal is XORed with 0xd
   * first, so with the index-0 key of 20 its net change is 13 XOR 20, which is 25.
   */
  private static char[] toXorChars(String value) {
    char[] content = value.toCharArray();
    if (content.length == 1) {
      content[0] = (char) (content[0] ^ 0xd);
    }
    return content;
  }

  /**
   * XORs each char in place with a five-value key repeating by position. For example, index 7
   * gives 7 % 5 = 2 and uses 123. The result is interned, but callers still compare with equals
   * and startsWith.
   */
  private static String xorDecode(char[] content) {
    for (int i = 0, j = content.length; j > i; ++i) {
      char origByte = content[i];
      char xorByte = 0;
      switch (i % 5) {
        case 0:
          xorByte = 20;
          break;
        case 1:
          xorByte = 125;
          break;
        case 2:
          xorByte = 123;
          break;
        case 3:
          xorByte = 70;
          break;
        case 4:
          xorByte = 13;
          break;
      }
      content[i] = (char) (origByte ^ xorByte);
    }
    return new String(content).intern();
  }


}
