package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.EntryFormat;
import com.elrorio.inet.mft.EntryFormatter;
import com.elrorio.inet.mft.audit.logging.DailyLogFile;
import com.elrorio.inet.mft.audit.logging.LogFile;
import com.elrorio.inet.mft.audit.logging.LogListener;
import com.elrorio.inet.mft.audit.logging.LogSource;
import com.elrorio.inet.mft.audit.logging.MonthlyLogFile;
import com.elrorio.inet.mft.audit.logging.RotatingFileLogger;
import com.elrorio.inet.mft.audit.logging.SizeLogFile;
import com.elrorio.inet.mft.audit.logging.WeeklyLogFile;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Log service factory of the file log: creates the {@link RotatingFileLogger} of a domain configured with a
 * {@link FileLogServiceDescriptor} (directory, rotation strategy, file size in KB) and describes it back.
 */
public class EventLogServiceFactory extends LogService {

    public EventLogServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, RotatingFileLogger.class);

            keepConfiguration(request.getDomain(), request.getConfigurations());
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) request.getDescriptor();
            boolean active = loadConfiguration(request.getDomain(), defaultLogConfiguration).getVerbose();
            request.setService(new RotatingFileLogger(request.getDomain(), new Source(descriptor, active)));
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            request.setError(new ServerException(e));
        }
    }

    public synchronized void handle(DescriptorEvent event) {
        if (!RotatingFileLogger.class.equals(event.getService().getClass())) {
            return;
        }
        final RotatingFileLogger service = (RotatingFileLogger) event.getService();
        final FileLogServiceDescriptor descriptor = new FileLogServiceDescriptor();
        service.applyTo(new LogListener() {
            public void onParser(EntryFormat parser) {
            }

            public void onLogFile(LogFile logFile) {
                descriptor.setDirectory(service.getLogDirectory());
                if (logFile instanceof WeeklyLogFile) {
                    descriptor.setStrategyName(FileLogServiceDescriptor.WEEKLY_STRATEGY);
                } else if (logFile instanceof MonthlyLogFile) {
                    descriptor.setStrategyName(FileLogServiceDescriptor.MONTHLY_STRATEGY);
                } else if (logFile instanceof SizeLogFile) {
                    descriptor.setStrategyName(FileLogServiceDescriptor.FILE_SIZE_STRATEGY);
                    descriptor.setFileSize(((SizeLogFile) logFile).getMaxBytes() / 1024);
                } else {
                    descriptor.setStrategyName(FileLogServiceDescriptor.DAILY_STRATEGY);
                }
            }

            public void onStateChanged(boolean active) {
            }
        });
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, FileLogServiceDescriptor.class, RotatingFileLogger.class);
    }

    public synchronized void handle(LogServiceClassLookup lookup) {
        lookup.addServiceClass(RotatingFileLogger.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return FileLogServiceDescriptor.class.equals(descriptor.getClass());
    }

    private static final class Source implements LogSource {

        private final FileLogServiceDescriptor descriptor;
        private final boolean active;

        Source(FileLogServiceDescriptor descriptor, boolean active) {
            this.descriptor = descriptor;
            this.active = active;
        }

        public EntryFormat getParser() {
            return new EntryFormatter();
        }

        public LogFile getLogFile() {
            String directory = descriptor.getDirectory();
            String strategy = descriptor.getStrategyName();
            if (FileLogServiceDescriptor.WEEKLY_STRATEGY.equals(strategy)) {
                return new WeeklyLogFile(directory);
            }
            if (FileLogServiceDescriptor.MONTHLY_STRATEGY.equals(strategy)) {
                return new MonthlyLogFile(directory);
            }
            if (FileLogServiceDescriptor.FILE_SIZE_STRATEGY.equals(strategy)) {
                return new SizeLogFile(directory, descriptor.getFileSize() * 1024);
            }
            return new DailyLogFile(directory);
        }

        public boolean isActive() {
            return active;
        }
    }
}
