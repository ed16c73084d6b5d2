package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsRenameEvent;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;

public class RenameHandler extends AbstractAccountHandler implements SessionEventHandler22 {

    private static final MessageCodec4[] handlers = {
        new LongBytesPairCodec(),
        new IndexedCommandCodec()};

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};


    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(CredentialsEvent.class, this);
        registerAll(context, handlers);
    }

    public void handle(CredentialsEvent event) {
        ServiceContext context = event.getConnection();
        try {
            UserRoot root = getVfsRoot(context);
            VfsFile from = root.getFile(event.getUsername());
            VfsFile to = root.getFile(event.getPassword());

            checkRenamable(context, from, to, root);
            from.rename(to);

            reportSuccess(context, event.getRequestId());
            new VfsRenameEvent(context, getAccount(context), from, to, true).fire();
        } catch (Throwable throwable) {
            reportFailure(context, event.getRequestId(), throwable);
        } finally {
            event.setHandled();
        }
    }

    protected void checkRenamable(ServiceContext context, VfsFile from, VfsFile to, UserRoot root) throws Exception {
        if (!from.getPermissions().isFileRenamingAllowed() || !to.getPermissions().isFileRenamingAllowed()) {
            throw new Exception(strings[1]);
        }


        if (containsNode(from, root)) {
            throw new Exception(strings[0]);
        }
    }

    protected boolean containsNode(VfsFile node, UserRoot root) {
        VfsFile[] vfsFiles = root.getRootFiles();

        for (int i = 0; i < vfsFiles.length; i++) {
            VfsFile vfsFile = vfsFiles[i];

            if (vfsFile.equals(node)) {
                return true;
            }
        }

        return false;
    }

    protected void reportSuccess(ServiceContext context, long provider) {
        new IndexedCommand(context, provider, 0).send();
    }

    protected void reportFailure(ServiceContext context, long provider, Throwable throwable) {
        if (throwable instanceof SecurityException) {
            new IndexedCommand(context, provider, 3).send();
        } else {
            new IndexedCommand(context, provider, 4).send();
        }
    }

    private static char[] toXorChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '\u000b');
        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char ch = data[i];

            switch (i % 5) {
                case 0:
                    ch ^= 46;
                    // '.'
                    break;

                case 1:
                    ch ^= 89;
                    // 'Y'
                    break;

                case 2:
                    ch ^= 7;
                    break;

                case 3:
                    ch ^= 39;
                    // '\''
                    break;

                default:
                    ch ^= 11;
                    break;
            }

            data[i] = ch;
        }

        return new String(data).intern();
    }
}
