/*
 * Boots the Swing management client. main registers the BouncyCastle security provider, builds the
 * single application object and then fires the start request. Construction sets SSL defaults and
 * the Swing event-thread provider, assembles report metrics and formatters into the static
 * ReportingSettings, and merges built-in workflow action classes with those loaded from a jar. It
 * then attaches the controller, error reporter and phone-authentication panel factories to this
 * event context, binds its two handlers and fires the init request. From then on the object
 * answers ClientSettingsRequest from the tables in its static fields and GetStringRequest from an
 * English resource bundle; a static initializer fills those fields once, running its literals
 * through two masking steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.management.client.ClientController;
import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.inet.mft.management.client.ClientSettingsRequestHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PFServicePanelFactory;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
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
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.actions.AdHocEmailFileTransferAction;
import com.elrorio.inet.mft.workflow.actions.AppendFileAction;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.ConvertFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteAccountsAction;
import com.elrorio.inet.mft.workflow.actions.DeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFilesAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.FileTransferScriptAction;
import com.elrorio.inet.mft.workflow.actions.FtpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.GunzipFileAction;
import com.elrorio.inet.mft.workflow.actions.GzipFileAction;
import com.elrorio.inet.mft.workflow.actions.HttpRequestAction;
import com.elrorio.inet.mft.workflow.actions.JudoScriptAction;
import com.elrorio.inet.mft.workflow.actions.MoveDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.MoveFileAction;
import com.elrorio.inet.mft.workflow.actions.MoveRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.RenameDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.RenameFileAction;
import com.elrorio.inet.mft.workflow.actions.RunProcessAction;
import com.elrorio.inet.mft.workflow.actions.RunReportAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.mft.workflow.actions.SftpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.SqlQueryAction;
import com.elrorio.inet.mft.workflow.actions.SystemConfigurationBackupAction;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.inet.mft.workflow.actions.TarDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.UnzipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.background.EDT;
import com.elrorio.util.gui.background.swing.SwingProvider;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.security.Security;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Acts both as the event context that the objects created in the constructor attach to and as the
 * handler for the two requests bound there. The constructor is private and only main calls it, so
 * one instance exists per run.
 */
public final class GuiClientApplication extends CommonEventContext implements ClientSettingsRequestHandler, GetStringRequest.Handler {
    /**
     * Built-in metrics followed by those found through the extensions jar. The same array
     * reference is stored in ReportingSettings and handed to ClientSettingsRequest.
     */
    private final Metrics[] metrics;
    /**
     * Merged and sorted action classes, computed once in the constructor; a class present both in
     * the defaults and in the jar appears once.
     */
    private final Class[] actionClasses;

