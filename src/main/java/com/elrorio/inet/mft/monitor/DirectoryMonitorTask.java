/*
 * Runs one DirectoryMonitor. start takes an initial DirectorySnapshot, subscribes to rename,
 * delete and upload events and to directory requests on the shared EventContext, and schedules
 * periodic rescans at the monitor's timeout. stop reverses all of this. Each rescan retakes the
 * snapshot, checks the quota, then fires added, deleted and changed events for whichever kinds the
 * monitor enables. Between rescans, transfer events inside the watched directory either refresh
 * the snapshot or add uploaded bytes, and directory requests there are refused while the quota is
 * exceeded. Every public entry point and rescan synchronize on the task, so callbacks and rescans
 * run one at a time.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.DirectoryRequestHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DirectoryMonitorTask implements FileRenameEvent.Handler, FileDeleteEvent.Handler, FileUploadEvent.Handler, DirectoryRequestHandler {

    private final EventContext context;
    private final DirectoryMonitor monitor;
    /**
     * Non-null exactly while the task is started. start and stop use it as the running flag, which
     * makes repeated calls to either a no-op.
     */
    private ScheduledFuture<?> scheduledTask;
    /**
     * Created in start before events are bound and cleared in stop after they are unbound. The
     * handlers read it without a null check.
     */
    private DirectorySnapshot snapshot;
    /**
     * Records that the exceeded event has already fired, so checkQuota can skip repeats. It is
     * cleared by start and by a rescan that finds the quota no longer exceeded.
     */
    private boolean quotaReported;
    /**
     * Decoded once at class load; used as the message of the RequestException that refuses
     * directory requests.
     */
    private static final String exceptionMessage = decodeString(encodeChars(""));

    public DirectoryMonitorTask(EventContext context, DirectoryMonitor monitor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    /**
     * The new snapshot scans the directory immediately, so files already present become the
     * previous listing of the first rescan rather than new entries.
     */
    public synchronized void start(ScheduledExecutorService executor) {
        if (scheduledTask != null) {
            return;
        }
        snapshot = new DirectorySnapshot(new File(monitor.getPathname()), monitor.getQuota(), monitor.getMonitorRecursively(), monitor.getLatencyPeriod());
        bindEvents();
        quotaReported = false;
        // The first rescan runs one timeout after start. Each later rescan starts one timeout
        // after the previous one finishes, so rescans never overlap.
        scheduledTask = executor.scheduleWithFixedDelay(new StartupTask(this), monitor.getTimeout(), monitor.getTimeout(), TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (scheduledTask == null) {
            return;
        }
        // Cancels future rescans; passing true also requests interruption of a rescan that is
        // currently running.
        scheduledTask.cancel(true);
        unbindEvents();
        scheduledTask = null;
        snapshot = null;
    }

    /**
     * Order matters: the quota check and the three path lists must all read the listing and total
     * that takeSnapshot has just produced.
     */
    private synchronized void rescan() {
        snapshot.takeSnapshot();
        checkQuota();
        fireAllEvents();
    }

    /**
     * Retakes the snapshot but fires only the quota event, never file events. It fires on every
     * qualifying rename while the quota is exceeded, without consulting quotaReported. Because
     * takeSnapshot rotates the listings, the next rescan compares against this scan and not
     * against the last rescan.
     */
    public synchronized void handle(FileRenameEvent event) {
        if (!event.isLocal() || !snapshot.isUnderDirectory(event.getLocalPath())) {
            return;
        }
        snapshot.takeSnapshot();
        if (snapshot.isQuotaExceeded()) {
            new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
        }
    }

    /**
     * Fires added, deleted and changed events immediately instead of waiting for the next rescan.
     * The quota is not rechecked here.
     */
    public synchronized void handle(FileDeleteEvent event) {
        if (!event.isLocal() || !snapshot.isUnderDirectory(event.getLocalPath())) {
            return;
        }
        snapshot.takeSnapshot();
        fireAllEvents();
    }

    /**
     * Adds the uploaded bytes without rescanning, so the quota can trip between rescans. For
     * example, a limit of 1000 with 900 bytes scanned plus a 200-byte upload gives 1100, which is
     * exceeded, so the event fires. The next takeSnapshot resets the total and recounts from disk.
     */
    public synchronized void handle(FileUploadEvent event) {
        if (!isInMonitoredPath(event.getFile())) {
            return;
        }
        snapshot.addBytes(event.getBytes());
        if (snapshot.isQuotaExceeded()) {
            new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
        }
    }

    /**
     * Uses whatever quota state the last scan or upload left behind. Throwing RequestException
     * refuses the request, and requests outside the watched directory pass unchecked.
     */
    public synchronized void handle(DirectoryRequest request, EventContext ctx) throws Request.RequestException {
        if (!isInMonitoredPath(request.getFile())) {
            return;
        }
        if (snapshot.isQuotaExceeded()) {
            throw new Request.RequestException(request, exceptionMessage);
        }
    }

    /**
     * With singleStep off, the exceeded event fires on the first check that finds the quota
     * exceeded and is then suppressed until a check finds the quota under its limit again.
     */
    private void checkQuota() {
        if (snapshot.isQuotaExceeded()) {
            if (quotaReported) {
                return;
            }
            new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
            quotaReported = true;
            if (!AbstractDirectoryMonitorEvent.singleStep) {
                return;
            }
        }
        quotaReported = false;
    }

    /**
     * Handlers see events in this order within one pass: additions, then deletions, then changes.
     */
    private void fireAllEvents() {
        fireAddedEvents();
        fireDeletedEvents();
        fireChangedEvents();
    }

    /**
     * The monitor flag is read at fire time, so toggling it on a running monitor takes effect at
     * the next rescan or delete event.
     */
    private void fireAddedEvents() {
        boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        if (!monitor.getMonitorAdding()) {
            return;
        }
        for (String path : snapshot.addedPaths()) {
            new DirectoryMonitorFileAddedEvent(context, monitor, new File(path)).fire();
            if (flag) break;
        }
    }

    private void fireDeletedEvents() {
        boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        if (!monitor.getMonitorDeleting()) {
            return;
        }
        for (String path : snapshot.deletedPaths()) {
            new DirectoryMonitorFileDeletedEvent(context, monitor, new File(path)).fire();
            if (flag) break;
        }
    }

    private void fireChangedEvents() {
        boolean flag = AbstractDirectoryMonitorEvent.singleStep;
        if (!monitor.getMonitorChanging()) {
            return;
        }
        for (String path : snapshot.changedPaths()) {
            new DirectoryMonitorFileChangedEvent(context, monitor, new File(path)).fire();
            if (flag) break;
        }
    }

    /**
     * unbindEvents must mirror these four registrations exactly, including the attach and detach
     * pair used for requests.
     */
    private void bindEvents() {
        context.bind(FileRenameEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.attach(this, DirectoryRequest.class);
    }

    private void unbindEvents() {
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.detach(this, DirectoryRequest.class);
    }

    /**
     * Only LocalVirtualFile instances are considered, checked by their real path; any other
     * VfsFile counts as outside the directory.
     */
    private boolean isInMonitoredPath(VfsFile file) {
        return (file instanceof LocalVirtualFile) && snapshot.isUnderDirectory(((LocalVirtualFile) file).getRealPath());
    }

    // Entry point used by the scheduled task to run a rescan.
    static void triggerRescan(DirectoryMonitorTask task) {
        task.rescan();
    }

    /**
     * Returns the string's characters unchanged, except that a string of exactly one character has
     * that character XOR-ed with 88.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 13;
                case 1 -> 83;
                case 2 -> 64;
                case 3 -> 101;
                default -> 88;
            };
        }
        return new String(chars).intern();
    }
}
