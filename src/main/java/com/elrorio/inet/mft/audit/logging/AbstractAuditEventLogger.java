/*
 * Turns the server's audit events into log records and hands each one to a subclass through
 * publish. Every handler fills a fresh FileInfo2, using its fields as general slots: a localized
 * message in name, the subject in path, server and client addresses in owner/attributes and
 * group/count, and the user in title. Message keys come from the static stringTable, and the text
 * comes from the Resources bundle named by bundleName. bindEvents registers this object for every
 * event class it handles, and unbindEvents removes those registrations again. Command and reply
 * records are produced only when logCommands is set.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntryEvent;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.EntryEventHandler;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActivityListener;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.LifecycleEventListener;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerEventListener;
import com.elrorio.inet.mft.common.ManagerStatusListener;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountEventListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.DomainEventHandler;
import com.elrorio.inet.mft.datastore.FileEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEventHandler;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledHandler;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedHandler;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * One object implements every listener and handler interface, so a single binding of this to each
 * event class sends all audit traffic through the methods below and on to publish.
 */
public abstract class AbstractAuditEventLogger extends BaseService
  implements ServiceEventListener, ClientEventListener, ServiceStartEvent.Handler,
  ServiceStopEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler,
  UserLoginEvent.Handler, UserLogoutEvent$Handler, CommandReceivedEvent.Handler,
  ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
  DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler,
  FileRenameEvent.Handler, FileDeleteEvent.Handler, EmailFileSentEvent.Handler,
  EmailFileRetrievedEvent.Handler, LifecycleEventListener, ConnectionEventListener,
  AccountDisabledHandler, IPBlockedHandler, ActivityListener, EntryEventHandler,
  AccountEventListener, AccountEventHandler, DomainEventHandler, FileEventHandler,
  ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler,
  IPAccessRulesUpdatedHandler, ManagerEventListener, ManagerStatusListener, DirectoryMonitorUpdatedEventHandler, DirectoryMonitorDeletedEventHandler {

  /**
   * Holds the 56 resource keys the handlers look up by index; entry 30 is also used directly as a
   * path prefix for domain records.
   */
  private static final String[] stringTable;
  /**
   * Set in the static block, which runs before any instance is created, so the resources field
   * initializer always sees it assigned.
   */
  protected static final String bundleName;

  static {
    // Size 56 covers indices 0 through 55; 55 is the highest index any handler reads
    // (DirectoryMonitorDeletedEvent).
    String[] values = new String[56];
    // Each value passes through xorToChars first and then xorDecode; the order matters because
    // xorToChars changes single-char inputs before the positional key is applied.
    bundleName = xorDecode(xorToChars(""));
    values[0] = xorDecode(xorToChars(""));
    values[1] = xorDecode(xorToChars(""));
    values[2] = xorDecode(xorToChars(""));
    values[3] = xorDecode(xorToChars(""));
    values[4] = xorDecode(xorToChars(""));
    values[5] = xorDecode(xorToChars(""));
    values[6] = xorDecode(xorToChars(""));
    values[7] = xorDecode(xorToChars(""));
    values[8] = xorDecode(xorToChars(""));
    values[9] = xorDecode(xorToChars(""));
    values[10] = xorDecode(xorToChars(""));
    values[11] = xorDecode(xorToChars(""));
    values[12] = xorDecode(xorToChars(""));
    values[13] = xorDecode(xorToChars(""));
    values[14] = xorDecode(xorToChars(""));
    values[15] = xorDecode(xorToChars(""));
    values[16] = xorDecode(xorToChars(""));
    values[17] = xorDecode(xorToChars(""));
    values[18] = xorDecode(xorToChars(""));
    values[19] = xorDecode(xorToChars(""));
    values[20] = xorDecode(xorToChars(""));
    values[21] = xorDecode(xorToChars(""));
    values[22] = xorDecode(xorToChars(""));
    values[23] = xorDecode(xorToChars(""));
    values[24] = xorDecode(xorToChars(""));
    values[25] = xorDecode(xorToChars(""));
    values[26] = xorDecode(xorToChars(""));
    values[27] = xorDecode(xorToChars(""));
    values[28] = xorDecode(xorToChars(""));
    values[29] = xorDecode(xorToChars(""));
    values[30] = xorDecode(xorToChars(""));
    values[31] = xorDecode(xorToChars(""));
    values[32] = xorDecode(xorToChars(""));
    values[33] = xorDecode(xorToChars(""));
    values[34] = xorDecode(xorToChars(""));
    values[35] = xorDecode(xorToChars(""));
    values[36] = xorDecode(xorToChars(""));
    values[37] = xorDecode(xorToChars(""));
    values[38] = xorDecode(xorToChars(""));
    values[39] = xorDecode(xorToChars(""));
    values[40] = xorDecode(xorToChars(""));
    values[41] = xorDecode(xorToChars(""));
    values[42] = xorDecode(xorToChars(""));
    values[43] = xorDecode(xorToChars(""));
    values[44] = xorDecode(xorToChars(""));
    values[45] = xorDecode(xorToChars(""));
    values[46] = xorDecode(xorToChars(""));
    values[47] = xorDecode(xorToChars(""));
    values[48] = xorDecode(xorToChars(""));
    values[49] = xorDecode(xorToChars(""));
    values[50] = xorDecode(xorToChars(""));
    values[51] = xorDecode(xorToChars(""));
    values[52] = xorDecode(xorToChars(""));
    values[53] = xorDecode(xorToChars(""));
    values[54] = xorDecode(xorToChars(""));
    values[55] = xorDecode(xorToChars(""));
    // The array is published to the final field only after every slot is filled, so handlers never
    // see a partly built table.
    stringTable = values;
  }
  
  /**
   * Checked at the top of the CommandReceivedEvent and ReplySentEvent handlers; when false those
   * events produce no record at all.
   */
  protected final boolean logCommands;
  /**
   * Per-instance message lookup; getString with extra arguments formats them into the resolved
   * message.
   */
  protected final Resources resources = new Resources(bundleName);
  // Flag toggled together with AbstractEvent.dispatchDepth during event (un)binding
  public static boolean bindFlag;

  /**
   * logCommands is fixed for the lifetime of the logger, so turning command logging on or off
   * needs a new instance.
   */
  public AbstractAuditEventLogger(Domain domain, boolean logCommands) {
    super(domain);
    this.logCommands = logCommands;
  }

  /**
   * The event already carries a finished entry, so it is published unchanged. setHandled runs only
   * after publish returns, which means a publish that throws leaves the event unmarked.
   */
  @Override
  public void handle(EntryEvent event) {
    publish(event.getEntry());
    event.setHandled();
  }

  /**
   * The path is the stringTable[30] prefix joined directly to the domain name. The stop handler
   * uses the same prefix, so the start and stop records for one domain share a path.
   */
  @Override
  public void handle(DomainStartedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[31]));
    entry.setPath(stringTable[30] + e.getDomainName());
    publish(entry);
  }

  @Override
  public void handle(DomainStoppedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[39]));
    entry.setPath(stringTable[30] + e.getDomainName());
    publish(entry);
  }

  /**
   * Server IP and port go into owner and attributes, the same slots createTransportRecord uses,
   * but no client fields are set. Success picks key 7 and failure picks key 8.
   */
  @Override
  public void handle(ServiceStartEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setOwner(e.getServerIP());
    entry.setAttributes(e.getServerPort());

    String key = e.isSuccess() ? stringTable[7] : stringTable[8];
    entry.setName(resources.getString(key));
    entry.setPath(e.getService());

    publish(entry);
  }

  /**
   * Stop events carry no success flag here, so the message is always key 26.
   */
  @Override
  public void handle(ServiceStopEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setOwner(e.getServerIP());
    entry.setAttributes(e.getServerPort());

    entry.setName(resources.getString(stringTable[26]));
    entry.setPath(e.getService());

    publish(entry);
  }

  @Override
  public void handle(UserConnectEvent e) {
    FileInfo2 entry = createTransportRecord(e);
    entry.setName(resources.getString(stringTable[16]));
    publish(entry);
  }

  /**
   * The disconnect reason is passed as a format argument, so the bundle message decides where, and
   * whether, it appears.
   */
  @Override
  public void handle(UserDisconnectEvent e) {
    FileInfo2 entry = createTransportRecord(e);
    entry.setName(resources.getString(stringTable[41], e.getReason()));

    publish(entry);
  }

  /**
   * The event message is formatted into both the success message (key 51) and the failure message
   * (key 50), so a failed login's cause is still recorded.
   */
  @Override
  public void handle(UserLoginEvent e) {
    FileInfo2 entry = createTransportRecord(e);
    entry.setTitle(e.getUsername());

    String key = e.isSuccess() ? stringTable[51] : stringTable[50];
    entry.setName(resources.getString(key, e.getMessage()));

    publish(entry);
  }

  @Override
  public void handle(UserLogoutEvent e) {
    FileInfo2 entry = createTransportRecord(e);
    entry.setTitle(e.getUsername());
    entry.setName(resources.getString(stringTable[21]));

    publish(entry);
  }

  @Override
  public void handle(CommandReceivedEvent e) {
    // Returning before any record is built keeps command logging free of cost when it is disabled.
    if (!logCommands) return;

    FileInfo2 entry = createTransportRecord(e);
    entry.setTitle(e.getUsername());
    // Command text goes in description and its parameters in label, unlike the reply handler,
    // which uses name and path.
    entry.setDescription(e.getCommand());
    entry.setLabel(e.getParameters());

    publish(entry);
  }

  @Override
  public void handle(ReplySentEvent e) {
    if (!logCommands) return;

    FileInfo2 entry = createTransportRecord(e);
    entry.setTitle(e.getUsername());
    // The reply text is stored as is rather than looked up in the bundle, so it is not localized.
    entry.setName(e.getReply());
    entry.setPath(e.getParameters());

    publish(entry);
  }

  @Override
  public void handle(DirectoryCreateEvent e) {
    // The base record includes the username. Success selects key 37 and failure key 36.
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[37] : stringTable[36];
    entry.setName(resources.getString(key));
    entry.setPath(e.getName());
    publish(entry);
  }

  @Override
  public void handle(DirectoryDeleteEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[4] : stringTable[3];
    entry.setName(resources.getString(key));
    entry.setPath(e.getName());
    publish(entry);
  }

  @Override
  public void handle(DirectoryChangeEvent e) {
    // Built with createTransportRecord rather than createFileSystemRecord, so the username is set
    // on the next line by hand. The path is a formatted message holding the old and new path.
    FileInfo2 entry = createTransportRecord((AbstractTransportEvent) e);

    entry.setTitle(e.getUsername());
    String key = e.isSuccess() ? stringTable[52] : stringTable[54];
    entry.setName(resources.getString(key));
    entry.setPath(resources.getString(stringTable[53], e.getPath(), e.getNewPath()));

    publish(entry);
  }

  @Override
  public void handle(FileUploadEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[19] : stringTable[20];
    entry.setName(resources.getString(key));
    entry.setPath(e.getName());
    // The upload byte count goes in the size slot.
    entry.setSize(e.getBytes());
    publish(entry);
  }

  @Override
  public void handle(FileDownloadEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[46] : stringTable[47];
    entry.setName(resources.getString(key));
    entry.setPath(e.getName());
    // The download byte count goes in the timeout slot, not size, so a reader that totals transfer
    // volume must read both slots depending on the event.
    entry.setTimeout(e.getBytes());
    publish(entry);
  }

  @Override
  public void handle(FileRenameEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[27] : stringTable[29];
    entry.setName(resources.getString(key));
    // Old and new names are formatted through key 28 into one path string, so a rename yields one
    // record, not two.
    entry.setPath(resources.getString(stringTable[28], e.getName(), e.getNewName()));

    publish(entry);
  }

  @Override
  public void handle(FileDeleteEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    String key = e.isSuccess() ? stringTable[35] : stringTable[34];
    entry.setName(resources.getString(key));
    entry.setPath(e.getName());
    publish(entry);
  }

  @Override
  public void handle(EmailFileSentEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    // The recipient is formatted into label. As with downloads, the byte count is stored in
    // timeout.
    entry.setLabel(resources.getString(stringTable[14], e.getRecipient()));
    entry.setName(resources.getString(stringTable[15]));
    entry.setPath(e.getName());
    entry.setTimeout(e.getBytes());
    publish(entry);
  }

  @Override
  public void handle(EmailFileRetrievedEvent e) {
    FileInfo2 entry = createFileSystemRecord(e);
    // This overwrites the username that createFileSystemRecord put in title with the recipient.
    // The username is then formatted into label with key 38, the same key used for name.
    entry.setTitle(e.getRecipient());
    entry.setLabel(resources.getString(stringTable[38], e.getUsername()));
    entry.setName(resources.getString(stringTable[38]));
    entry.setPath(e.getName());
    entry.setTimeout(e.getBytes());
    publish(entry);
  }

  @Override
  public void handle(ExternalFileUploadEvent e) {
    // External transfers have no client side, so only the server address slots are filled.
    FileInfo2 entry = new FileInfo2();

    entry.setOwner(e.getServerIP());
    entry.setAttributes(e.getServerPort());

    String key = e.isAttachment() ? stringTable[49] : stringTable[48];
    entry.setName(resources.getString(key));
    // java.io.File.getAbsolutePath resolves a relative local path against the JVM working
    // directory, so the logged path is always absolute.
    entry.setPath((new File(e.getLocalPath())).getAbsolutePath());
    entry.setSize(e.getBytes());

    publish(entry);
  }

  @Override
  public void handle(ExternalFileDownloadEvent e) {
    FileInfo2 entry = new FileInfo2();

    entry.setOwner(e.getServerIP());
    entry.setAttributes(e.getServerPort());

    String key = e.isAttachment() ? stringTable[18] : stringTable[17];
    entry.setName(resources.getString(key));
    entry.setPath((new File(e.getLocalPath())).getAbsolutePath());
    // This mirrors the external upload handler, except the byte count goes in timeout, as with
    // other downloads.
    entry.setTimeout(e.getBytes());

    publish(entry);
  }

  @Override
  public void handleActionExecuted(ActionExecutedEvent e) {
    FileInfo2 entry = new FileInfo2();

    String key = e.isSuccess() ? stringTable[24] : stringTable[25];
    entry.setName(resources.getString(key));
    // The trigger name, action class and message are passed as three format arguments to key 23.
    entry.setPath(resources.getString(stringTable[23], e.getTriggerName(), e.getActionClass(), e.getMessage()));

    publish(entry);
  }
  
  @Override
  public void handle(AccountUpdatedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[0]));
    // Both the account's username and its login are formatted into the path via key 1; the delete
    // handler does the same with key 42.
    entry.setPath(resources.getString(stringTable[1], e.getAccount().getUsername(), e.getAccount().getLogin()));

    publish(entry);
  }

  @Override
  public void handle(AccountDeletedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[43]));
    entry.setPath(resources.getString(stringTable[42], e.getAccount().getUsername(), e.getAccount().getLogin()));
    publish(entry);
  }
  
  @Override
  public void handle(AccountDisabledEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[33]));
    // Only the username is recorded, with no formatting.
    entry.setPath(e.getUsername());
    publish(entry);
  }

  @Override
  public void handle(GroupUpdatedEvent e) {
    FileInfo2 entry = new FileInfo2();

    Group group = e.getGroup();
    // Only the first resource is described. An empty resources array makes descr[0] throw
    // ArrayIndexOutOfBoundsException, so each group is expected to have at least one resource.
    VirtualFileDescriptor[] descr = group.getResources();

    entry.setName(resources.getString(stringTable[13]));
    String path;
    // The root path is shown as the bare separator, so a group mounted at root logs as the
    // separator and not as the root path value.
    if (descr[0].getPath().equals(VirtualPathUtils.rootPath())) {
      path = VirtualPathUtils.separator();
    } else {
      path = descr[0].getPath();
    }

    String rpath;
    // Only a local descriptor has a real path. Other descriptors pass an empty argument, so the
    // message still receives all three arguments.
    if (descr[0] instanceof VirtualLocalFileDescriptor) {
      rpath = ((VirtualLocalFileDescriptor) descr[0]).getRealPath();
    } else {
      rpath = "";
    }

    entry.setPath(resources.getString(stringTable[12], group.getName(), path, rpath));
    publish(entry);
  }

  @Override
  public void handle(GroupDeletedEvent e) {
    FileInfo2 entry = new FileInfo2();

    // Same path and real-path rules as the update handler, with keys 10 and 9.
    Group group = e.getGroup();
    VirtualFileDescriptor[] descr = group.getResources();

    entry.setName(resources.getString(stringTable[10]));
    String path;
    if (descr[0].getPath().equals(VirtualPathUtils.rootPath())) {
      path = VirtualPathUtils.separator();
    } else {
      path = descr[0].getPath();
    }

    String rpath;
    if (descr[0] instanceof VirtualLocalFileDescriptor) {
      rpath = ((VirtualLocalFileDescriptor) descr[0]).getRealPath();
    } else {
      rpath = "";
    }

    entry.setPath(resources.getString(stringTable[9], group.getName(), path, rpath));
    publish(entry);
  }

  @Override
  public void handle(ReverseProxyUpdatedEvent e) {
    FileInfo2 entry = new FileInfo2();

    entry.setName(resources.getString(stringTable[44]));
    // The port is converted to text with Integer.toString before it is formatted with the proxy
    // name and host.
    entry.setPath(resources.getString(stringTable[45], e.getReverseProxyName(), e.getHost(), Integer.toString(e.getPort())));
    publish(entry);
  }

  @Override
  public void handle(ReverseProxyDeletedEvent e) {
    FileInfo2 entry = new FileInfo2();

    entry.setName(resources.getString(stringTable[5]));
    entry.setPath(resources.getString(stringTable[6], e.getReverseProxyName(), e.getHost(), Integer.toString(e.getPort())));
    publish(entry);
  }

  @Override
  public void handle(IPAccessRulesUpdatedEvent e) {
    FileInfo2 entry = new FileInfo2();
    // No path is set, because the event data is not used; the record only notes that the rules
    // changed.
    entry.setName(resources.getString(stringTable[2]));

    publish(entry);
  }

  @Override
  public void handle(IPBlockedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[32]));
    // The blocked address is the record's only subject.
    entry.setPath(e.getIP());
    publish(entry);
  }

  @Override
  public void handleManagerConnected(ManagerConnectedEvent e) {
    FileInfo2 entry = new FileInfo2();
    // The manager host goes in the group slot, which in transport records holds the client IP.
    entry.setGroup(e.getHost());
    entry.setName(resources.getString(stringTable[40]));
    publish(entry);
  }

  @Override
  public void handleManagerDisconnected(ManagerDisconnectedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setGroup(e.getHost());
    entry.setName(resources.getString(stringTable[11]));
    publish(entry);
  }

  @Override
  public void handle(DirectoryMonitorUpdatedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[22]));
    // The monitor name is the subject; the delete handler records it the same way with key 55.
    entry.setPath(e.getMonitorName());
    publish(entry);
  }

  @Override
  public void handle(DirectoryMonitorDeletedEvent e) {
    FileInfo2 entry = new FileInfo2();
    entry.setName(resources.getString(stringTable[55]));
    entry.setPath(e.getMonitorName());
    publish(entry);
  }

  /**
   * The only output of this class: every handler that does not return early calls it exactly once
   * with a newly built record, so subclasses decide where the records go.
   */
  protected abstract void publish(FileInfo2 fileInfo2);

  @Override
  protected synchronized void bindEvents() {
    // bindFlag is captured before binding so that the final step can compare against its value on
    // entry.
    boolean bef = bindFlag;
    super.bindEvents();
    eventContext.bind(EntryEvent.class, this);
    eventContext.bind(DomainStartedEvent.class, this);
    eventContext.bind(DomainStoppedEvent.class, this);
    eventContext.bind(ServiceStartEvent.class, this);
    eventContext.bind(ServiceStopEvent.class, this);
    eventContext.bind(UserConnectEvent.class, this);
    eventContext.bind(UserDisconnectEvent.class, this);
    eventContext.bind(UserLoginEvent.class, this);
    eventContext.bind(UserLogoutEvent.class, this);
    eventContext.bind(CommandReceivedEvent.class, this);
    eventContext.bind(ReplySentEvent.class, this);
    eventContext.bind(DirectoryCreateEvent.class, this);
    eventContext.bind(DirectoryDeleteEvent.class, this);
    eventContext.bind(DirectoryChangeEvent.class, this);
    eventContext.bind(FileUploadEvent.class, this);
    eventContext.bind(FileDownloadEvent.class, this);
    eventContext.bind(FileRenameEvent.class, this);
    eventContext.bind(FileDeleteEvent.class, this);
    eventContext.bind(EmailFileRetrievedEvent.class, this);
    eventContext.bind(EmailFileSentEvent.class, this);
    eventContext.bind(ExternalFileUploadEvent.class, this);
    eventContext.bind(ExternalFileDownloadEvent.class, this);
    eventContext.bind(ActionExecutedEvent.class, this);
    eventContext.bind(AccountUpdatedEvent.class, this);
    eventContext.bind(AccountDeletedEvent.class, this);
    eventContext.bind(AccountDisabledEvent.class, this);
    eventContext.bind(GroupUpdatedEvent.class, this);
    eventContext.bind(GroupDeletedEvent.class, this);
    // The three protocol-specific reverse-proxy update events and the three delete events are each
    // bound by their own class.
    eventContext.bind(FtpReverseProxyUpdatedEvent.class, this);
    eventContext.bind(SftpReverseProxyUpdatedEvent.class, this);
    eventContext.bind(WebDavReverseProxyUpdatedEvent.class, this);
    eventContext.bind(FtpReverseProxyDeletedEvent.class, this);
    eventContext.bind(SftpReverseProxyDeletedEvent.class, this);
    eventContext.bind(WebDavReverseProxyDeletedEvent.class, this);
    eventContext.bind(IPAccessRulesUpdatedEvent.class, this);
    eventContext.bind(IPBlockedEvent.class, this);
    eventContext.bind(DirectoryMonitorUpdatedEvent.class, this);
    eventContext.bind(DirectoryMonitorDeletedEvent.class, this);
    eventContext.bind(ManagerDisconnectedEvent.class, this);
    eventContext.bind(ManagerConnectedEvent.class, this);
    
    // The flag changes only when dispatchDepth is non-zero after binding; then it is set to the
    // opposite of its entry value. For example, entry false with depth 2 leaves it true, while
    // depth 0 leaves it false.
    if (AbstractEvent.dispatchDepth != 0) {
      bindFlag = !bef;
    }
  }

  @Override
  protected synchronized void unbindEvents() {
    boolean bef = bindFlag;
    eventContext.unbind(EntryEvent.class, this);
    eventContext.unbind(DomainStartedEvent.class, this);
    eventContext.unbind(DomainStoppedEvent.class, this);
    eventContext.unbind(ServiceStartEvent.class, this);
    eventContext.unbind(ServiceStopEvent.class, this);
    eventContext.unbind(UserConnectEvent.class, this);
    eventContext.unbind(UserDisconnectEvent.class, this);
    eventContext.unbind(UserLoginEvent.class, this);
    eventContext.unbind(UserLogoutEvent.class, this);
    eventContext.unbind(CommandReceivedEvent.class, this);
    eventContext.unbind(ReplySentEvent.class, this);
    eventContext.unbind(DirectoryCreateEvent.class, this);
    eventContext.unbind(DirectoryDeleteEvent.class, this);
    eventContext.unbind(DirectoryChangeEvent.class, this);
    eventContext.unbind(FileUploadEvent.class, this);
    eventContext.unbind(FileDownloadEvent.class, this);
    eventContext.unbind(EmailFileRetrievedEvent.class, this);
    eventContext.unbind(EmailFileSentEvent.class, this);
    eventContext.unbind(FileRenameEvent.class, this);
    eventContext.unbind(FileDeleteEvent.class, this);
    eventContext.unbind(ExternalFileUploadEvent.class, this);
    eventContext.unbind(ExternalFileDownloadEvent.class, this);
    eventContext.unbind(ActionExecutedEvent.class, this);
    eventContext.unbind(AccountUpdatedEvent.class, this);
    eventContext.unbind(AccountDeletedEvent.class, this);
    eventContext.unbind(AccountDisabledEvent.class, this);
    eventContext.unbind(GroupUpdatedEvent.class, this);
    eventContext.unbind(GroupDeletedEvent.class, this);
    eventContext.unbind(FtpReverseProxyUpdatedEvent.class, this);
    eventContext.unbind(SftpReverseProxyUpdatedEvent.class, this);
    eventContext.unbind(WebDavReverseProxyUpdatedEvent.class, this);
    eventContext.unbind(FtpReverseProxyDeletedEvent.class, this);
    eventContext.unbind(SftpReverseProxyDeletedEvent.class, this);
    eventContext.unbind(WebDavReverseProxyDeletedEvent.class, this);
    eventContext.unbind(IPAccessRulesUpdatedEvent.class, this);
    eventContext.unbind(IPBlockedEvent.class, this);
    eventContext.unbind(DirectoryMonitorUpdatedEvent.class, this);
    eventContext.unbind(DirectoryMonitorDeletedEvent.class, this);
    eventContext.unbind(ManagerDisconnectedEvent.class, this);
    eventContext.unbind(ManagerConnectedEvent.class, this);

    super.unbindEvents();
    // The decision uses bindFlag as captured on entry, so dispatchDepth rises by exactly one when
    // the flag was set at the start of the call.
    if (bef) {
      ++AbstractEvent.dispatchDepth;
    }
  }

  /**
   * The shared layout for connection-based records: server IP in owner, server port in attributes,
   * client IP in group and client port in count.
   */
  private FileInfo2 createTransportRecord(AbstractTransportEvent e) {
    FileInfo2 entry = new FileInfo2();

    entry.setOwner(e.getServerIP());
    entry.setAttributes(e.getServerPort());

    entry.setGroup(e.getClientIP());
    entry.setCount(e.getClientPort());
    return entry;
  }

  private FileInfo2 createFileSystemRecord(AbstractFileSystemEvent e) {
    // Adds the username in title on top of the transport layout. Some handlers later overwrite
    // title.
    FileInfo2 entry = createTransportRecord((AbstractTransportEvent) e);
    entry.setTitle(e.getUsername());

    return entry;
  }

  /**
   * Only a one-char input is changed here, with XOR 31; xorDecode then applies key 11 at index 0,
   * so the net change to that char is XOR 20. Longer inputs pass through unchanged.
   */
  private static char[] xorToChars(String str) {
    char[] buff = str.toCharArray();
    if (buff.length == 1) {
      buff[0] ^= 31;
    }
    return buff;
  }

  // Decodes a string by XOR-ing each char with a 5-value repeating key
  private static String xorDecode(char[] buff) {
    // The key cycles through 11, 88, 39, 8 and 31 by position modulo 5, so index 5 uses 11 again.
    // The buffer is changed in place.
    for (int i = 0, len = buff.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          buff[i] ^= 11;
          break;
        case 1:
          buff[i] ^= 88;
          break;
        case 2:
          buff[i] ^= 39;
          break;
        case 3:
          buff[i] ^= 8;
          break;
        default:
          buff[i] ^= 31;
      }
    }
    // Interning makes equal decoded values share one String instance.
    return new String(buff).intern();
  }
}