    /**
     * Registering BouncyCastle before construction makes its algorithms available to the SSL setup
     * and to anything that runs during init. Security.addProvider appends it at the lowest
     * preference and leaves the list unchanged if a provider of that name is already installed.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        // start runs only after the constructor returns, so the init request has been fired before
        // the start request.
        new GuiClientApplication().start();
    }

    private GuiClientApplication() throws Exception {
        // Runs first so the SSL defaults are in place before any collaborator below is created or
        // any request is fired.
        SSLContextTools.initDefaultParameters(sslParametersName);
        // The EDT helper gets its Swing provider before GUI-related objects are created and before
        // the init request runs.
        EDT.setProvider(new SwingProvider());
        // metrics must be assigned before ReportingSettings takes the reference. The report
        // formatter reads the template source named by strings[3] and receives the merged
        // formatter collection, with extended formatters ahead of the defaults.
        metrics = getMetricses();
        ReportingSettings.metricses = metrics;
        ReportingSettings.reportFormatter = new TemplateReportFormatter(new FileSource(strings[3]), getMetricsFormatters());
        // strings[2] names the directory handed to the formatter environment; the static
        // reportDirectory is built from the same entry.
        ReportingSettings.formatterEnvironment = new FormatterEnvironment(new File(strings[2]));
        // Computed after the reporting setup; ActionClassComparator is given this context while
        // the list is sorted.
        actionClasses = getActionClasses();

        // Each of these receives this context. They are created before the bindings and the init
        // request, so they exist by the time init fires.
        new ClientController(this);
        new AppInitHandler(this);
        new ErrorReporter(this);
        new NoneServicePanelFactory(this);
        new PFServicePanelFactory(this);
        // Registered during construction, before init is fired, so disposal is arranged even if
        // startup later fails at the JVM level.
        setShutdownHook();

        // Binding follows the collaborators but precedes the init request, so anything reacting to
        // initialization can already issue settings and string requests.
        bind(ClientSettingsRequest.class, this);
        bind(GetStringRequest.class, this);

        // Init is fired from inside the constructor; the matching start request comes later from
        // main via start.
        new InitApplicationRequest(this).fire();
    }

    /**
     * Hands over the per-instance metrics and action classes together with the static themes,
     * locale and event tables. supportedLocales holds only English, while availableLocales is
     * every locale the JVM reports.
     */
    public void handle(ClientSettingsRequest settingsRequest) {
        settingsRequest.setSettings(metrics, themes, supportedLocales, availableLocales, eventClasses, actionClasses);
    }

    /**
     * Always looks the code up in the English bundle, whatever locale tables are offered
     * elsewhere. Any failure, such as a missing bundle or key (MissingResourceException) or a null
     * code (NullPointerException from getString), is swallowed before setValue runs, so the
     * request keeps whatever value it already had.
     */
    public void handle(GetStringRequest request) {
        try {
            request.setValue(ResourceBundle.getBundle(resourceBundleName, Locale.ENGLISH).getString(request.getCode()));
        } catch (Exception ignored) {
        }
    }

    private Class[] getActionClasses() {
        boolean singlePass = ControlFlags.singlePass;
        // Built-ins go into the list first, so the contains check below sees them and a jar class
        // equal to a built-in is not added again.
        List list = CollectionTools.list(defaultActionClasses);
        // Candidate classes come from actionsJarFile, narrowed by ActionClassFilter.
        Class[] classes = JarClassLoader.loadClasses(actionsJarFile, new ActionClassFilter());
        for (Class cls : classes) {
            // contains relies on Class.equals, which is identity: a class of the same name defined
            // by a different class loader is a separate object and is added.
            if (!list.contains(cls)) {
                list.add(cls);
            }
            // stops after the first loaded class when the flag is set
            if (singlePass) break;
        }
        // Sorting happens after merging, so the final order comes only from the comparator and not
        // from whether a class was built in or loaded.
        Collections.sort(list, new ActionClassComparator(this));
        return (Class[]) list.toArray(new Class[list.size()]);
    }

    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    private void setShutdownHook() {
        // The hook thread runs DisposeRunner when the JVM shuts down in an orderly way, such as on
        // normal exit; it does not run on a forced halt.
        Runtime.getRuntime().addShutdownHook(new Thread(new DisposeRunner(this)));
    }

    /**
     * Defaults come first and extensions after: with the 14 built-ins and two extension metrics
     * found, the array holds 16 entries in that order. The list from CollectionTools must accept
     * addAll for this to work.
     */
    public Metrics[] getMetricses() throws Exception {
        List list = CollectionTools.list(defaultMetrics);
        list.addAll(getExtendedMetrics());
        return (Metrics[]) list.toArray(new Metrics[list.size()]);
    }

