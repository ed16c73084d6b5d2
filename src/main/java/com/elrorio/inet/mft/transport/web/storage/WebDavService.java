/*
 * Serves one domain's applet web UI and WebDAV traffic. It reads its settings once from an
 * importer, registers with the shared web controller contexts and domain events, and drops
 * controller requests whose domain name is not its own. An applet login passes a chain of checks,
 * opens a service session, authenticates it, and stores the session and tokens in the HTTP
 * session. Later UI commands, and each WebDAV call on its own fresh session, run a command class
 * looked up by name in that session and built reflectively. UI sessions stay in a synchronized
 * list until their connection event removes them, and WebDAV calls consult that list by remote
 * address to choose the scope of their access check.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationQuery;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.V2Handler;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ConnectionEvent3;
import com.elrorio.inet.NotifyEvent2;
import com.elrorio.inet.StatusEvent3;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements EventContext by delegating to impl, and the several Handler interfaces so the same
 * instance can be bound for each request type it serves.
 */
public class WebDavService extends BaseService implements EventContext, ServiceEventListener, ClientEventListener, RequestHandler, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, V2Handler {
    
    /**
     * Scheme, method, command and redirect constants, assigned once in the static block, which
     * runs before any instance exists.
     */
    private static final String GET_METHOD;
    private static final String HTTP_SCHEME;
    private static final String HTTPS_SCHEME;
    private static final String LOGIN_CMD;
    private static final String DEFAULT_URL;
    
    
    /**
     * Backing context for the EventContext methods; as a field initializer it runs after
     * super(domain), so the inherited domain is already set.
     */
    private final EventContext impl = new CommonEventContext("", domain);
    
    /**
     * Per-scheme and applet permissions, checked at login and in GetAllowedWebUiRequest, and
     * written out by export.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    
    /**
     * Display settings copied into every new session's attributes by createSession.
     */
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean documentViewerEnabled;
    private final String redirectionUrl;
    /**
     * Resource sets keyed by language code; handle(GetDomainResourcesRequest) falls back to the
     * entry under the empty-string key.
     */
    private final Map<String, TaggedProperties> languages;
    private final Map<String, byte[]> icons;
    /**
     * Client context passed to createSession for applet UI logins; handlers added through
     * bindAppletSessionEvent are bound here.
     */
    private final EventContext appletSessionContext;
    
    /**
     * Applet UI sessions opened by login(WebRequest); entries leave the list in
     * handle(ConnectionEvent3). Iterating it must hold the list's own lock, as
     * hasCorrespondedWebSession does.
     */
    private final List<ServiceContext> sessions;

    /**
     * Settings are read from the importer once, here. Events and controllers are bound only after
     * every field is set, so handlers that run once bound see complete state.
     */
    public WebDavService(Domain domain, WebDavService$Importer importer) {
        super(domain);
        this.httpAllowed = importer.getHttpAllowed();
        this.httpsAllowed = importer.getHttpsAllowed();
        this.appletAllowed = importer.getAppletAllowed();
        this.showLoginInfo = importer.getShowLoginInfo();
        this.showAccountLink = importer.getShowAccountLink();
        this.documentViewerEnabled = importer.getDocumentViewerEnabled();
        this.redirectionUrl = importer.getRedirectionUrl();
        this.languages = importer.getLanguages();
        this.icons = importer.getIcons();
        
        this.appletSessionContext = new CommonEventContext("", this.domain);
        this.sessions = Collections.synchronizedList(new ArrayList<ServiceContext>());
        
        logger.log(Level.INFO, strings[15] + this.domain);
        bindEvents();
        
        // bind to the web controllers
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        // The controller contexts are static and shared by every domain's service, which is why
        // each of these handlers first compares the request's domain with this one.
        WebDavController.EVENT_CONTEXT.bind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }
    
    /**
     * Writes back only the three access flags; display settings, languages and icons are not
     * exported.
     */
    public void export(WebDavService$Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
        exporter.setAppletAllowed(appletAllowed);
    }
    
