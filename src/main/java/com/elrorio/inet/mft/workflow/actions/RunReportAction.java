/*
 * Runs one named report and writes its rendered output into a configured directory. execute does
 * nothing when the directory fails StringTools.isValidString. Otherwise it optionally clears the
 * directory and finds the report by a case-insensitive name match among those returned by a
 * ReportsEvent for the domain. It resets that report, fills it with a ReportTask, and renders it
 * through a TemplateReportFormatter that uses the shared METRIC_FORMATS list. execute is
 * synchronized, so two runs on one instance cannot interleave clearing and writing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.ReportsEvent;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.ReportTask;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.util.Collection;

public class RunReportAction
        extends AbstractAction {

    private static final String       DESCRIPTION = unscramble(scramble(""));
    private static final String       CSSCLASS = unscramble(scramble(""));
    /**
     * The table and chart formatters are built once and handed to every metrics formatter below,
     * so all sections share one PNG bar-chart style and the CSSCLASS table class.
     */
    private static final TableFormatter TABLE_FORMAT = new TableFormatter(null, CSSCLASS);
    private static final ChartFormatter CHART_FORMAT = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
    /**
     * Being static, this same list of formatter objects is passed to TemplateReportFormatter on
     * every run of every instance.
     */
    private static final Collection<MetricsFormatter> METRIC_FORMATS
            = CollectionTools.list(new MetricsFormatter[]{new GeneralStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new HourlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new DailyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new MonthlyStatisticsFormatter(CHART_FORMAT, TABLE_FORMAT),

            new TopUsersFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopHostsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopExternalUploadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopExternalDownloadsFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopAttachmentsSentFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopAttachmentsReceivedFormatter(CHART_FORMAT, TABLE_FORMAT),
            new TopErrorsFormatter(CHART_FORMAT, TABLE_FORMAT),

            new LastUserLogonFormatter(CHART_FORMAT, TABLE_FORMAT)});

    /**
     * Three action-specific properties are followed by the shared LOG_ACTION_DESCRIPTOR. Only the
     * first is built with true; the second is edited through a DirectoryField and the third
     * through a BooleanField defaulting to false.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), false, new DirectoryField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    private String  reportName;
    private String  directory;
    private boolean clearDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }

    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    public boolean getClearDirectory() {
        return clearDirectory;
    }

    public void setReportName(String reportName) {
        // A name that fails the validity check is rejected before it is stored; setDirectory has
        // no such check and relies on execute's guard instead.
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    protected synchronized void execute()
            throws Exception {

        if (!StringTools.isValidString(directory)) {
            return;
        }

        // Clearing runs before the report is built and written, so this run's output is never
        // removed by it. If buildReport then throws, the directory has already been emptied.
        prepareDirectory();
        formatReport(buildReport());

        // This is reached only after building, formatting and writing succeed; any exception above
        // propagates and leaves resultMessage untouched.
        resultMessage = decodedStrings[6] + reportName + decodedStrings[5];
    }

    private void prepareDirectory() {
        if (clearDirectory) {
            FileTools.clearDirectory(new File(directory));
        }
    }

    private Report buildReport()
            throws Exception {
        Report result = getReport();
        // The matching report is reset before a ReportTask bound to domain runs over it, and the
        // caller gets task.getReport() rather than the object passed in.
        result.reset();

        ReportTask task = new ReportTask(domain, result);
        task.run();

        return task.getReport();
    }

    private Report getReport()
            throws Exception {

        // Reports are fetched on every call, and the first name equal to reportName ignoring case
        // wins. With entries "Daily" then "DAILY", a reportName of "daily" selects "Daily".
        Report[] reports = new ReportsEvent(domain).dispatch().getReports();
        for (Report report : reports) {
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
            if (AbstractRemoteAction.skipFlag != 0) {
                break;
            }
        }

        // Reached when no name matches; the thrown exception embeds reportName and ends execute
        // before anything is written.
        throw new Exception(decodedStrings[1] + reportName + decodedStrings[0]);
    }

    private void formatReport(Report report)
            throws Exception {

        // The template is read through a FileSource at a fixed path. FormatterEnvironment receives
        // the output directory, and the rendered text goes to a fixed file name inside that same
        // directory.
        ReportFormatter formatter = new TemplateReportFormatter(new FileSource(decodedStrings[4]), METRIC_FORMATS);

        File dir = new File(directory);

        IOTools.writeFile(formatter.format(report, new FormatterEnvironment(dir)),
                new File(dir, decodedStrings[2]),
                decodedStrings[3]);
    }

    /**
     * Indices 0 and 1 wrap the not-found message, 2 is the output file name, 3 is writeFile's
     * third argument, 4 is the template source, and 5 and 6 wrap the result message.
     */
    private static final String[] decodedStrings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };


    /**
     * toCharArray gives a fresh array, so unscramble can XOR it in place without altering the
     * literal. Only a one-char input is changed here.
     */
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        int offset = 0;
        if (chars.length == 1)
            chars[offset] ^= 100;
        return chars;
    }

    // XOR-decodes the encoded string constants with a five-char key
    private static String unscramble(char[] sArray) {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2 and is XORed with 97,
        // while index 10 wraps to 0 and uses 8. intern makes equal results share one String
        // instance.
        for (int i = 0, length = sArray.length; i < length; i++) {
            sArray[i] ^= ((i % 5) == 0) ? 8 : ((i % 5) == 1) ? 112 : ((i % 5) == 2) ? 97 : ((i % 5) == 3) ? 75 : 100;
        }
        return new String(sArray).intern();
    }

}
