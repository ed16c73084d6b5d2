package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.ftp3.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.VfsDownloadStartedEvent;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;

public class VfsCommandHandler extends RequestHandlerBase implements UpdateHandler, ExecRequestHandler, StatusHandler, DownloadHandler, SessionHandler2, TransferEventHandler, ErrorHandler {
    protected static final MessageCodec[] commands = {new NameCodec(),
            new NumericMessageCodec(), new RetrieveCommandCodec(), new FrameCodec2(), new TextMessageCodec()};

    public void handle(ConnectionEvent2 connection) {
        ServiceContext context = connection.getConnection();
        registerCommands(context);
        bindEvents(context);
    }

    public void onExecRequest(ExecRequest command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.resolve(command.getValue());

            checkReadAccess(context, account, file);
            checkAccess(context, file);

            OutputStream messageOut = file.getOutputStream(file.getLength());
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
            SessionAttributes.setLastTime(0L, context);
            command.setHandled();
        }
    }

    public void handle13(SizeRequest command) {
        ServiceContext context = command.getServiceContext();

        try {
            requireFileSystem(context);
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

            checkWriteAccess(context, account, file);
            checkAccess(context, file);

            InputStream messageIn = file.getInputStream(SessionAttributes.getLastTime(context));
            TaskHandle task = startTask(context);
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

            OutputStream messageOut = file.getOutputStream(SessionAttributes.getLastTime(context));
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
            SessionAttributes.setLastTime(0L, context);
            command.setHandled();
        }
    }

    public void handleTransfer(TextMessage command) {
        ServiceContext context = command.getServiceContext();

        try {
            Account account = requireAccount(context);
            UserRoot fileSystem = requireFileSystem(context);
            VfsFile file = fileSystem.getCurrentDirectory().createUniqueFile(command.getText());

            checkReadAccess(context, account, file);
            checkAccess(context, file);

            OutputStream messageOut = file.getOutputStream(0L);
            TaskHandle task = startTask(context);
            new ListEvent(context, account, file).fire();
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
        SessionAttributes.setLastTime(0L, context);
    }

    protected void registerCommands(ServiceContext context) {
        dispatchEvents(context, commands);
    }

    protected void bindEvents(ServiceContext context) {
        context.bind(ExecRequest.class, this);
        context.bind(SizeRequest.class, this);
        context.bind(TextMessage4.class, this);
        context.bind(NamedRequest.class, this);
        context.bind(TextMessage.class, this);
        context.bind(EmptyMessage.class, this);
    }

    protected void checkWriteAccess(ServiceContext context, Account account, VfsFile file)
            throws PermissionException {
        try {
            SessionAttributes.getSession(context).checkDownload(file, SessionAttributes.getFailureCount(context));
            context.post(new FileRequest(account, file));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }

    protected void checkReadAccess(ServiceContext context, Account account, VfsFile file)
            throws PermissionException {
        try {
            SessionAttributes.getSession(context).checkUpload(file, SessionAttributes.getRequestCount(context));
            context.post(new DirectoryRequest(account, file));
        } catch (Exception ex) {
            throw new PermissionException(ex);
        }
    }
}
