/*
 * Serves one session's file commands against a virtual file system. On connection it registers its
 * codecs and binds itself to each command type. Each handler then requires a login and a file
 * system, checks access, acts on a VfsFile, sends a numeric reply and fires an event. The lastTime
 * value in SessionAttributes is set by one command and used as the start offset of the next upload
 * or download, and the transfer handlers reset it to zero afterwards. A rename is split over two
 * commands that are joined by the RENAME_FROM_KEY attribute.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.ftp2.StreamChecksum;
import com.elrorio.inet.ftp3.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteRequest;
import com.elrorio.inet.vfs.ReadRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.VfsDeleteEvent;
import com.elrorio.inet.vfs.VfsDirectoryChangeEvent;
import com.elrorio.inet.vfs.VfsDirectoryCreateEvent;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VfsRenameEvent;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.inet.vfs.WriteRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VfsCommandHandler extends RequestHandlerBase implements UpdateHandler, ExecRequestHandler, StatusHandler, DownloadHandler, SessionHandler2, TransferEventHandler, ErrorHandler,
        CommandVisitor, SimpleEventListener, ConnectListener, StringMessageHandler, TransferEventHandler4, StringHandler,
        ResponseEventHandler4, TextEventHandler, ValueEventListener, TimestampedEventListener, TimestampedMessageHandler,
        SettingsChangedEvent {
    /**
     * A single set of codec instances, shared by all connections and registered into each context
     * by registerCommands.
     */
    protected static final MessageCodec[] commands = {new NameCodec(),
            new NumericMessageCodec(), new RetrieveCommandCodec(), new FrameCodec2(), new TextMessageCodec(),
            new ChannelNameCodec(), new EmptyRecordCodec(), new ConnectEventCodecFactory(), new FrameCodec(),
            new NamedCommandCodec(), new ResultEventCodec(), new TextResponseCodec(), new StringSerializer(),
            new StringRecordCodec(), new TimestampCodec(), new TimestampedSerializer(), new TimedStringCodec()};

    /** The session attribute that keeps the file named by the rename-from command until the rename-to command. */
    protected static final String RENAME_FROM_KEY = VfsCommandHandler.class.getName() + ".renameFrom";

    public void handle(ConnectionEvent2 connection) {
        ServiceContext context = connection.getConnection();
        // Codecs are registered before the handlers are bound.
        registerCommands(context);
        bindEvents(context);
    }

    public void onExecRequest(ExecRequest command) {
        ServiceContext context = command.getServiceContext();

        try {
            // The account and the file system are fetched first, so an InetException here ends
            // with 530 before any file is touched.
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(command.getValue());

            // checkReadAccess asks the session to approve an upload, posts a DirectoryRequest, and
            // turns any failure into a PermissionException, which is answered with 552.
            checkReadAccess(context, account, file);
            checkAccess(context, file);

            // The stream opens at the file's current length rather than at lastTime; for a
            // 1000-byte file the offset is 1000.
            OutputStream messageOut = file.getOutputStream(file.getLength());
            // If opening the stream fails, no task is started and the catch answers 450.
            TaskHandle task = startTask(context);
            new ListEvent(context, account, file).fire();
            task.transfer(messageOut, new FileTransferListener2(context, account, file, task, false));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (PermissionException ex) {
            sendMessageById(context, 552);
        } catch (HandleException ex) {
        } catch (Throwable t) {
            sendMessageById(context, 450);
        } finally {
            // Reset in finally, so an offset set by an earlier command applies to at most one
            // transfer, even one that fails.
            SessionAttributes.setLastTime(0L, context);
            command.setHandled();
        }
    }

    public void handle13(SizeRequest command) {
        ServiceContext context = command.getServiceContext();

        try {
            // Only a file system is required here, not an account.
            requireFileSystem(context);
            // Stores the given size as lastTime, which the next upload or download uses as its
            // start offset, and acknowledges with 350.
            SessionAttributes.setLastTime(command.getSize(), context);
            sendMessageById(context, 350);
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } finally {
            command.setHandled();
        }
    }

    public void onDownload(TextMessage4 client) {
        ServiceContext context = client.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(client.getPath());

            // checkWriteAccess asks the session to approve a download, passing the failure count,
            // then posts a FileRequest; any failure there is answered with 552.
            checkWriteAccess(context, account, file);
            checkAccess(context, file);

            // Reading starts at the lastTime offset; for example, after a size command of 500, the
            // transfer begins at byte 500.
            InputStream messageIn = file.getInputStream(SessionAttributes.getLastTime(context));
            TaskHandle task = startTask(context);
            // The start event fires before the transfer begins; a HandleException from it ends the
            // command with no reply.
            new VfsDownloadStartedEvent(context, account, file).fire();
            task.transfer(messageIn, new FileTransferListener(context, account, file, task));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (PermissionException ex) {
            sendMessageById(context, 552);
        } catch (HandleException ex) {
        } catch (Throwable t) {
            sendMessageById(context, 450);
        } finally {
            // Reset in finally, so the offset is not reused by a later download.
            SessionAttributes.setLastTime(0L, context);
            client.setHandled();
        }
    }

    public void handle(NamedRequest command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(command.getValue());

            checkReadAccess(context, account, file);
            checkAccess(context, file);

            // Same steps as the append path, but the stream opens at lastTime, which is 0 unless a
            // size command came just before.
            OutputStream messageOut = file.getOutputStream(SessionAttributes.getLastTime(context));
            TaskHandle task = startTask(context);
            new ListEvent(context, account, file).fire();
            // false marks this as an ordinary upload, as opposed to the unique-file path.
            task.transfer(messageOut, new FileTransferListener2(context, account, file, task, false));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (PermissionException ex) {
            sendMessageById(context, 552);
        } catch (HandleException ex) {
        } catch (Throwable t) {
            sendMessageById(context, 450);
        } finally {
            SessionAttributes.setLastTime(0L, context);
            command.setHandled();
        }
    }

    public void handleTransfer(TextMessage command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            // The target is a new file made in the current directory by createUniqueFile from the
            // given text, not a file resolved by path.
            VfsFile file = fileSystem.getCurrentDirectory().createUniqueFile(command.getText());

            checkReadAccess(context, account, file);
            checkAccess(context, file);

            // Writing always starts at 0 here, so any lastTime offset is ignored.
            OutputStream messageOut = file.getOutputStream(0L);
            TaskHandle task = startTask(context);
            new ListEvent(context, account, file).fire();
            // true is passed only on this unique-file path.
            task.transfer(messageOut, new FileTransferListener2(context, account, file, task, true));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (PermissionException ex) {
            sendMessageById(context, 552);
        } catch (HandleException ex) {
        } catch (Throwable t) {
            sendMessageById(context, 450);
        } finally {
            SessionAttributes.setLastTime(0L, context);
            command.setHandled();
        }
    }

    public void handle12(EmptyMessage command) {
        ServiceContext context = command.getServiceContext();
        // Clears the lastTime offset so that the next transfer starts at 0.
        SessionAttributes.setLastTime(0L, context);
    }

    /** Changes the working directory. */
    public void visitStringParameterCommand(StringParameterCommand command) {
        // changeDirectory sends every reply itself, so this method only marks the command handled.
        changeDirectory(command.getServiceContext(), command.getParameter());
        command.setHandled();
    }

    /** Changes the working directory to its parent. */
    public void handleEvent(SimpleEvent command) {
        // The parent comes from VirtualPathUtils.parentDir and is resolved against the current
        // directory like any other path.
        changeDirectory(command.getServiceContext(), VirtualPathUtils.parentDir());
        command.setHandled();
    }

    /** Answers the working directory. */
    public void onEvent(ConnectEvent command) {
        ServiceContext context = command.getServiceContext();

        try {
            UserRoot fileSystem = requireFileSystem(context);
            // The path is wrapped in double quotes; for example, /home/a is sent as "/home/a" with
            // 257.
            sendNotification(context, 257, '"' + fileSystem.getCurrentDirectory().getPath() + '"');
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } finally {
            command.setHandled();
        }
    }

    /** Makes a directory. */
    public void handle(StringMessage command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile directory = fileSystem.resolve(command.getText());

            // An existing path, whether a file or a directory, is refused with 550 before any
            // access check.
            if (directory.exists()) {
                sendMessageById(context, 550);
                return;
            }
            new ReadRequest(context, account, directory).check();
            checkAccess(context, directory);

            // The directory is created only after both checks pass, and its event fires after the
            // 257 reply.
            directory.createDirectory();
            sendNotification(context, 257, '"' + directory.getPath() + '"');
            new VfsDirectoryCreateEvent(context, account, directory, true).fire();
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            // Any other failure, access failures included, is answered with 550 here, unlike the
            // transfers, which answer 552.
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Removes a directory. */
    public void handleTransfer(ValidStringCommand command) {
        try {
            // delete catches its own failures and replies itself; finally still marks the command
            // handled.
            delete(command.getServiceContext(), command.getValue(), true);
        } finally {
            command.setHandled();
        }
    }

    /** Deletes a file. */
    public void onString(StringCommand command) {
        try {
            delete(command.getServiceContext(), command.getValue(), false);
        } finally {
            command.setHandled();
        }
    }

    /** Removes the directory (an existing one) or deletes the file (an existing one, not a directory) of the path. */
    private void delete(ServiceContext context, String path, boolean directory) {
        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(path);

            // Removing a directory needs the path to be a directory; deleting a file needs the
            // path to exist and not be a directory. For example, a file delete on a directory path
            // gives 550.
            if (directory ? !file.isDirectory() : !file.exists() || file.isDirectory()) {
                sendMessageById(context, 550);
                return;
            }
            // The write check and the access check both run before anything is deleted.
            new WriteRequest(context, account, file).check();
            checkAccess(context, file);

            file.delete(false);
            // The delete event runs only after the 250 reply has been sent.
            sendMessageById(context, 250);
            new VfsDeleteEvent(context, account, file, directory, true).execute();
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        }
    }

    /** Names the file to rename; the rename-to command that follows renames it. */
    public void handleResponse(StringValueEvent2 command) {
        ServiceContext context = command.getServiceContext();
        // Any pending name is dropped first, so a failed rename-from leaves nothing for a later
        // rename-to.
        context.removeAttribute(RENAME_FROM_KEY);

        try {
            VfsFile file = existingFile(context, command.getValue());

            // existingFile has already answered 550 for a missing file.
            if (file == null) {
                return;
            }
            checkAccess(context, file);

            // Stored only after the access check passes, for the next rename-to to read.
            context.setAttribute(RENAME_FROM_KEY, file);
            sendMessageById(context, 350);
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Renames the file that the rename-from command named. */
    public void handleTextEvent(TextEvent command) {
        ServiceContext context = command.getServiceContext();
        // Read and removed before anything else, so each rename-from serves at most one rename-to,
        // even one that fails.
        VfsFile from = (VfsFile) context.getAttribute(RENAME_FROM_KEY);
        context.removeAttribute(RENAME_FROM_KEY);

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);

            // Without a stored rename-from the reply is 503; the login is still checked before
            // that.
            if (from == null) {
                sendMessageById(context, 503);
                return;
            }
            VfsFile to = fileSystem.resolve(command.getText());

            // Both the source and the target must allow renaming, or the reply is 550.
            if (!from.getPermissions().isFileRenamingAllowed() || !to.getPermissions().isFileRenamingAllowed()) {
                sendMessageById(context, 550);
                return;
            }
            // Only the target is checked here; the source was checked when it was stored.
            checkAccess(context, to);

            from.rename(to);
            sendMessageById(context, 250);
            new VfsRenameEvent(context, account, from, to, true).fire();
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Answers the size of a file. */
    public void handleEvent(ValueEvent command) {
        ServiceContext context = command.getServiceContext();

        try {
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(command.getValue());

            // Directories and missing files are answered with 550; a 2048-byte file is answered
            // with 213 and the text 2048.
            if (!file.exists() || file.isDirectory()) {
                sendMessageById(context, 550);
                return;
            }
            checkAccess(context, file);

            sendNotification(context, 213, Long.toString(file.getLength()));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Sets the modification time of a file. */
    public void onEvent(TimestampedEvent command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            // A missing file has already been answered with 550 inside existingFile.
            VfsFile file = existingFile(context, command.getLabel());

            if (file == null) {
                return;
            }
            new WriteRequest(context, account, file).check();
            checkAccess(context, file);

            // The Date is converted to milliseconds before it is applied.
            file.setModificationTime(command.getDate().getTime());
            sendMessageById(context, 213);
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Answers the modification time of a file, or sets it when the command gives one. */
    public void handle(TimestampedMessage command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            VfsFile file = existingFile(context, command.getText());

            if (file == null) {
                return;
            }
            // Access is checked for both branches; the write check runs only when a time is being
            // set.
            checkAccess(context, file);

            if (command.getDate() == null) {
                Date time = new Date(file.getModificationTime());
                // A new SimpleDateFormat with TimestampedEvent.SECONDS_FORMAT is built on each
                // call and formats in the JVM's default time zone.
                sendNotification(context, 213, new SimpleDateFormat(TimestampedEvent.SECONDS_FORMAT).format(time));
            } else {
                new WriteRequest(context, account, file).check();
                file.setModificationTime(command.getDate().getTime());
                sendMessageById(context, 213);
            }
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** Answers the CRC32 (hexadecimal) of a file or of the range [start, end) of it. */
    public void onRangeRequest(RangeRequest2 command) {
        ServiceContext context = command.getServiceContext();

        try {
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(command.getPath());

            // Besides needing a regular file that exists, the checksum is refused when the file's
            // permissions forbid downloading.
            if (!file.exists() || file.isDirectory() || !file.getPermissions().isFileDownloadingAllowed()) {
                sendMessageById(context, 550);
                return;
            }
            checkAccess(context, file);

            // Missing bounds cover the whole file: no start means 0 and no end means the length.
            // For example, start 100 on a 1000-byte file sums 900 bytes.
            long start = command.getStart() != null ? command.getStart().longValue() : 0L;
            long end = command.getEnd() != null ? command.getEnd().longValue() : file.getLength();
            InputStream in = file.getInputStream(start);
            long checksum;
            try {
                checksum = new StreamChecksum().computeChecksum(in, end - start);
            } finally {
                // Closed in the inner finally, even when computing the checksum fails.
                in.close();
            }
            // Long.toHexString gives lowercase digits without leading zeros; for example, 255 is
            // sent as ff.
            sendNotification(context, 250, Long.toHexString(checksum));
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        } finally {
            command.setHandled();
        }
    }

    /** The file of the path if it exists; else answers 550 and gives null. */
    private VfsFile existingFile(ServiceContext context, String path) throws NotLoggedInException, VfsException {
        // Only a file system is required here, not an account; callers that need one fetch it
        // themselves.
        VfsFile file = requireFileSystem(context).resolve(path);

        if (!file.exists()) {
            sendMessageById(context, 550);
            return null;
        }
        return file;
    }

    protected void changeDirectory(ServiceContext context, String path) {
        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            // The old directory is kept so the change event can report both the old and the new
            // directory.
            VfsFile current = fileSystem.getCurrentDirectory();
            VfsFile directory = fileSystem.resolve(path);

            // Anything that is not a directory is refused with 550.
            if (!directory.isDirectory()) {
                sendMessageById(context, 550);
                return;
            }
            new DeleteRequest(context, account, directory).check();
            checkAccess(context, directory);

            // The new directory is stored by its path string, not as the VfsFile.
            fileSystem.setCurrentDirectory(directory.getPath());
            sendMessageById(context, 250);
            new VfsDirectoryChangeEvent(context, account, current, directory, true).fire();
        } catch (InetException ex) {
            sendMessageById(context, 530);
        } catch (Throwable t) {
            sendMessageById(context, 550);
        }
    }

    protected void registerCommands(ServiceContext context) {
        // Registers the shared commands array into this context's dispatch.
        dispatchEvents(context, commands);
    }

    protected void bindEvents(ServiceContext context) {
        // Binds eighteen command types to this object, one for each handler method above.
        context.bind(ExecRequest.class, this);
        context.bind(SizeRequest.class, this);
        context.bind(TextMessage4.class, this);
        context.bind(NamedRequest.class, this);
        context.bind(TextMessage.class, this);
        context.bind(EmptyMessage.class, this);
        context.bind(StringParameterCommand.class, this);
        context.bind(SimpleEvent.class, this);
        context.bind(ConnectEvent.class, this);
        context.bind(StringMessage.class, this);
        context.bind(ValidStringCommand.class, this);
        context.bind(StringCommand.class, this);
        context.bind(StringValueEvent2.class, this);
        context.bind(TextEvent.class, this);
        context.bind(ValueEvent.class, this);
        context.bind(TimestampedEvent.class, this);
        context.bind(TimestampedMessage.class, this);
        context.bind(RangeRequest2.class, this);
    }

    protected void checkWriteAccess(ServiceContext context, Account account, VfsFile file)
            throws PermissionException {
        try {
            // Any exception from the session check or the posted FileRequest is wrapped, so
            // callers see only a PermissionException.
            SessionAttributes.getSession(context).checkDownload(file, SessionAttributes.getFailureCount(context));
            context.post(new FileRequest(account, file));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }

    protected void checkReadAccess(ServiceContext context, Account account, VfsFile file)
            throws PermissionException {
        try {
            // Uses the request count, unlike the failure count used above, and posts a
            // DirectoryRequest; any exception is wrapped in a PermissionException.
            SessionAttributes.getSession(context).checkUpload(file, SessionAttributes.getRequestCount(context));
            context.post(new DirectoryRequest(account, file));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }
}
