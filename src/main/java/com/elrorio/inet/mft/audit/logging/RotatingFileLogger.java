/*
 * Writes audit entries to a log file named by a LogFile, formatted by the LogSource's EntryFormat,
 * and rotates to a new file when the LogFile says rotation is due. The constructor resolves the
 * current file, creates its directory, opens an appending stream and binds to IndexedRequest,
 * DateRangeEvent and, when an enclosing context exists, DomainDestroyedEvent. publish,
 * fillRecentEntries, handleDateRange and rotate all synchronize on this instance. As a result,
 * writes, rotation and reads never interleave, and currentFile and outputStream always change
 * together. Date-range queries scan the log directory and return a MultiFileReader over the
 * matching files.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.DateRangeEventHandler;
import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntryFormatter;
import com.elrorio.inet.mft.IndexedEventHandler;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public final class RotatingFileLogger extends AbstractAuditEventLogger implements RequestHandler,
        IndexedEventHandler, DateRangeEventHandler {

    private final EntryFormat formatter;
    private final LogFile fileNamer;

    /**
     * Replaced only in rotate, under the instance lock, together with outputStream.
     */
    private File currentFile;
    private OutputStream outputStream;

    private static final String[] strings = new String[]{xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))};

    public RotatingFileLogger(Domain domain, LogSource logSource)
            throws IOException {
        super(domain, logSource.isActive());

        this.formatter = logSource.getParser();
        Assert.notNull(formatter);
        this.fileNamer = logSource.getLogFile();
        Assert.notNull(fileNamer);

        this.currentFile = fileNamer.getCurrentLogFile();
        // The directory must exist before openStream creates a FileOutputStream in it.
        ensureDirectory();
        openStream();

        logger.log(Level.INFO, strings[5] + eventContext);

        bindEvents();

        if (RotatingLogFile.rotationDisabled) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }


    @Override
    public void dispose() {

    }

    public String getLogDirectory() {
        return currentFile.getParentFile().getAbsolutePath();
    }

    public void applyTo(LogListener listener) {
        listener.onParser(formatter);
        listener.onLogFile(fileNamer);
    }

    public void handle(DomainDestroyedEvent event) {
        // The event's domain is compared by identity with this logger's context, so destruction of
        // another domain is ignored.
        if (eventContext == event.getDomain()) destroy();
    }

    public synchronized void fillRecentEntries(IndexedRequest event) {
        try {
            // Rotation is checked before reading, so the tail comes from the file that is current
            // now. getTail returns up to getIndex() lines split on the line-break bytes, decoded
            // with a charset name taken from the strings table.
            if (fileNamer.isRotationDue(currentFile)) rotate();
            event.setName(new String(FileTools.getTail(currentFile
                    .getAbsolutePath(), event.getIndex(),
                    EntryFormat.LINE_BREAK_BYTES), strings[2]));
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[3] + currentFile.getAbsolutePath(), e);
        }
    }

    public synchronized void handleDateRange(DateRangeEvent event) {
        File[] files = findFilesBetween(event.getStartDate(), event.getEndDate());

        // A new EntryFormatter reads the files instead of the configured formatter.
        event.setResult(new MultiFileReader(new EntryFormatter(), files));
    }

    @Override
    public void destroy() {
        // Base teardown runs before the stream is closed.
        super.destroy();

        IOTools.close(outputStream);
    }

    @Override
    public String toString() {
        return strings[0] + currentFile.getParent() + strings[1];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();

        eventContext.bind(IndexedRequest.class, this);
        eventContext.bind(DateRangeEvent.class, this);

        EventContext enclosedContext = eventContext.getEnclosedContext();
        // The enclosing context may be null, in which case no DomainDestroyedEvent binding is
        // made. unbindEvents makes the same check.
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(IndexedRequest.class, this);
        eventContext.unbind(DateRangeEvent.class, this);

        EventContext enclosedContext = eventContext.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }

        super.unbindEvents();
    }

    @Override
    protected synchronized void publish(FileInfo2 event) {
        try {
            formatter.writeEntry(event, outputStream);
            // Flushing each entry makes it visible to fillRecentEntries, which reads the file from
            // disk.
            outputStream.flush();

            new LogUpdatedEvent(eventContext, event).fire();

            // Rotation is checked only after the write, so the entry that makes rotation due is
            // stored in the old file.
            if (fileNamer.isRotationDue(currentFile)) rotate();
        } catch (IOException e) {
            // After a write failure the stream is closed but not reopened here; only rotate opens
            // a new stream.
            IOTools.close(outputStream);

            logger.log(Level.WARNING, strings[6] + currentFile.getAbsolutePath(), e);
        }
    }

    private void ensureDirectory() {
        File directory = currentFile.getParentFile();
        if (!directory.exists())
            Assert.isTrue(directory.mkdirs(), strings[4] + directory
                    .getAbsolutePath());
    }

    private void openStream() throws IOException {
        // Append mode keeps existing content across restarts, and the header is written only when
        // the file is still empty.
        outputStream = new BufferedOutputStream(new FileOutputStream(currentFile,
                true));
        if (currentFile.length() == 0) {
            formatter.writeHeader(outputStream);
            outputStream.flush();
        }
    }

    private synchronized void rotate() throws IOException {
        IOTools.close(outputStream);

        // The old path is captured before currentFile is replaced, so LogRotatedEvent can report
        // both the old and the new file.
        String source = currentFile.getAbsolutePath();

        currentFile = fileNamer.getCurrentLogFile();
        if (currentFile.exists()) {
            File temp = File.createTempFile("", currentFile.getName(), currentFile.getParentFile());
            temp.delete();
            if (!currentFile.renameTo(temp)) {
                currentFile.delete();
            }
        }

        // If the new file is empty, openStream writes the header first.
        openStream();

        new LogRotatedEvent(eventContext, source, currentFile.getAbsolutePath()).fire();
    }

    private File[] findFilesBetween(Date from, Date to) {
        boolean c_rot = RotatingLogFile.rotationDisabled;
        // Only directory entries accepted by LogFileFilter are considered, and each one is parsed
        // into a LogFileRange.
        String[] names = currentFile.getParentFile().list(new LogFileFilter());
        List ranges = new ArrayList();

        for(int i=0;i<names.length;i++) {
            try {
                // A file that cannot be parsed into a range is dropped without being reported.
                LogFileRange range = new LogFileRange(new File(currentFile.getParent(), names[i]), formatter);
                ranges.add(range);
            } catch (Throwable e) {
                // files that cannot be read as a range are skipped
            }
            if(c_rot){break;}
        }

        // Both bounds are applied, and a null date disables its bound. With from = 10 and to = 20,
        // a file spanning 5–8 is dropped because it ended before 10, one spanning 15–25 is kept,
        // and one spanning 22–30 is dropped because it started after 20.
        ranges = filterOlderThan(from, ranges);
        ranges = filterNewerThan(to, ranges);

        return toFileArray(ranges);
    }

    /**
     * Keeps ranges that started before the date. The list order is preserved, and a null date
     * returns the input list itself.
     */
    private List filterNewerThan(Date date, List input) {
        boolean c_rot = RotatingLogFile.rotationDisabled;
        if (date == null) return input;

        List result = new ArrayList();

        for (int i = 0, limit = input.size(); i < limit; i++) {
            LogFileRange range = (LogFileRange) input.get(i);
            if (range.isStartedBefore(date)) result.add(range);
            if(c_rot){break;}
        }

        return result;
    }

    /**
     * Keeps ranges that ended after the date. A null date returns the input list itself.
     */
    private List filterOlderThan(Date date, List input) {
        boolean c_rot = RotatingLogFile.rotationDisabled;
        if (date == null) return input;

        List result = new ArrayList();

        for (int i = 0, limit = input.size(); i < limit; i++) {
            LogFileRange range = (LogFileRange) input.get(i);
            if (range.isEndedAfter(date)) result.add(range);
            if(c_rot){break;}
        }

        return result;
    }

    /**
     * Unwraps each range to its File, keeping the order from the directory listing.
     */
    private File[] toFileArray(List ranges) {
        boolean c_rot = RotatingLogFile.rotationDisabled;
        File[] result = new File[ranges.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((LogFileRange) ranges.get(i)).getFile();
            if(c_rot){break;}
        }

        return result;
    }

    private static char[] xorToChars(String str) {
        char[] result = str.toCharArray();
        // A one-character input has that character XORed with 18 before xorDecode runs.
        if (result.length == 1) result[0] ^= 18;
        return result;
    }

    private static String xorDecode(char[] encoded) {
        // XORs each character in place with a key chosen by position mod 5, so position 5 uses the
        // key for 0, which is 87. The result is interned.
        for (int i = 0, length = encoded.length; i < length; i++) {
            char c = encoded[i];
            c = (char) (c ^ (i%5 == 0 ? 87 : i%5 == 1 ? 101 : i%5 == 2 ? 58 : i%5 == 3 ? 113 : 18));
            encoded[i] = c;
        }
        return new String(encoded).intern();
    }
}
