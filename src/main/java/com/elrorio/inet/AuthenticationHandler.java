/*
 * Negotiates and installs a session protocol. When a status event arrives for a context whose
 * secondary version is accepted, it prepares the session, binds codecs and its own command
 * listener, announces the connection and starts the handshake. A later text command names a
 * registered handler. The first known name is acknowledged, its handler is installed and the
 * context is marked completed, after which further commands are refused. The overridden factory
 * methods read back the algorithm names that configureSession stores in the context and build
 * ciphers, MACs and compressors from the inherited registries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationHandler
    extends BaseSessionHandler
    implements StatusListener2, TextCommandHandler {

    /**
     * Static, so every instance shares these codecs; bindHandlers registers them after the
     * inherited codecs.
     */
    protected static final MessageCodec2[] handlers = {
        new BytesMessageCodec(),
        new BytesPacketSerializer()
    };

    /**
     * Raw HashMap keyed by command name; handleCommand looks up the incoming command text here.
     */
    private final Map registry = new HashMap();
    
    /**
     * Context attribute key set to Boolean.TRUE once a handler is installed; its presence makes
     * handleCommand refuse any further command.
     */
    protected static final String completedAttribute = applyMask(toMaskedChars(""));

    /**
     * Context attribute keys used by position: configureSession writes negotiated names under
     * several of them and the factory methods read them back, so reordering entries changes which
     * value each method sees.
     */
    private static final String[] attributeNames = {
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
        applyMask(toMaskedChars("")),
    };

    public AuthenticationHandler(Class[] types) {
        super(types);
    }

    /**
     * Assert rejects a null name or handler; registering an existing name replaces the earlier
     * handler.
     */
    public void register(String name, ContextAware handler) {

        Assert.notNull(name);
        Assert.notNull(handler);

        registry.put(name, handler);
    }

    public void unregister(String name) {
        registry.remove(name);
    }

    /**
     * Returns null when nothing is registered under the name.
     */
    public ContextAware getHandler(String name) {
        return (ContextAware)registry.get(name);
    }

    /**
     * Returns a new array of the registered names in HashMap iteration order, which is
     * unspecified; it is empty when nothing is registered.
     */
    public String[] logFineNotice() {
        Collection keys = registry.keySet();
        return (String[])keys.toArray(new String[keys.size()]);
    }

    /**
     * The steps run in a fixed order: session setup, codec binding, event binding, connection
     * event, then handshake. The event is marked handled only on this path, so an unsupported
     * context leaves it unmarked.
     */
    public void onStatus(StatusEvent4 event) {

        ServiceContext context = event.getContext();
        
        if (isSupported(context)) {
        	
            initSession(context);
            bindHandlers(context);
            bindEvents(context);
            new ConnectionEvent2(this, context).dispatchHandlers();
            beginHandshake(context);
            event.setHandled();
        }
    }

    public void handleCommand(TextCommand event) {

        ServiceContext context = event.getContext();
        
        // Refuses with error code 2 if a handler was already installed or the attributeNames[4]
        // attribute is present, so at most one handler is installed per context.
        if(context.getAttribute(completedAttribute) != null || 
        		context.getAttribute(attributeNames[4]) != null){
        	reportError(context, 2, 
        			attributeNames[3]);
        	event.setHandled();
        	return;
        }

        // The command text is the registry key; an unknown name reports error code 7 and leaves
        // the context unchanged.
        ContextAware handler = (ContextAware)registry.get(event.getText());

        if (handler != null) {
        	
        	// The event's data is sent before the handler is installed, and the completed flag is
        	// set last.
        	new ByteArrayMessage(context, event.getData()).send();
            handler.install(context);
            context.setAttribute(completedAttribute, Boolean.TRUE);
        } else {
            reportError(context, 7, 
                attributeNames[5]);
        }
        // Reached on both the success and the unknown-name paths, so every command is consumed
        // here.
        event.setHandled();
    }

    /**
     * Example: version 2.x or 1.99 gives true, while 1.98 or 3.0 gives false. A HandleException
     * while reading the version also gives false instead of propagating.
     */
    protected boolean isSupported(ServiceContext context) {

        try {

            VersionedName version = 
                SessionAttributes2.getSecondary(context);

            // accepts major version 2, or version 1.99
            return 2 == version.getMajor() ||
                (version.getMajor() == 1 && version.getMinor() == 99);
        }
        catch (HandleException e) {
            return false;
        }
    }

    /**
     * Inherited codecs are registered before this class's own handlers.
     */
    protected void bindHandlers(ServiceContext context) {
        registerHandlers(context, codecs);
        registerHandlers(context, handlers);
    }

    @Override
    protected void bindEvents(ServiceContext context) {

        // Keeps the superclass bindings and adds this object for TextCommand events, which then
        // reach handleCommand.
        super.bindEvents(context);

        context.bind(TextCommand.class, this);
    }

    @Override
    protected void configureSession(ServiceContext context) {

        // Both configs must already be in the context, or the getter calls throw
        // NullPointerException. For each category it stores the first entry that findFirstMatch
        // pairs between the secondary and primary lists. The last two categories pass false as the
        // flag instead of true.
        EncryptedConfig primary = 
            (EncryptedConfig)context.getAttribute(
                attributeNames[7]);
        EncryptedConfig secondary = (EncryptedConfig)
            context.getAttribute(attributeNames[8]);

        context.setAttribute(attributeNames[9],
            findFirstMatch(secondary.getIvStrings(),
                primary.getIvStrings(), true));
        context.setAttribute(attributeNames[10],
            findFirstMatch(secondary.getSaltStrings(),
                primary.getSaltStrings(), true));
        context.setAttribute(attributeNames[0],
            findFirstMatch(secondary.getNonceStrings(),
                primary.getNonceStrings(), true));
        context.setAttribute(attributeNames[14],
            findFirstMatch(secondary.getDigestStrings(),
                primary.getDigestStrings(), true));
        context.setAttribute(attributeNames[13],
            findFirstMatch(secondary.getPaddingStrings(),
                primary.getPaddingStrings(), true));
        context.setAttribute(attributeNames[6],
            findFirstMatch(secondary.getMacStrings(),
                primary.getMacStrings(), true));
        context.setAttribute(attributeNames[1],
            findFirstMatch(secondary.getCounterStrings(),
                primary.getCounterStrings(), true));
        context.setAttribute(attributeNames[2],
            findFirstMatch(secondary.getChecksumStrings(),
                primary.getChecksumStrings(), true));
        context.setAttribute(attributeNames[12],
            findFirstMatch(secondary.getSeedStrings(),
                primary.getSeedStrings(), false));
        context.setAttribute(attributeNames[11],
            findFirstMatch(secondary.getTagStrings(),
                primary.getTagStrings(), false));
    }

    @Override
    protected BlockTransform newInboundCipher(ServiceContext context) {

        // Looks up the cipher factory by the name stored under attributeNames[0]. Key and IV
        // lengths come from that factory, and each is derived with its own letter: C for the key
        // and A for the IV.
        String key =
            (String)context.getAttribute(attributeNames[0]);
        CipherFactory factory =
            (CipherFactory)tertiaryRegistry.get(key);

        return factory.createDecryptor(
            deriveKeyBytes(context, factory.getKeyLength(), 'C'),
            deriveKeyBytes(context, factory.getIvLength(), 'A'));
    }

    @Override
    protected BlockTransform newOutboundCipher(ServiceContext context) {

        // Mirrors the inbound cipher using the attributeNames[14] name and the letters D and B, so
        // the two directions share no derivation letter.
        String key =
            (String)context.getAttribute(attributeNames[14]);
        CipherFactory factory =
            (CipherFactory)tertiaryRegistry.get(key);

        return factory.createEncryptor(
            deriveKeyBytes(context, factory.getKeyLength(), 'D'),
            deriveKeyBytes(context, factory.getIvLength(), 'B'));
    }

    @Override
    protected ByteSink newInboundMac(ServiceContext context) {

        // The MAC key length comes from the chosen SubsystemHandler; this inbound MAC derives with
        // E, and the outbound one below derives with F.
        String key =
            (String)context.getAttribute(attributeNames[13]);
        SubsystemHandler factory =
            (SubsystemHandler)quinaryRegistry.get(key);

        return factory.create(
            deriveKeyBytes(context, factory.getKeyLength(), 'E'));
    }

    @Override
    protected ByteSink newOutboundMac(ServiceContext context) {

        String key =
            (String)context.getAttribute(attributeNames[6]);
        SubsystemHandler factory =
            (SubsystemHandler)quinaryRegistry.get(key);

        return factory.create(
            deriveKeyBytes(context, factory.getKeyLength(), 'F'));
    }

    @Override
    protected Encoder2 newInboundCompressor(ServiceContext context) {

        String key =
            (String)context.getAttribute(attributeNames[1]);

        return ((ChannelPair)quaternaryRegistry.get(key)).getOutbound();
    }

    @Override
    protected Encoder2 newOutboundCompressor(ServiceContext context) {

        String key =
            (String)context.getAttribute(attributeNames[2]);

        return ((ChannelPair)quaternaryRegistry.get(key)).getInbound();
    }
    /**
     * Returns the characters of s; when there is exactly one character, it is XOR-ed with 3 before
     * applyMask runs.
     */
    private static char[] toMaskedChars(String s){char[] x=s.toCharArray();if(x.length==1){x[0]^=3;}return x;}
    /**
     * XORs each character in place with a value picked by its index modulo 5, then returns the
     * interned result, so equal keys share one String instance.
     */
    private static String applyMask(char[] x) {
        for(int i=0, j=(x=x).length; i < j; i++)
            x[i] = (char)(x[i] ^ ((i%5)==0?9:((i%5)==1?81:((i%5)==2?98:((i%5)==3?56:3)))));
        return (new String(x)).intern();
    }
}
