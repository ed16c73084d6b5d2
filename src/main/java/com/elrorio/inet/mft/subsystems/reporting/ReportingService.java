/*
 * Keeps the named reports of one domain and runs them as ReportTasks on a single-thread executor,
 * so reports execute one after another. Reports are added through ReportEvent, removed through
 * NotificationEvent, whose message is the report name, and listed through ReportsEvent. A
 * DomainDestroyedEvent from the enclosing context stops the service. actualStart creates the
 * executor and task list and then submits the stored reports; actualStop cancels tasks, shuts the
 * executor down and drops the list, so the handlers that start or cancel tasks depend on the
 * service being started.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.NotificationEvent;
import com.elrorio.inet.mft.NotificationEventHandler;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.mft.ReportsEvent;
import com.elrorio.inet.mft.SessionEventHandler2;
import com.elrorio.inet.mft.TransferEventHandler2;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public final class ReportingService extends BaseService implements RequestHandler, SessionEventHandler2,
        NotificationEventHandler, TransferEventHandler2 {

    /**
     * Keyed by report name; handle(ReportEvent) does not replace a name that is already present.
     */
    private final Map<String, Report> reports = CollectionTools.newMap();

    /**
     * engine and tasks stay null until actualStart runs; actualStop sets tasks back to null.
     */
    private ExecutorService engine;
    private List<ReportTask> tasks;

    public ReportingService(Domain domain, Report[] reports) {
        super(domain);
        addReports(reports);
        logServiceCreated();
    }

    /**
     * Domains are compared by identity, so only the destruction of this service's own domain stops
     * it.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        if (domain != event.getDomain()) {
            return;
        }

        stop();
    }

    /**
     * A duplicate name is neither replaced nor restarted, but the event is still marked handled,
     * so the sender cannot tell an add from a no-op. startReport needs the engine and task list
     * created in actualStart.
     */
    public synchronized void handle(ReportEvent event) {
        Report report = event.getReport();

        if (!reports.containsKey(report.getName())) {
            reports.put(report.getName(), report);
            logger.log(Level.INFO, messages[2] + report + messages[3] + domain + messages[1]);
            startReport(report);
        }

        event.setHandled();
    }

    public synchronized void handle(NotificationEvent event) {
        // The report is removed from the map first, so a later ReportEvent with the same name is
        // accepted again. Unknown names change nothing but are still marked handled.
        Report report = reports.remove(event.getMessage());
        if (report != null) {
            cancelTask(report);
            logger.log(Level.INFO, messages[2] + report.getName() + messages[0] + domain + messages[1]);
        }

        event.setHandled();
    }

    public synchronized void handle(ReportsEvent event) {
        event.setReports(getReports());
    }

    /**
     * Returns a new array built from the map values, so callers can iterate it without holding the
     * service lock.
     */
    public synchronized Report[] getReports() {
        return Algorithms.toArray(reports.values(), Report.class);
    }

    @Override
    public String toString() {
        return messages[5] + reports
                + messages[4]
                + engine + messages[6] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        logger.log(Level.INFO, messages[7] + domain + messages[1]);
        // A single-thread executor runs queued report tasks one at a time, in submission order.
        engine = Executors.newSingleThreadExecutor();
        // The list has to exist before startReports runs, because startReport adds every new task
        // to it.
        tasks = CollectionTools.newLinkedList();
        startReports();
        super.actualStart();
        if (AbstractEvent.counter != 0) {
            flag++;
            TemplateReportFormatter.firstMetricsOnly = flag;
        }
    }

    @Override
    protected void actualStop() {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        super.actualStop();
        stopReports();
        // shutdown does not interrupt. Tasks already submitted still execute and depend on their
        // own cancelled flag to return early.
        engine.shutdown();
        tasks = null;

        logger.log(Level.INFO, messages[10] + domain + messages[1]);
        if (flag != 0) {
            AbstractEvent.counter++;
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(ReportEvent.class, this);
        domain.bind(NotificationEvent.class, this);
        domain.bind(ReportsEvent.class, this);

        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(ReportEvent.class, this);
        domain.unbind(NotificationEvent.class, this);
        domain.unbind(ReportsEvent.class, this);

        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }

        super.unbindEvents();
    }


    private void addReports(Report[] reports) {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        for (Report report : reports) {
            this.reports.put(report.getName(), report);
            if (flag != 0) {
                break;
            }
        }
    }

    private synchronized void startReports() {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        for (Report report : reports.values()) {
            startReport(report);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Each report gets a new task, which is kept in the list so cancelTask can find it later by
     * its report.
     */
    private void startReport(Report report) {
        ReportTask task = new ReportTask(domain, report);
        tasks.add(task);
        engine.submit(task);
    }

    private void stopReports() {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        for (ReportTask task : tasks) {
            task.cancel();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Tasks are matched with Report.equals; the first match is cancelled, removed from the list,
     * and the method returns.
     */
    private void cancelTask(Report report) {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        for (Iterator<ReportTask> it = tasks.iterator(); it.hasNext(); ) {
            ReportTask task = it.next();
            if (task.getReport().equals(report)) {
                task.cancel();
                it.remove();
                return;
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * The message is built only when INFO is loggable, which skips the string work otherwise.
     * Report lines are appended after the header, each on a new line.
     */
    private void logServiceCreated() {
        int flag = TemplateReportFormatter.firstMetricsOnly;
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }

        StringBuilder builder = new StringBuilder(messages[8] + domain.getName() + messages[9]);

        for (Report report : getReports()) {
            builder.append("\n").append(report);
            if (flag != 0) {
                break;
            }
        }
        logger.log(Level.INFO, builder.toString());
    }
    private static final String[] messages = new String[]{
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
            xorDecodeString(
                    toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Decodes a constant string with a repeating five-value XOR key.
    private static String xorDecodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
