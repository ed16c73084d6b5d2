/*
 * Routes events from the event context to configured triggers and builds the actions those
 * triggers start. The constructor groups the triggers by event class once. Starting binds this
 * service to each event kind and to PathPairRequest. Every typed handle method goes to process,
 * which evaluates each enabled matching trigger's expression against one expression context built
 * from the event, builds its actions by reflection, and submits all resulting pairs as one
 * ActionsTask to the executor. A PathPairRequest instead runs one named CurrentTimeEvent trigger
 * on the calling thread. After construction the fields are only read.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationHandler;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededHandler;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededHandler;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.inet.mft.common.LifecycleEventListener;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogRotatedHandler;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedHandler;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.common.ServiceLifecycle;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountEventListener;
import com.elrorio.inet.mft.datastore.FileEventHandler;
import com.elrorio.inet.mft.datastore.DomainEventHandler;
import com.elrorio.inet.mft.PathPairRequest;
import com.elrorio.inet.mft.PathPairRequestHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEventHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEventHandler;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.AccountDisabledHandler;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.inet.mft.security.IPBlockedHandler;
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
import com.elrorio.inet.mft.transport.events.UserLogoutEvent$Handler;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent$Handler;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Action2;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.reflection.MethodParameterCountEqual;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

public class TriggerService extends BaseService
        implements AccountEventHandler, AccountDisabledHandler, AccountEventListener,
            CommandReceivedEvent.Handler, ServiceLifecycle, DirectoryChangeEvent.Handler,
            DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler, DirectoryMonitorDeletedEventHandler,
            DirectoryMonitorFileAddedEventHandler, DirectoryMonitorFileChangedEventHandler,
            DirectoryMonitorFileDeletedEventHandler, DirectoryMonitorQuotaExceededEventHandler,
            DirectoryMonitorUpdatedEventHandler, ServiceEventListener, ClientEventListener,
            EmailFileRetrievedEvent.Handler, EmailFileSentEvent.Handler, LifecycleEventListener,
            ConnectionEventListener, FailoverSynchronizationHandler, FileDeleteEvent.Handler, FileDownloadAbortedEvent.Handler,
            FileDownloadEvent.Handler, FileDownloadQuotaExceededHandler, FileDownloadStartedEvent.Handler, FileRenameEvent.Handler,
            FileTransferQuotaExceededHandler, FileUploadAbortedEvent.Handler, FileUploadEvent.Handler, FileUploadQuotaExceededHandler,
            FileUploadStartedEvent.Handler, FileEventHandler, DomainEventHandler, IPAccessRulesUpdatedHandler,
            IPBlockedHandler, LogRotatedHandler, LogUpdatedHandler, ReplySentEvent.Handler, ReportCompletedHandler,
            ReverseProxyDeletedEvent.Handler,
            ReverseProxyUpdatedEvent.Handler, ServiceStartEvent.Handler, ServiceStopEvent.Handler,
            TriggerErrorHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler,
            UserLoginEvent.Handler, UserLogoutEvent$Handler, UserPasswordChangedEvent$Handler,
        PathPairRequestHandler {
    // Builds the ExpressionContext for each event; process and handle(PathPairRequest) call it
    // once per event, and every trigger for that event then shares the result.
    private final ExpressionContextFactory expressionContextFactory;
    private final ValueFactory valueFactory;
    // Runs the ActionsTask built by process, so trigger actions run off the thread that delivered
    // the event; handle(PathPairRequest) does not use it.
    private final ExecutorService executorService;
    // Kept as the array passed in and returned as is by getTriggers; triggersMap is built from it
    // once, so later changes to its elements are not reflected in the map.
    private final Trigger[] triggers;
    // Maps each event class to its triggers in array order. Lookups use the exact class, with
    // process also trying the direct superclass.
    private final Map<Class, List<Trigger>> triggersMap;
    // Message texts, read by index: 0 is the prefix of the method name matched in createAction, 1
    // is that method's not-found format, 2, 10 and 12 are lifecycle log formats taking the context
    // name, 3 and 11 are warning messages, and 4 to 9 join the fields in toString. Each is built
    // at class load by decode(toChars(...)).
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};


    // All four collaborators and the trigger array are required; Assert.notNull runs before each
    // assignment, so a null argument stops construction before the service is usable.
    public TriggerService(EventContext eventContext,
                          ExpressionContextFactory expressionContextFactory,
                          ValueFactory valueFactory,
                          ExecutorService executorService,
                          Trigger[] triggers) {
        super(eventContext);
        Assert.notNull(expressionContextFactory);
        this.expressionContextFactory = expressionContextFactory;
        Assert.notNull(valueFactory);
        this.valueFactory = valueFactory;
        Assert.notNull(executorService);
        this.executorService = executorService;
        Assert.notNull(triggers);
        this.triggers = triggers;
        // Must come after triggers is assigned, because createTiggersMap reads that field; the map
        // is never rebuilt afterwards.
        triggersMap = createTiggersMap();
        // Runs last because it may call toString, which reads every field including triggersMap.
        logServiceCreated();
    }

    // Each typed handle method passes its event straight to process; which triggers fire depends
    // only on the event's runtime class, not on which overload received it.
    public void handle(AccountDeletedEvent event) {
        process(event);
    }

    public void handle(AccountDisabledEvent event) {
        process(event);
    }

    public void handle(AccountUpdatedEvent event) {
        process(event);
    }

    public void handle(CommandReceivedEvent event) {
        process(event);
    }

    public void handle(CurrentTimeEvent event) {
        process(event);
    }

    public void handle(DirectoryChangeEvent event) {
        process(event);
    }

    public void handle(DirectoryCreateEvent event) {
        process(event);
    }

    public void handle(DirectoryDeleteEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorDeletedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileAddedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileChangedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorFileDeletedEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorQuotaExceededEvent event) {
        process(event);
    }

    public void handle(DirectoryMonitorUpdatedEvent event) {
        process(event);
    }

    public void handle(DomainStartedEvent event) {
        process(event);
    }

    public void handle(DomainStoppedEvent event) {
        process(event);
    }

    public void handle(EmailFileRetrievedEvent event) {
        process(event);
    }

    public void handle(EmailFileSentEvent event) {
        process(event);
    }

    public void handle(ExternalFileDownloadEvent event) {
        process(event);
    }

    public void handle(ExternalFileUploadEvent event) {
        process(event);
    }

    public void handle(FailoverSynchronizationEvent event) {
        process(event);
    }

    public void handle(FileDeleteEvent event) {
        process(event);
    }

    public void handle(FileDownloadAbortedEvent event) {
        process(event);
    }

    public void handle(FileDownloadEvent event) {
        process(event);
    }

    public void handle(FileDownloadQuotaExceededEvent event) {
        process(event);
    }

    public void handle(FileDownloadStartedEvent event) {
        process(event);
    }

    public void handle(FileRenameEvent event) {
        process(event);
    }

    public void handle(FileTransferQuotaExceededEvent event) {
        process(event);
    }

    public void handle(FileUploadAbortedEvent event) {
        process(event);
    }

    public void handle(FileUploadEvent event) {
        process(event);
    }

    public void handle(FileUploadQuotaExceededEvent event) {
        process(event);
    }

    public void handle(FileUploadStartedEvent event) {
        process(event);
    }

    public void handle(GroupDeletedEvent event) {
        process(event);
    }

    public void handle(GroupUpdatedEvent event) {
        process(event);
    }

    public void handle(IPAccessRulesUpdatedEvent event) {
        process(event);
    }

    public void handle(IPBlockedEvent event) {
        process(event);
    }

    public void handle(LogRotatedEvent event) {
        process(event);
    }

    public void handle(LogUpdatedEvent event) {
        process(event);
    }

    public void handle(ReplySentEvent event) {
        process(event);
    }

    public void handle(ReportCompletedEvent event) {
        process(event);
    }

    // Reverse proxy events are bound in bindEvents under their Ftp, Sftp and WebDav classes, but
    // arrive here; process then finds triggers keyed on the common class through its superclass
    // fallback.
    public void handle(ReverseProxyDeletedEvent event) {
        process(event);
    }

    public void handle(ReverseProxyUpdatedEvent event) {
        process(event);
    }

    public void handle(ServiceStartEvent event) {
        process(event);
    }

    public void handle(ServiceStopEvent event) {
        process(event);
    }

    public void handle(TriggerErrorEvent event) {
        process(event);
    }

    public void handle(UserConnectEvent event) {
        process(event);
    }

    public void handle(UserDisconnectEvent event) {
        process(event);
    }

    public void handle(UserLoginEvent event) {
        process(event);
    }

    public void handle(UserLogoutEvent event) {
        process(event);
    }

    public void handle(UserPasswordChangedEvent event) {
        process(event);
    }

    // Runs the trigger whose name equals request.getTarget() among the CurrentTimeEvent triggers,
    // synchronously on the caller's thread. Unlike process, it neither checks isEnabled nor
    // evaluates the trigger's expression, and it always passes true for logAction.
    public boolean handle(PathPairRequest request, EventContext eventContext) throws Request.RequestException {
        // A fresh CurrentTimeEvent supplies both the lookup class and the data for the expression
        // context.
        CurrentTimeEvent event = new CurrentTimeEvent(context);
        Trigger trigger = findTrigger(event.getClass(), request.getTarget());
        // No trigger of that name for CurrentTimeEvent: the request still reports true and nothing
        // runs.
        if (trigger == null) {
            return true;
        }
        try {
            ExpressionContext expressionContext = expressionContextFactory.create(event);
            List<Pair<Trigger, List<Action2>>> actionPairs = CollectionTools.newLinkedList();
            List<Action2> actions = createActions(trigger.getContexts(), expressionContext, true);
            // createActions returns null when any action of the trigger failed to build; that
            // failure is already logged, so the request returns true without running anything.
            if (actions == null) {
                return true;
            }
            actionPairs.add(Pair.pair(trigger, actions));
            ActionsTask actionsTask = new ActionsTask(context, actionPairs);
            // run is called directly rather than submitted, so the request does not return until
            // the actions have finished.
            actionsTask.run();
        } catch (Exception e) {
            // Any failure while building the context, creating actions or running them reaches the
            // caller wrapped with the request, instead of only being logged as in process.
            throw new Request.RequestException(request, e);
        }
        return true;
    }

    public ExpressionContextFactory getExpressionContextFactory() {
        return expressionContextFactory;
    }

    public ValueFactory getValueFactory() {
        return valueFactory;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Trigger[] getTriggers() {
        return triggers;
    }

    @Override
    public String toString() {
        // Puts each field between fixed text pieces and ends with the superclass text;
        // logServiceCreated prints this at CONFIG level.
        return strings[7] + expressionContextFactory + strings[9] + valueFactory + strings[4] + executorService + strings[8]
                + Arrays.asList(triggers) + strings[6] + triggersMap + strings[5] + super.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        // Logs before binding, so the start message comes before any event this service handles.
        logServiceStarted();
        bindEvents();
    }

    @Override
    protected void actualStop() {
        // Unbinds before logging, so no new events reach process after the stop message; tasks
        // already submitted to the executor are not cancelled here.
        unbindEvents();
        logServiceStopped();
    }

    @Override
    protected void bindEvents() {
        // The superclass binds first; unbindEvents undoes this order by calling super last.
        super.bindEvents();
        context.bind(AccountDeletedEvent.class, this);
        context.bind(AccountDisabledEvent.class, this);
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(CommandReceivedEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(DirectoryChangeEvent.class, this);
        context.bind(DirectoryCreateEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
        context.bind(DirectoryMonitorDeletedEvent.class, this);
        context.bind(DirectoryMonitorFileAddedEvent.class, this);
        context.bind(DirectoryMonitorFileChangedEvent.class, this);
        context.bind(DirectoryMonitorFileDeletedEvent.class, this);
        context.bind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.bind(DirectoryMonitorUpdatedEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        context.bind(EmailFileSentEvent.class, this);
        context.bind(ExternalFileDownloadEvent.class, this);
        context.bind(ExternalFileUploadEvent.class, this);
        context.bind(FailoverSynchronizationEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileDownloadAbortedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDownloadQuotaExceededEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(FileTransferQuotaExceededEvent.class, this);
        context.bind(FileUploadAbortedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileUploadQuotaExceededEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
        context.bind(IPBlockedEvent.class, this);
        context.bind(LogRotatedEvent.class, this);
        context.bind(LogUpdatedEvent.class, this);
        context.bind(ReplySentEvent.class, this);
        context.bind(ReportCompletedEvent.class, this);
        // The three remote resource kinds are bound one by one rather than through the common
        // reverse proxy classes that the handle methods take.
        context.bind(FtpReverseProxyDeletedEvent.class, this);
        context.bind(SftpReverseProxyDeletedEvent.class, this);
        context.bind(WebDavReverseProxyDeletedEvent.class, this);
        context.bind(FtpReverseProxyUpdatedEvent.class, this);
        context.bind(SftpReverseProxyUpdatedEvent.class, this);
        context.bind(WebDavReverseProxyUpdatedEvent.class, this);
        context.bind(ServiceStartEvent.class, this);
        context.bind(ServiceStopEvent.class, this);
        context.bind(TriggerErrorEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(UserPasswordChangedEvent.class, this);
        // Attaching registers this service as the handler of PathPairRequest, which reaches
        // handle(PathPairRequest, EventContext).
        context.attach(this, PathPairRequest.class);
    }

    @Override
    protected void unbindEvents() {
        // This list must match bindEvents class for class; a class bound but not unbound would
        // keep delivering events to this instance after stop.
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(AccountDisabledEvent.class, this);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(CommandReceivedEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DirectoryChangeEvent.class, this);
        context.unbind(DirectoryCreateEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
        context.unbind(DirectoryMonitorDeletedEvent.class, this);
        context.unbind(DirectoryMonitorFileAddedEvent.class, this);
        context.unbind(DirectoryMonitorFileChangedEvent.class, this);
        context.unbind(DirectoryMonitorFileDeletedEvent.class, this);
        context.unbind(DirectoryMonitorQuotaExceededEvent.class, this);
        context.unbind(DirectoryMonitorUpdatedEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        context.unbind(EmailFileSentEvent.class, this);
        context.unbind(ExternalFileDownloadEvent.class, this);
        context.unbind(ExternalFileUploadEvent.class, this);
        context.unbind(FailoverSynchronizationEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileDownloadAbortedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDownloadQuotaExceededEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(FileTransferQuotaExceededEvent.class, this);
        context.unbind(FileUploadAbortedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileUploadQuotaExceededEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
        context.unbind(IPBlockedEvent.class, this);
        context.unbind(LogRotatedEvent.class, this);
        context.unbind(LogUpdatedEvent.class, this);
        context.unbind(ReplySentEvent.class, this);
        context.unbind(ReportCompletedEvent.class, this);
        context.unbind(FtpReverseProxyDeletedEvent.class, this);
        context.unbind(SftpReverseProxyDeletedEvent.class, this);
        context.unbind(WebDavReverseProxyDeletedEvent.class, this);
        context.unbind(FtpReverseProxyUpdatedEvent.class, this);
        context.unbind(SftpReverseProxyUpdatedEvent.class, this);
        context.unbind(WebDavReverseProxyUpdatedEvent.class, this);
        context.unbind(ServiceStartEvent.class, this);
        context.unbind(ServiceStopEvent.class, this);
        context.unbind(TriggerErrorEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(UserPasswordChangedEvent.class, this);
        context.detach(this, PathPairRequest.class);
        // Called last, mirroring bindEvents, so this service's own bindings are removed before the
        // superclass ones.
        super.unbindEvents();
    }

    // Groups triggers by getEventClass in array order; duplicates are kept. Example: triggers
    // A(FileUploadEvent), B(UserLoginEvent), C(FileUploadEvent) give FileUploadEvent→[A, C] and
    // UserLoginEvent→[B].
    private Map<Class, List<Trigger>> createTiggersMap() {
        Map<Class, List<Trigger>> result = CollectionTools.newMap();
        Trigger[] allTriggers = triggers;
        int length = allTriggers.length;

        for (int i = 0; i < length; ++i) {
            Trigger trigger = allTriggers[i];
            List<Trigger> list = (List) result.get(trigger.getEventClass());
            // The first trigger seen for a class creates that class's list; later ones append to
            // it, so order within a list follows the array.
            if (list == null) {
                list = CollectionTools.newLinkedList();
                result.put(trigger.getEventClass(), list);
            }

            list.add(trigger);
        }

        return result;
    }

    // Collects all triggers of the event whose expressions hold and hands them to the executor as
    // one task; nothing is run on the caller's thread.
    private void process(AbstractEvent event) {
        // The lookup uses the exact runtime class; a trigger keyed on an interface or on a class
        // two levels up is never found.
        List<Trigger> triggers = (List) triggersMap.get(event.getClass());
        if (triggers == null) {
            // a remote resource's events are fired as their Ftp/Sftp/WebDav kind, its triggers are set on the common kind
            triggers = (List) triggersMap.get(event.getClass().getSuperclass());
        }
        // Returns before creating an expression context when no trigger matches, so events nobody
        // listens for cost only the map lookups.
        if (triggers == null || triggers.isEmpty()) {
            return;
        }
        try {
            ExpressionContext expressionContext = expressionContextFactory.create(event);
            // Actions started by a LogUpdatedEvent get logAction false, which createAction
            // combines with each action's own flag, so none of them log.
            boolean logAction = !(event instanceof LogUpdatedEvent);
            List<Pair<Trigger, List<Action2>>> actionPairs = CollectionTools.newLinkedList();
            Iterator iterator = triggers.iterator();

            while (true) {
                Trigger trigger;
                List<Action2> actions;
                // Skips disabled triggers; when the iterator runs out, the single ActionsTask
                // holding every collected pair is submitted, even if that list is empty.
                do {
                    if (!iterator.hasNext()) {
                        executorService.submit(new ActionsTask(context, actionPairs));
                        return;
                    }

                    trigger = (Trigger) iterator.next();
                } while (!trigger.isEnabled());

                // A trigger whose expression is false, null or whose actions could not all be
                // built adds nothing, and the remaining triggers are still checked.
                if (startTrigger(trigger, expressionContext)) {
                    actions = createActions(trigger.getContexts(), expressionContext, logAction);
                    if (actions != null) {
                        actionPairs.add(Pair.pair(trigger, actions));
                    }
                }
            }
        } catch (ExpressionContextFactory$CreationException e) {
            // Only a failure to create the expression context is caught here; then no trigger for
            // this event runs and only a warning is logged.
            logErrorStartingTriggers(e);
        }
    }

    // Only Boolean.TRUE starts the trigger; null and false both return false because the check is
    // TRUE.equals rather than unboxing.
    private boolean startTrigger(Trigger trigger, ExpressionContext expressionContext) {
        Boolean toStart = (Boolean) trigger.getExpression().evaluate(expressionContext);
        return Boolean.TRUE.equals(toStart);
    }

    // Builds one action per ActionContext, in order. All or nothing: if any action fails, the
    // whole list is replaced by null and the trigger is skipped by its caller.
    private List<Action2> createActions(ActionContext[] actionContexts, ExpressionContext expressionContext, boolean logAction) {
        List<Action2> result = CollectionTools.newLinkedList();

        try {
            ActionContext[] contexts = actionContexts;
            int length = contexts.length;

            for (int i = 0; i < length; ++i) {
                ActionContext actionContext = contexts[i];
                result.add(createAction(actionContext, expressionContext, logAction));
            }

            return result;
        } catch (Exception e) {
            logErrorCreatingActions(e);
            return null;
        }
    }

    // Creates the action through its no-argument constructor, then fills each named parameter by
    // calling the public one-argument method named strings[0] followed by the parameter name.
    private Action2 createAction(ActionContext actionContext, ExpressionContext expressionContext, boolean logAction) throws Exception {
        Class actionClass = actionContext.getActionClass();
        Action2 action = (Action2) actionClass.newInstance();
        String[] parameters = actionContext.getParameters();
        int length = parameters.length;

        for (int i = 0; i < length; ++i) {
            String param = parameters[i];
            // Matching needs public visibility, the exact name and exactly one parameter;
            // overloads with other counts are ignored.
            UnaryPredicate<Method> predicate = (new IsPublicMethod()).and(new MethodNameEquals(strings[0] + param)).and(new MethodParameterCountEqual(1));
            Method method = MethodFinder.find(actionClass, predicate);
            // A parameter with no matching method throws, which makes createActions drop every
            // action of this trigger.
            if (method == null) {
                throw new Exception(String.format(strings[1], strings[0] + param, actionContext.getActionClass().getSimpleName()));
            }

            Class parameterClass = method.getParameterTypes()[0];
            // The raw parameter value is converted by valueFactory to the method's declared
            // parameter type, using the event's expression context, so a value can depend on the
            // event.
            Object argument = valueFactory.create(parameterClass, actionContext.getParameter(param), expressionContext);
            method.invoke(action, argument);
        }

        // Logging stays on only when both the action's own setting and the caller's flag are true;
        // either false turns it off.
        action.setLogAction(action.isLogAction() && logAction);
        // Each action receives the event data as a map taken from the same shared expression
        // context.
        action.setEventContext(expressionContext.asMap());
        return action;
    }

    // Returns the first trigger in array order whose name equals name, or null when the class has
    // no triggers or none matches; only the exact class is searched, without the superclass
    // fallback.
    private Trigger findTrigger(Class<? extends AbstractEvent> cls, final String name) {
        List<Trigger> list = (List<Trigger>) triggersMap.get(cls);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return Algorithms.find(list, new UnaryPredicate<Trigger>() {
            @Override
            public boolean evaluate(Trigger trigger) {
                return trigger.getName().equals(name);
            }
        });
    }

    private void logServiceCreated() {
        // Each log method checks the level first so String.format is skipped when the message
        // would be dropped.
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, String.format(strings[12], context.getName()));
        // The full toString dump is written only when CONFIG is also loggable, after the INFO
        // line.
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, toString());
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, String.format(strings[2], context.getName()));
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, String.format(strings[10], context.getName()));
    }

    private void logErrorStartingTriggers(Exception e) {
        // Warnings pass the exception to the logger so its stack trace is kept with the message.
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, strings[11], e);
    }

    private void logErrorCreatingActions(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, strings[3], e);
    }

    // Copies the string into a new char array; only a single-character string gets an extra XOR of
    // its one character before decode.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1d;
        }
        return cs;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] cs) {
        // Changes the array passed in and builds the result from it, so the caller's array no
        // longer holds its input.
        int length = cs.length;
        for (int i = 0; length > i; i++) {
            char ch = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 29;
                    break;
            }
            cs[i] = (char) (ch ^ key);
        }
        // The decoded text is interned, so equal entries in strings share one String instance.
        return new String(cs).intern();
    }
}