    public String getName() {
        return impl.getName();
    }
    
    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }
    
    public void setEnclosedContext(EventContext enclosedContext) {
        impl.setEnclosedContext(enclosedContext);
    }
    
    public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<H>> eventType) {
    }

    public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<H>> eventType) {
    }
    
    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<H>> requestType) {
    }
    
    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> requestType) {
    }
    
    public <H extends Event.EventHandler, E extends Event<H>> E post(E evt) {
        return null;
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException {
        return null;
    }
    
    public void bind(Class eventType, EventHandler handler) {
        impl.bind(eventType, handler);
    }
    
    public void unbind(Class eventType, EventHandler handler) {
        impl.unbind(eventType, handler);
    }
    
    public <H> Collection<H> getHandlers(Class eventType) {
        return impl.getHandlers(eventType);
    }
    
    public void clearHandlers() {
        impl.clearHandlers();
    }

    public Iterator<Object> attributes() {
        return impl.attributes();
    }
    
    public Object getAttribute(Object key) {
        return impl.getAttribute(key);
    }
    
    /**
     * Returns this rather than impl, so chained calls stay on the service.
     */
    public EventContext setAttribute(Object key, Object value) {
        impl.setAttribute(key, value);
        return this;
    }
    
    public Object removeAttribute(Object key) {
        return impl.removeAttribute(key);
    }
    
    public void clearAttributes() {
        impl.clearAttributes();
    }
    
    /**
     * Announces the service start, using toString() as the service name.
     */
    public void handle(DomainStartedEvent evt) {
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }
    
    public void bindAppletSessionEvent(Class eventType, EventHandler handler) {
        appletSessionContext.bind(eventType, handler);
    }
    
    public void unbindAppletSessionEvent(Class eventType, EventHandler handler) {
        appletSessionContext.unbind(eventType, handler);
    }
    
    /**
     * Fires NotifyEvent for this service before the ServiceStopEvent.
     */
    public void handle(DomainStoppedEvent evt) {
        new NotifyEvent(this).fire();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }
    
    /**
     * The event is bound on the domain's enclosing context rather than the domain itself, so the
     * reference comparison limits destruction to this service's own domain.
     */
    public void handle(DomainDestroyedEvent evt) {
        if (domain == evt.getDomain()) {
            destroy();
        }
    }
    
    /**
     * Only applet UI requests for this domain are taken; anything else returns without setHandled.
     * The login command is processed first; any other command runs only when isCommandRequest
     * finds an established session, otherwise the request is left unhandled as well.
     */
    public void handle(WebRequest req) {
        if (req.isAppletUi() && domain.getName().equals(req.getDomain())) {
            String cmd = req.getRequestContext().getCommandName();
            
            if (LOGIN_CMD.equals(cmd)) {
                processLoginRequest(req);
                return;
            }
            
            if (isCommandRequest(req)) {
                proccessSessionRequest(cmd, req);
            }
        }
    }

    /**
     * Each WebDAV call gets a fresh authenticated session that is disconnected in finally, so no
     * session is kept between calls. The HTTP method name, for example PROPFIND, is the command
     * name createMessage looks up in the session. Any failure, including a stopped domain or a
     * failed login, ends as 503 Service Unavailable, and the request is marked handled in every
     * case.
     */
    public void handle(WebDavRequest req) {
        if (!domain.getName().equals(req.getDomain())) {
            return;
        }
        
        ServiceContext ctx = null;
        
        try{
            assertDomainStarted();

            ctx = login(req);
            createMessage(req.getRequest().getMethod(), new RequestContext(req.getRequest()), new ResponseContext(req.getResponse())).execute();
        }catch(Throwable e){
            req.getResponse().setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        } finally {
            if (ctx != null) {
                ctx.disconnect();
            }
            req.setHandled();
        }
    }

    /**
     * Example: an https request with httpsAllowed false gives false even when appletAllowed is
     * true. This request is bound on the domain itself, so no domain-name check is made.
     */
    public void handle(GetAllowedWebUiRequest req) {
        req.setAppletUiAllowed(appletAllowed && isAllowedScheme(req.getScheme()));
    }

    /**
     * Example: locale fr with no fr entry uses the empty-string entry; if that is missing too,
     * setResources receives null.
     */
    public void handle(GetDomainResourcesRequest req) {
        if (req.isAppletUi() && domain.getName().equals(req.getDomain())) {
            TaggedProperties res = languages.get(req.getLocale().getLanguage());
            
            if (res == null) {
                res = languages.get("");
            }
            
            req.setResources(res);
        }
    }

    /**
     * An unknown image name leaves the request untouched, so no image data is set.
     */
    public void handle(GetDomainImageRequest req) {
        if (!domain.getName().equals(req.getDomainName())) {
            return;
        }
        
        byte[] data = icons.get(req.getImageName());
        
        if (data != null) {
            req.setImageData(data);
        }
    }
    
    /**
     * Undoes the four controller bindings made in the constructor before the base class tears
     * down; without this the static controller contexts would keep calling a destroyed service.
     */
    @Override
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        WebDavController.EVENT_CONTEXT.unbind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }
        
    /**
     * login(WebRequest) binds each UI session to this handler; removing an object that is not in
     * the list has no effect.
     */
    public void handle(ConnectionEvent3 evt) {
        // drop the session from the session list
        sessions.remove(evt.getProtocolContext());
    }
    
    /**
     * Serves as the service name in the start and stop events.
     */
    @Override
    public String toString() {
        return strings[14];
    }

    /**
     * Lifecycle events and GetAllowedWebUiRequest are bound on the domain; DomainDestroyedEvent
     * goes to the enclosing context and is skipped when there is none.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(GetAllowedWebUiRequest.class, this);
        
        EventContext ctx = domain.getEnclosedContext();
        
        if (ctx != null) {
            ctx.bind(DomainDestroyedEvent.class, this);
        }
    }
    
    /**
     * Mirrors bindEvents and lets the base class unbind last.
     */
    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(GetAllowedWebUiRequest.class, this);
        
        EventContext ctx = domain.getEnclosedContext();
        
        if (ctx != null) {
            ctx.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * Throws a ProcessException carrying the key and background text when the condition is false;
     * in a sequence of calls the first failure decides which message the user sees.
     */
    private void assertIsTrue(boolean cdt, String key, String background) throws ProcessException {
        if (!cdt) {
            throw new ProcessException(key, background);
        }
    }
    
    /**
     * Rejects work while the domain is not started, with table keys 32 and 31.
     */
    private void assertDomainStarted() throws ProcessException {
        if (domain instanceof Domain) {
            assertIsTrue(((Domain)domain).isStarted(), strings[32], strings[31]);
        }
    }

    /**
     * Order: domain started, session on the request context closed, circumstances checked, then
     * login; success redirects to DEFAULT_URL. A ProcessException from any step is logged and
     * rendered as the login page with its result filled in; other exceptions are not caught here,
     * but setHandled still runs.
     */
    private void processLoginRequest(WebRequest req) {
        try {
            assertDomainStarted();
            
            RequestContext ctx = new RequestContext(req.getRequest());
            
            ctx.closeSession();
            verifyCircumstances(req, ctx);
            
            login(req);
            
            new RedirectView(DEFAULT_URL).render(req.getRequest(), req.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[30], e);

            e.setupResult(req.getResponseResult());
            createLoginView(req).render(req.getRequest(), req.getResponse());
        } finally {
            req.setHandled();
        }
    }

    /**
     * Checks run in order and the first failure wins. A GET passes only as an auto-login; example:
     * a GET with a login but an empty domain fails the first check with null key and background,
     * while a POST skips it. Then the login must be a valid string, the request's scheme must be
     * permitted, and applet access must be enabled.
     */
    private void verifyCircumstances(WebRequest req, RequestContext ctx) throws ProcessException {
        assertIsTrue(!isGetMethod(ctx) || isAutoLogin(req), null, null);
        assertIsTrue(StringTools.isValidString(req.getLogin()), strings[10], strings[9]);
        assertIsTrue(!isHttpScheme(ctx) || httpAllowed, strings[8], strings[4]);
        assertIsTrue(!isHttpsScheme(ctx) || httpsAllowed, strings[6], strings[7]);
        assertIsTrue(appletAllowed, strings[5], strings[11]);
    }

    /**
     * Builds the JSTL login page from the web application's configuration: the response result
     * plus four model values, namely the denied flag of a fired UiSelectionRequest, the
     * lost-password and domain-visible switches, and the default domain.
     */
    private View createLoginView(WebRequest req) {
        EventContext ctx = WebTools.getWebAppContext(req.getRequest()).getApplicationContext();
        WebConfiguration cfg = new WebConfigurationQuery(ctx).load().getWebConfiguration();
        
        View view = new JstlView(strings[35]).addObject(req.getResponseResult());
        
        view.addObject(strings[37], new UiSelectionRequest(ctx).fire().isDenied());
        view.addObject(strings[36], cfg.getLostPasswordEnabled());
        view.addObject(strings[33], cfg.getDomainVisible());
        view.addObject(strings[34], cfg.getDefaultDomain());
        
        return view;
    }

    /**
     * True only for a GET that carries both a domain and a login.
     */
    private boolean isAutoLogin(WebRequest req) {
        return isGetMethod(req.getRequestContext()) && StringTools.isValidString(req.getDomain()) && StringTools.isValidString(req.getLogin());
    }

    /**
     * The session is bound to ConnectionEvent3 and joins the list before any check, so failed
     * attempts enter it too; each catch disconnects it. Steps: global connection access check,
     * authentication, refusal of a secured account over plain http, storing account, group and
     * entry, transfer limits from a RangeRequest, HTTP session setup, then a success NotifyEvent2.
     * Every failure becomes a ProcessException whose key pair depends on the first matching catch
     * clause.
     */
    private void login(WebRequest req) throws ProcessException {
        ServiceContext session = createSession(req.getRequest(), appletSessionContext);
        
        session.bind(ConnectionEvent3.class, this);
        // add to session list
        sessions.add(session);
        
        try {
            verifyConnectionPermissions(session, true);
            
            PathRequest auth = authenticate(session, req.getLogin(), req.getPassword());
            
            // A secured account may log in only over a scheme other than http; the
            // SecurityException is caught below and mapped to its own error keys.
            if (auth.getAccount().isSecured() && isHttpScheme(req.getRequest().getScheme())) {
                throw new SecurityException();
            }

            session.setAttribute(strings[29], auth.getAccount());
            session.setAttribute(strings[28], auth.getGroup());
            session.setAttribute(strings[26], auth.getEntry());
            
            WebSessionParameters.setTransferLimits(session.post(new RangeRequest()).build(), session);
            setupHttpSession(req, session);
            
            new NotifyEvent2(session, req.getLogin(), true, "").fire();
        } catch (AccessDeniedException e) {
            session.setAttribute(strings[27], e.getMessage());
            session.disconnect();
            throw new ProcessException(strings[16], strings[22]);
        }catch(RequestFailure e) {
            session.setAttribute(strings[27], e.getMessage());
            session.disconnect();
            throw new ProcessException(strings[20], strings[23]);
        }catch(Request.RequestException e){
            session.disconnect();
            throw new ProcessException(strings[19], strings[21]);
        }catch(SecurityException e){
            session.setAttribute(strings[27], strings[18]);
            session.disconnect();
            throw new ProcessException(strings[25], strings[17]);
        }catch(Exception e){
            session.disconnect();
            throw new ProcessException(strings[24] + e, strings[13]);
        }
    }
    
    /**
     * The client is appletSessionContext for UI logins and this service for WebDAV calls. The
     * display settings are stored before ConnectionEvent2 is dispatched, so its handlers can
     * already read them; StatusEvent3 fires last.
     */
    private ServiceContext createSession(HttpServletRequest request, EventContext client) {
        ServiceContext session = new ConnectionContext2(client, new WebConnection(request, null, null), true);
        
        session.setAttribute(strings[0], redirectionUrl);
        session.setAttribute(strings[2], showLoginInfo);
        session.setAttribute(strings[3], showAccountLink);
        session.setAttribute(strings[1], documentViewerEnabled);
        
        new ConnectionEvent2(client, session).dispatchHandlers();
        new StatusEvent3(session).fire();
        
        return session;
    }

    /**
     * global is true for UI logins, and for WebDAV calls from addresses that have no tracked UI
     * session.
     */
    private void verifyConnectionPermissions(ServiceContext session, boolean global) throws Request.RequestException {
        session.post(new AccessCheckEvent(session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), global));
    }

    /**
     * On failure a NotifyEvent2 reports the attempt as unsuccessful with the exception message, or
     * toString() when the message is null, and the same exception is rethrown for the caller's
     * catch clauses.
     */
    private PathRequest authenticate(ServiceContext session, String login, String pass) throws Exception {
        try {
            return session.post(new PathRequest(login, pass, session.getConnection().getRemoteAddress()));
        } catch(Exception e) {
            new NotifyEvent2(session, login, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
            throw e;
        }
    }

    /**
     * The marker attribute named after this class is what isCommandRequest looks for on later
     * requests; the UI token takes its type from the request.
     */
    private void setupHttpSession(WebRequest req, ServiceContext session) {
        RequestContext ctx = req.getRequestContext();
        
        ctx.setSession(session);
        ctx.setHttpSessionAttribute(getClass().getName(), true);

        ctx.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(req.getUiType()));
        ctx.setAuthentication(new AuthToken(req.getDomain(), req.getLogin(), req.getPassword()));
    }

    /**
     * A ResponseResult already stored on the request is carried into the response context when
     * present. A ProcessException is logged at INFO and sets up its own keys; any other Throwable
     * is logged at WARNING with generic key 13. Both render the login page, and setHandled runs in
     * every case.
     */
    private void proccessSessionRequest(String cmd, WebRequest req) {
        try {
            assertDomainStarted();
            
            RequestContext ctx = new RequestContext(req.getRequest());
            ResponseContext res = new ResponseContext(req.getResponse());
            ResponseResult result = WebTools.getResponseResult(req.getRequest());
            
            if (result != null) {
                res.setResult(result);
            }
            
            createMessage(cmd, ctx, res).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, strings[12] + cmd, e);

            e.setupResult(req.getResponseResult());
            createLoginView(req).render(req.getRequest(), req.getResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[12] + cmd, e);

            req.getResponseResult().setErrorKey(strings[13]);
            createLoginView(req).render(req.getRequest(), req.getResponse());
        } finally {
            req.setHandled();
        }
    }

    /**
     * Reads a Class stored in the session under the command name and calls its (RequestContext,
     * ResponseContext) constructor. With no such attribute cls is null and a NullPointerException
     * follows; a class without that constructor gives NoSuchMethodException, and callers treat
     * both as failures. In the WebDAV path the session is read through a fresh RequestContext over
     * the same servlet request that setupHttpSession wrote to.
     */
    private BaseRequest createMessage(String cmd, RequestContext ctx, ResponseContext res) throws Exception {
        Class cls = (Class)ctx.getSession().getAttribute(cmd);
        Constructor ctor = cls.getConstructor(new Class[] { RequestContext.class, ResponseContext.class });
        
        return (BaseRequest)ctor.newInstance(new Object[] { ctx, res });
    }

    /**
     * Runs the same steps as the UI login but without list tracking or catch clauses, so
     * exceptions propagate to handle(WebDavRequest), which answers 503.
     */
    private ServiceContext login(WebDavRequest req) throws Exception {
        ServiceContext session = createSession(req.getRequest(), this);
        
        verifyConnectionPermissions(session, !hasCorrespondedWebSession(session));
        
        PathRequest auth = authenticate(session, req.getLogin(), req.getPassword());
        
        if (auth.getAccount().isSecured() && isHttpScheme(req.getRequest().getScheme())) {
            throw new SecurityException();
        }

        session.setAttribute(strings[29], auth.getAccount());
        session.setAttribute(strings[28], auth.getGroup());
        session.setAttribute(strings[26], auth.getEntry());
        
        WebSessionParameters.setTransferLimits(session.post(new RangeRequest()).build(), session);
        setupHttpSession(req, session);
        
        return session;
    }

    /**
     * Compares remote address strings exactly against every tracked UI session while holding the
     * list's lock, and returns on the first match.
     */
    private boolean hasCorrespondedWebSession(ServiceContext session) {
        synchronized(sessions) {
            String clientAddress = session.getConnection().getRemoteAddress();

            for (ServiceContext ctx : sessions) {
                String address = ctx.getConnection().getRemoteAddress();

                if (address.equals(clientAddress)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Unlike the UI variant, wraps the servlet request in a new RequestContext and always records
     * the applet UI token.
     */
    private void setupHttpSession(WebDavRequest req, ServiceContext session) {
        RequestContext ctx = new RequestContext(req.getRequest());
        
        ctx.setSession(session);
        ctx.setHttpSessionAttribute(getClass().getName(), true);

        ctx.setHttpSessionAttribute(UiToken.class.getName(), UiToken.APPLET);
        ctx.setAuthentication(new AuthToken(req.getDomain(), req.getLogin(), req.getPassword()));
    }

    /**
     * An established UI session needs an HTTP session, the marker written by setupHttpSession, and
     * a service session that is still connected.
     */
    private boolean isCommandRequest(WebRequest req) {
        return req.getRequest().getSession() != null && req.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null && 
            req.getRequestContext().getSession().isConnected();
    }

    /**
     * Method and scheme comparisons ignore case.
     */
    private boolean isGetMethod(RequestContext req) {
        return GET_METHOD.equalsIgnoreCase(req.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext req) {
        return isHttpScheme(req.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext req) {
        return isHttpsScheme(req.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }
    
    /**
     * True only when the scheme is http or https and that scheme's flag is set; any other scheme
     * is refused.
     */
    private boolean isAllowedScheme(String scheme) {
        return (isHttpScheme(scheme) && httpAllowed) || (isHttpsScheme(scheme) && httpsAllowed);
    }

    /**
     * Numbered messages, attribute keys and view names; the static block sizes it to 38, so every
     * index used above must stay within 0 to 37.
     */
    private static final String[] strings;
    static {
        // Fills the five constants and the table once, at class load.
        String[] values = new String[38];
        HTTP_SCHEME = decodeString(toCharArray(""));
        GET_METHOD = decodeString(toCharArray(""));
        HTTPS_SCHEME = decodeString(toCharArray(""));
        DEFAULT_URL = decodeString(toCharArray(""));
        LOGIN_CMD = decodeString(toCharArray(""));
        values[0] = decodeString(toCharArray(""));
        values[1] = decodeString(toCharArray(""));
        values[2] = decodeString(toCharArray(""));
        values[3] = decodeString(toCharArray(""));
        values[4] = decodeString(toCharArray(""));
        values[5] = decodeString(toCharArray(""));
        values[6] = decodeString(toCharArray(""));
        values[7] = decodeString(toCharArray(""));
        values[8] = decodeString(toCharArray(""));
        values[9] = decodeString(toCharArray(""));
        values[10] = decodeString(toCharArray(""));
        values[11] = decodeString(toCharArray(""));
        values[12] = decodeString(toCharArray(""));
        values[13] = decodeString(toCharArray(""));
        values[14] = decodeString(toCharArray(""));
        values[15] = decodeString(toCharArray(""));
        values[16] = decodeString(toCharArray(""));
        values[17] = decodeString(toCharArray(""));
        values[18] = decodeString(toCharArray(""));
        values[19] = decodeString(toCharArray(""));
        values[20] = decodeString(toCharArray(""));
        values[21] = decodeString(toCharArray(""));
        values[22] = decodeString(toCharArray(""));
        values[23] = decodeString(toCharArray(""));
        values[24] = decodeString(toCharArray(""));
        values[25] = decodeString(toCharArray(""));
        values[26] = decodeString(toCharArray(""));
        values[27] = decodeString(toCharArray(""));
        values[28] = decodeString(toCharArray(""));
        values[29] = decodeString(toCharArray(""));
        values[30] = decodeString(toCharArray(""));
        values[31] = decodeString(toCharArray(""));
        values[32] = decodeString(toCharArray(""));
        values[33] = decodeString(toCharArray(""));
        values[34] = decodeString(toCharArray(""));
        values[35] = decodeString(toCharArray(""));
        values[36] = decodeString(toCharArray(""));
        values[37] = decodeString(toCharArray(""));
        strings = values;
    }
    
    /**
     * Single-character input gets one extra XOR with '{' before decodeString; other lengths pass
     * through unchanged. String.toCharArray returns a fresh array, so decodeString may overwrite
     * it in place.
     */
    private static char[] toCharArray(String string){
        char[] charArray = string.toCharArray();
        
        if(charArray.length == 1){
            charArray[0] = (char) (charArray[0] ^ '{');
        }
        
        return charArray;
    }
    
    // decodes a string table entry with a rotating XOR key
    private static String decodeString(char[] string){
        // The key cycles 6, 56, 46, 69, 123 by position; example: index 7 gives 7 % 5 = 2, so key
        // 46. Interning makes equal results share one instance.
        for (int i = 0, n = string.length; i < n; ++i) {
            string[i] = (char)(string[i] ^ (i % 5 == 0 ? 6 : (i % 5 == 1 ? 56 : (i % 5 == 2 ? 46 : (i % 5 == 3 ? 69 : 123)))));
        }
        return (new String(string)).intern();
    }
}
