/*
 * Creates trigger services for the management server. A create request that carries an
 * EventServiceDescriptor produces a TriggerService, starts it in the request's domain and attaches
 * it to the request. A descriptor event turns a running service back into a descriptor of its
 * triggers. All created services share one static expression context factory, plus this instance's
 * value factory and cached thread pool. Handlers are synchronized on the factory instance. The
 * constructor calls bindEvents after the superclass constructor, adding this factory's
 * EventTypeCollector binding.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessDeniedResult;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.DescriptorEvent;
import com.elrorio.inet.mft.management.server.DescriptorRegistrationEvent;
import com.elrorio.inet.mft.management.server.EventTypeCollector;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServiceCreateRequest;
import com.elrorio.inet.mft.management.server.EventTypeCollectorHandler;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class TriggerServiceFactory extends AbstractServiceFactory implements EventTypeCollectorHandler {

    /**
     * Shared by all instances: the first part reads String and primitive long, int, short, byte
     * and boolean properties, and the second reads dynamic attributes through two named methods.
     */
    private static final ExpressionContextFactory EXPRESSION_CONTEXT_FACTORY;

    static {
        EXPRESSION_CONTEXT_FACTORY = new ExpressionContextFactory$CompoundFactory(
                new PropertyContextFactory(String.class, Long.TYPE, Integer.TYPE, Short.TYPE, Byte.TYPE, Boolean.TYPE),
                new DynamicAttributeContextFactory(xorString(xorChars("")), xorString(xorChars(""))));
    }

    /**
     * Supported primitive types plus String, with the creators listed in the same order as their
     * types. A request for a wrapper class such as Integer.class finds no creator and fails.
     */
    private final ValueFactory VALUE_FACTORY = new CreatorsValueFactory(
            CollectionTools.map(new Class[]{Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, String.class}, CollectionTools.array(new CreatorsValueFactory$Creator[]{
                    new CreatorsValueFactory$BooleanCreator(),
                    new CreatorsValueFactory$ByteCreator(),
                    new CreatorsValueFactory$ShortCreator(),
                    new CreatorsValueFactory$IntegerCreator(),
                    new CreatorsValueFactory$LongCreator(),
                    new CreatorsValueFactory$StringCreator()
            })));

    /**
     * Cached pool: threads are made on demand, reused when idle, and not capped. It is handed to
     * every TriggerService this factory creates.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private static final String logMessage;
    static {
        logMessage = xorString(xorChars(""));
    }

    public TriggerServiceFactory(EventContext context, String identification, DataFileFactory dataFileFactory) {
        super(context, identification, dataFileFactory);
        bindEvents();
    }

    /**
     * Requests with any other descriptor class are ignored. Permission is checked before anything
     * is built, and a denial is reported as AccessDeniedResult. Any other throwable, including one
     * from start, is logged and reported as ServerException. In both cases setService is never
     * reached, so the request carries no service.
     */
    public synchronized void handle(ServiceCreateRequest request) {
        if (!supports(request.getDescriptor())) return;
        try {
            checkPermission(request, TriggerService.class);
            // supports above matched exactly this class, so the cast succeeds.
            EventServiceDescriptor eventServiceDescriptor = (EventServiceDescriptor) request.getDescriptor();
            TriggerService eventService = new TriggerService(request.getDomain(), EXPRESSION_CONTEXT_FACTORY, VALUE_FACTORY, executorService,
                    eventServiceDescriptor.getTriggers());
            eventService.start(request.getDomain());
            request.setService(eventService);
        } catch (PermissionException e) {
            request.setError(new AccessDeniedResult());
        } catch (Throwable t) {
            logger.log(Level.WARNING, logMessage, t);
            request.setError(new ServerException(t));
        }
    }

    /**
     * Answers only exact TriggerService instances, rebuilding the descriptor from the service's
     * current triggers.
     */
    public synchronized void handle(DescriptorEvent event) {
        if (!supports(event.getService())) return;
        TriggerService service = (TriggerService) event.getService();
        event.setDescriptor(new EventServiceDescriptor(service.getTriggers()));
    }

    public synchronized void handle(DescriptorRegistrationEvent event) {
        registerDescriptor(event, EventServiceDescriptor.class, TriggerService.class);
    }

    public synchronized void handle(EventTypeCollector collector) {
        // Adds TriggerService to the types gathered by the collector.
        collector.addType(TriggerService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // This binding routes collector events to handle(EventTypeCollector).
        context.bind(EventTypeCollector.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class comparison, so a subclass of EventServiceDescriptor is not supported.
        return EventServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Exact class match; a subclass of TriggerService is not handled.
        return TriggerService.class.equals(service.getClass());
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 67; break;
                case 1: key = 16; break;
                case 2: key = 98; break;
                case 3: key = 64; break;
                default: key = 70; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 70);
        }
        return chars;
    }
}
