/*
 * Restores one domain's log records from the command line. main parses the arguments. The
 * constructor then starts the database driver service, builds stores, services and managers on
 * this event context, and fires an init request. The components that take an XML factory share
 * one, layered over an enciphered, transacted file source. run resolves the domain named by the
 * single option, dispatches each entry of the domain's record as an EntryEvent, then dispatches a
 * DataRemoveEvent and fires the disposal event. Its finally block stops the driver service and
 * disposes the file source factory.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.EntryEvent;
import com.elrorio.inet.mft.EntrySource;
import com.elrorio.inet.mft.DataRemoveEvent;
import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.inet.mft.RecordEvent;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceFactory;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Command-line tool that restores the log records of one domain.
 */
public final class BackupLogApplication extends CommonEventContext {

    /**
     * Key and IV handed to the cipher factory that wraps the file sources behind the shared XML
     * factory built in the constructor.
     */
    private static final byte[] encryptionKey = new byte[]{};
    private static final byte[] encryptionIv = new byte[]{};

    /**
     * The only command-line option; run reads its value as the domain name, and its names come
     * from applyMask like the other string constants.
     */
    private static final PairOption domainOption =
            new PairOption(
                    applyMask(toMaskedChars("")),
                    applyMask(toMaskedChars("")),
                    true,
                    Integer.MAX_VALUE
            );

    /**
     * Parsed in place by setupCommandLine, so that call must come before run reads the option
     * value.
     */
    private static final CommandLine commandLine = new CommandLine(
            new Option[]{domainOption}
    );

    /**
     * Must stay declared before dbDriverService: instance fields initialize in textual order and
     * createDBDriversService reads this field through getTransactedSource, so moving it below
     * would make that call throw NullPointerException.
     */
    private final DataSourceFactory<String> dataSourceFactory = new TransactedFileSourceFactory("", sourceFilePath);
    /**
     * Built during field initialization, before the constructor body starts it; a failure opening
     * the drivers file propagates out of the constructor.
     */
    private final DBDriverService dbDriverService = createDBDriversService();

    public static void main(String args[]) {
        int i = ServerApplication.instanceCount;
        // Registered process-wide before the constructor builds the enciphered source chain.
        Security.addProvider(new BouncyCastleProvider());
        setupCommandLine(args);
        // Only a failure during construction reaches this catch, because run catches every
        // Throwable itself; such a failure prints messages[0] and the stack trace and exits with
        // status 1, while failures inside run only print a message and main returns normally.
        try {
            new BackupLogApplication().run();
        } catch (Exception e) {
            System.out.println(messages[0]);
            e.printStackTrace();
            System.exit(1);
        }
        if(AbstractEvent.eventDepth6 != 0){
            ServerApplication.instanceCount = ++i;
        }
    }

