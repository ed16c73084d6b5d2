/*
 * Writes an uploaded file into the session's base directory. It acknowledges the start message and
 * refuses names that resolve outside that directory. It then streams the stated length into the
 * file, checks and acknowledges the next reply, and finally applies the modification time of any
 * pending range.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUploadWriter extends MessageHandler {
    @Override
    public Class getMessageClass() {
        return FileStartMessage.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession session)
            throws IOException {
        boolean checkpoint = MessageHandler.strictMode;
        checkMessageType(message);

        FileStartMessage fileUpload = (FileStartMessage) message;
        session.send(MessageHandler.defaultMessage);
        session.setName(fileUpload.getFileName());

        File file = new File(session.getBaseDir(), fileUpload.getFileName());
        // Canonical forms resolve ".." and links, so a name like ../x lands outside baseDir and
        // fails the startsWith test; a name that resolves to the directory itself is also refused.
        File baseDir = new File(session.getBaseDir(), ".").getCanonicalFile();
        File target = file.getCanonicalFile();
        if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Invalid file name: " + fileUpload.getFileName());
        }
        // The file is opened only after the name check passes; FileOutputStream creates the file
        // or truncates an existing one.
        FileOutputStream fileOutput = new FileOutputStream(file);
        try {
            session.receiveStream(fileOutput, fileUpload.getLength());
            session.checkReply(session.receive());
            session.send(MessageHandler.defaultMessage);
        } finally {
            // Closed in finally, so the file handle is released even when receiving or the reply
            // check fails.
            IOTools.close(fileOutput);
        }
        // A range set earlier on the session supplies the timestamp and is then cleared, so it is
        // not applied again to a later upload.
        if (session.getRange() != null) {
            file.setLastModified(session.getRange().getModificationTime());
            session.setRange((RangeMessage) null);
        }
        if (checkpoint) {
            AbstractEvent.dispatchDepth++;
        }
    }
}