    /**
     * Reads the classes listed under key strings[0] in the extensions jar, turns each into an
     * object with ObjectCreatorFunction configured by strings[1], gathers them through a set
     * appender and keeps only elements for which IsNull does not hold. Elements are not
     * type-checked here; one that is not a Metrics makes the toArray call in getMetricses throw
     * ArrayStoreException.
     */
    private Collection<Metrics> getExtendedMetrics() throws Exception {
        return Algorithms.copyIf(Algorithms.forEach(TransformIterator.iterator(new ManifestClassProvider(extensionsJarName, strings[0]).getClasses(), new ObjectCreatorFunction(strings[1])), CollectionAppender.setAppender()).getCollection(), UnaryPredicate.not(new IsNull<>()));
    }

    private Collection<MetricsFormatter> getMetricsFormatters() throws Exception {
        // Extended formatters start the collection and the defaults are appended after them, the
        // reverse of the order getMetricses uses.
        Collection extendedMetricsFormatters = getExtendedMetricsFormatters();
        // addAll mutates the collection returned by getExtendedMetricsFormatters, so that result
        // must be modifiable.
        extendedMetricsFormatters.addAll(CollectionTools.list(defaultMetricsFormatters));
        return extendedMetricsFormatters;
    }

    public Collection<MetricsFormatter> getExtendedMetricsFormatters() throws Exception {
        // Same pipeline as getExtendedMetrics over the same jar and the same creator argument
        // strings[1]; only the manifest key differs, strings[4] here.
        return Algorithms.copyIf(Algorithms.forEach(TransformIterator.iterator(new ManifestClassProvider(extensionsJarName, strings[4]).getClasses(), new ObjectCreatorFunction(strings[1])), CollectionAppender.setAppender()).getCollection(), UnaryPredicate.not(new IsNull<>()));
    }