    /**
     * If the arguments do not parse, prints messages[5] followed by the command line's string form
     * and exits with status 1; on success the parsed values stay in the static commandLine.
     */
    private static void setupCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        }
        catch(Exception e) {
            System.out.println(messages[5] + commandLine);
            System.exit(1);
        }
    }

    private BackupLogApplication() throws Exception {
        // The driver service was built from the drivers file during field initialization and is
        // started here, before any store or service is created.
        dbDriverService.start(this);
        new DataStoreManager(this, dataStoreName, false);

        // Files opened through xmlFileFactory go through the cipher wrapper, which opens them from
        // the transacted factory; this single chain is shared by the five components below that
        // take it.
        EncipheredSource.KeyedFactory keyedFactory = new EncipheredSource.KeyedFactory(dataSourceFactory, encryptionKey, encryptionIv);
        XMLFileFactory xmlFileFactory = new XMLFileFactory<>(keyedFactory);
        new SyslogServiceFactory(this,
                configurationStoreName,
                xmlFileFactory,
                false);
        new EventLogServiceFactory(this,
                descriptorStoreName,
                xmlFileFactory);
        new StatisticsServiceFactory(this, statisticsServiceName, xmlFileFactory);
        new EventArchiveServiceFactory(this, registryStoreName, xmlFileFactory);
        new AccountTemplateManager(this, accountTemplatesName, xmlFileFactory);
        new DomainManager(this, logServiceName, "");
        // Fired only after every component above has been constructed on this context, so any of
        // them that bound a handler during construction receives the request.
        new InitApplicationRequest(this).fire();
    }

    /**
     * Opens the drivers file through getTransactedSource, which depends on dataSourceFactory
     * already being assigned.
     */
    private DBDriverService createDBDriversService() throws Exception {
        DriversFile driversFile = new DriversFile(getTransactedSource(driversFileName));
        return new DBDriverService(driversFile);
    }

    private void run() {
        String domainName = commandLine.getOptionValue(domainOption);

        try {
            DomainResolver domainResolver = new DomainResolver(this, domainName);
            // The resolver is dispatched as an event and carries back the domain; a null result
            // becomes an exception whose text is messages[2] formatted with the domain name as
            // argument {0}, which the generic branch below prints after messages[3].
            Domain domain = domainResolver.dispatch().getDomain();
            if (domain == null) {
                throw new Exception(new MessageFormat(messages[2]).format(new Object[]{domainName}));
            }
            // The record comes from dispatching a RecordEvent for the domain; the DataRemoveEvent
            // and the disposal event after this line run only if restoreLog returns without
            // throwing.
            restoreLog(domain, new RecordEvent(domain).dispatch().getRecord());
            new DataRemoveEvent(domain).dispatch();
            new ApplicationDisposedEvent(this).fire();
        } catch (HandleException e) {
            System.out.println(messages[1]);
        } catch (PermissionException e) {
            System.out.println(messages[4] + e.getMessage());
        } catch (Throwable e) {
            System.out.println(messages[3] + e.getMessage());
        } finally {
            // Runs on success and on every failure path.
            dispose();
        }
    }

    private void dispose() {
        // The driver service is stopped before the factory its drivers file was opened from is
        // disposed.
        dbDriverService.stop();
        dataSourceFactory.dispose();
    }

    /**
     * Pulls entries until nextEntry returns null, dispatching one EntryEvent per entry in order;
     * the finally block resets the record even when a read or a dispatch throws, and an
     * IOException still propagates to run.
     */
    private void restoreLog(Domain domain, EntrySource record) throws IOException {
        int i = ServerApplication.instanceCount;
        FileInfo2 entry;
        try {
            while ((entry = record.nextEntry()) != null) {
                new EntryEvent(domain, entry).dispatch();
                if(i != 0){
                    break;
                }
            }
        }
        finally {
            record.reset();
        }
    }

    /**
     * Returns a new source for fileName from the transacted factory; it is called during field
     * initialization, so it works only once dataSourceFactory is assigned.
     */
    private DataSource getTransactedSource(String fileName) throws Exception {
        return dataSourceFactory.create(fileName);
    }

    /**
     * Assigned in the static block below; all six entries are used: 0 by main, 5 by
     * setupCommandLine, and 1 to 4 by run.
     */
    private static final String[] messages;

    private static final String registryStoreName = applyMask(toMaskedChars(""));
    private static final String descriptorStoreName = applyMask(toMaskedChars(""));
    private static final String configurationStoreName = applyMask(toMaskedChars(""));
    private static final String dataStoreName = applyMask(toMaskedChars(""));
    private static final String logServiceName = applyMask(toMaskedChars(""));
    private static final String statisticsServiceName = applyMask(toMaskedChars(""));
    private static final String driversFileName = applyMask(toMaskedChars(""));
    private static final String accountTemplatesName = applyMask(toMaskedChars(""));
    private static final String sourceFilePath = applyMask(toMaskedChars(""));
    static {
        messages = new String[]{
                applyMask(toMaskedChars("")),
                applyMask(toMaskedChars("")),
                applyMask(toMaskedChars("")),
                applyMask(toMaskedChars("")),
                applyMask(toMaskedChars("")),
                applyMask(toMaskedChars(""))
        };
    }

    /**
     * toCharArray yields a fresh array, so masking never touches the string literal; only a
     * one-character input gets an extra XOR with 0x9 at index 0 before applyMask adds its own key.
     */
    private static char[] toMaskedChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x9;
        }
        return result;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x2d, 0x28, 0x4d, 0x16, 0x9), so a
     * 7-char array uses the keys for positions 0, 1, 2, 3, 4, 0, 1; XOR is its own inverse, so a
     * second identical pass restores the input. The result is interned, so equal results share one
     * String instance.
     */
    private static String applyMask(char[] chars) {
        int l = chars.length;
        for (int i = 0, j = l; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x2d;
                    break;
                case 1:
                    chars[i] ^= 0x28;
                    break;
                case 2:
                    chars[i] ^= 0x4d;
                    break;
                case 3:
                    chars[i] ^= 0x16;
                    break;
                default:
                    chars[i] ^= 0x9;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