    // first decoding step: a single-character string has its character masked with 0x26
    private static char[] toMaskedChars(String s) {
        // toCharArray returns a new array, so the in-place changes here and in applyMask never
        // touch the literal.
        char[] chars = s.toCharArray();
        // Strings of any other length pass through this step unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // second decoding step: XORs each character with a repeating five-value key
    private static String applyMask(char[] chars) {
        // Changes the given array in place and then builds the result string from it.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key slot is the index modulo 5: indexes 0 and 5 take the first case, index 7
            // takes the third (7 % 5 = 2), and indexes 4 and 9 fall to the default.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 38;
                    break;
            }
            // For a one-character input, the single character has been XORed twice by now: once in
            // toMaskedChars and once with the first key here.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Jar name shared by both extension lookups, for metrics and for formatters.
     */
    private static final String extensionsJarName;
    /**
     * Passed to SSLContextTools when the application object is constructed.
     */
    private static final String sslParametersName;
    /**
     * Base name of the bundle used by handle(GetStringRequest).
     */
    private static final String resourceBundleName;
    /**
     * Four theme entries, each built from two decoded strings and handed out only through
     * ClientSettingsRequest.
     */
    private static final ThemeInfo[] themes;
    private static final Locale[] supportedLocales;
    private static final Locale[] availableLocales;
    private static final Metrics[] defaultMetrics;
    /**
     * Title for the shared table formatter; the static block assigns it before tableFormatter,
     * which needs it.
     */
    private static final String tableTitle;
    /**
     * tableFormatter and chartFormatter are single instances shared by all 14 default metrics
     * formatters.
     */
    private static final TableFormatter tableFormatter;
    private static final ChartFormatter chartFormatter;
    private static final File reportDirectory;
    private static final MetricsFormatter[] defaultMetricsFormatters;
    private static final Class[] eventClasses;
    private static final Class[] defaultActionClasses;
    private static final File actionsJarFile;
    /**
     * Decoded entries read by index: 0 and 4 are the ManifestClassProvider keys for extended
     * metrics and formatters, 1 is the ObjectCreatorFunction argument, 2 the report directory and
     * 3 the template source.
     */
    private static final String[] strings;

    static {
        // Entries are filled into a local array that becomes strings only once all five are set.
        String[] decoded = new String[5];
        // Order inside this block matters: tableTitle must precede tableFormatter and strings must
        // precede reportDirectory. The mask helpers are static methods that read no fields, so
        // they can run before any field is set.
        extensionsJarName = applyMask(toMaskedChars(""));
        tableTitle = applyMask(toMaskedChars(""));
        resourceBundleName = applyMask(toMaskedChars(""));
        sslParametersName = applyMask(toMaskedChars(""));
        decoded[0] = applyMask(toMaskedChars(""));
        decoded[1] = applyMask(toMaskedChars(""));
        decoded[2] = applyMask(toMaskedChars(""));
        decoded[3] = applyMask(toMaskedChars(""));
        decoded[4] = applyMask(toMaskedChars(""));
        strings = decoded;
        themes = new ThemeInfo[]{new ThemeInfo(applyMask(toMaskedChars("")), applyMask(toMaskedChars(""))), new ThemeInfo(applyMask(toMaskedChars("")), applyMask(toMaskedChars(""))), new ThemeInfo(applyMask(toMaskedChars("")), applyMask(toMaskedChars(""))), new ThemeInfo(applyMask(toMaskedChars("")), applyMask(toMaskedChars("")))};
        // English is the only locale offered as supported; the next line offers every locale the
        // running JVM reports.
        supportedLocales = new Locale[]{Locale.ENGLISH};
        availableLocales = Locale.getAvailableLocales();
        // The 14 built-in metrics; getMetricses appends extension metrics after them.
        defaultMetrics = new Metrics[]{new GeneralStatistics(), new TopUsers(), new TopHosts(), new TopErrors(), new TopUploads(), new TopExternalUploads(), new TopDownloads(), new TopExternalDownloads(), new TopAttachmentsSent(), new TopAttachmentsReceived(), new HourlyStatistics(), new DailyStatistics(), new MonthlyStatistics(), new LastUserLogon()};
        tableFormatter = new TableFormatter(null, tableTitle);
        // Charts are produced as PNG bar charts.
        chartFormatter = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
        reportDirectory = new File(strings[2]);
        // One formatter per default metric kind, listed in a different order than defaultMetrics,
        // all sharing the same chart and table formatter.
        defaultMetricsFormatters = new MetricsFormatter[]{new GeneralStatisticsFormatter(chartFormatter, tableFormatter), new HourlyStatisticsFormatter(chartFormatter, tableFormatter), new DailyStatisticsFormatter(chartFormatter, tableFormatter), new MonthlyStatisticsFormatter(chartFormatter, tableFormatter), new TopUsersFormatter(chartFormatter, tableFormatter), new TopHostsFormatter(chartFormatter, tableFormatter), new TopUploadsFormatter(chartFormatter, tableFormatter), new TopExternalUploadsFormatter(chartFormatter, tableFormatter), new TopDownloadsFormatter(chartFormatter, tableFormatter), new TopExternalDownloadsFormatter(chartFormatter, tableFormatter), new TopAttachmentsSentFormatter(chartFormatter, tableFormatter), new TopAttachmentsReceivedFormatter(chartFormatter, tableFormatter), new TopErrorsFormatter(chartFormatter, tableFormatter), new LastUserLogonFormatter(chartFormatter, tableFormatter)};
        // Fixed event catalogue returned through ClientSettingsRequest; unlike actions and
        // metrics, nothing from a jar is added to it.
        eventClasses = new Class[]{AccountUpdatedEvent.class, AccountDeletedEvent.class, CommandReceivedEvent.class, CurrentTimeEvent.class, DirectoryChangeEvent.class, DirectoryCreateEvent.class, DirectoryDeleteEvent.class, DirectoryMonitorUpdatedEvent.class, DirectoryMonitorDeletedEvent.class, DirectoryMonitorFileAddedEvent.class, DirectoryMonitorFileChangedEvent.class, DirectoryMonitorFileDeletedEvent.class, DirectoryMonitorQuotaExceededEvent.class, DomainStartedEvent.class, DomainStoppedEvent.class, FailoverSynchronizationEvent.class, FileDeleteEvent.class, FileDownloadAbortedEvent.class, FileDownloadEvent.class, FileDownloadQuotaExceededEvent.class, FileDownloadStartedEvent.class, FileRenameEvent.class, FileTransferQuotaExceededEvent.class, FileUploadAbortedEvent.class, FileUploadEvent.class, FileUploadQuotaExceededEvent.class, FileUploadStartedEvent.class, IPBlockedEvent.class, LogRotatedEvent.class, LogUpdatedEvent.class, ReplySentEvent.class, ReportCompletedEvent.class, ServiceStartEvent.class, ServiceStopEvent.class, TriggerErrorEvent.class, AccountDisabledEvent.class, UserConnectEvent.class, UserDisconnectEvent.class, UserLoginEvent.class, UserLogoutEvent.class, UserPasswordChangedEvent.class, ExternalFileDownloadEvent.class, ExternalFileUploadEvent.class, GroupDeletedEvent.class, GroupUpdatedEvent.class, IPAccessRulesUpdatedEvent.class, ReverseProxyUpdatedEvent.class, ReverseProxyDeletedEvent.class, EmailFileRetrievedEvent.class, EmailFileSentEvent.class};
        // Built-in actions. getActionClasses merges jar-loaded classes into them and re-sorts, so
        // this listing order does not reach the settings.
        defaultActionClasses = new Class[]{AdHocEmailFileTransferAction.class, AppendFileAction.class, CheckEmailAction.class, ConvertFileAction.class, CopyDirectoryAction.class, CopyFileAction.class, CopyRegexFileAction.class, CreateDirectoryAction.class, DeleteAccountsAction.class, DeleteDirectoryAction.class, DeleteFileAction.class, DeleteFilesAction.class, DirectoryDownloadSynchronizationAction.class, DirectoryUploadSynchronizationAction.class, FileTransferScriptAction.class, FtpCreateDirectoryAction.class, FtpDeleteDirectoryAction.class, FtpDeleteFileAction.class, FtpRenameFileAction.class, FtpDirDownloadAction.class, FtpDirUploadAction.class, FtpFileDownloadAction.class, FtpFileUploadAction.class, FtpRegexFileDownloadAction.class, FtpRegexFileUploadAction.class, FtpsCreateDirectoryAction.class, FtpsDeleteDirectoryAction.class, FtpsDeleteFileAction.class, FtpsRenameFileAction.class, FtpsDirDownloadAction.class, FtpsDirUploadAction.class, FtpsFileDownloadAction.class, FtpsFileUploadAction.class, FtpsRegexFileDownloadAction.class, FtpsRegexFileUploadAction.class, GunzipFileAction.class, GzipFileAction.class, HttpRequestAction.class, JudoScriptAction.class, MoveDirectoryAction.class, MoveFileAction.class, MoveRegexFileAction.class, PGPDecryptFileAction.class, PGPEncryptFileAction.class, RenameDirectoryAction.class, RenameFileAction.class, RunProcessAction.class, RunReportAction.class, ScpFileDownloadAction.class, ScpFileUploadAction.class, SendEmailAction.class, SftpCreateDirectoryAction.class, SftpDeleteDirectoryAction.class, SftpDeleteFileAction.class, SftpRenameFileAction.class, SftpDirDownloadAction.class, SftpDirUploadAction.class, SftpFileDownloadAction.class, SftpFileUploadAction.class, SftpRegexFileDownloadAction.class, SftpRegexFileUploadAction.class, SqlQueryAction.class, SystemConfigurationBackupAction.class, SystemOutAction.class, TarDirectoryAction.class, UnzipFileAction.class, ZipFileAction.class, ZipDirectoryAction.class};
        // The jar scanned by getActionClasses; its path goes through the same two masking steps as
        // the other strings.
        actionsJarFile = new File(applyMask(toMaskedChars("")));
    }
}
