/*
 * Serves one domain's HTML web interface. It takes its settings from an HttpService$Importer once,
 * binds itself to the domain's event context and to the static FrontController and
 * DomainImageController contexts, and answers web, resource, image, UI-permission and email-file
 * requests. Incoming WebRequests are routed by command name to login, download, email-generation,
 * password-reset or session-command processing. Login checks method, scheme and credentials
 * through createSession and login, copies account data into a ConnectionContext and stamps the
 * HTTP session with this class name; that marker later gates session commands, which are built by
 * reflection from a class stored in the session. The EventContext methods are mostly forwarded to
 * an internal CommonEventContext, and the controller bindings made in the constructor are released
 * in destroy, which a matching DomainDestroyedEvent triggers.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.NotifyEvent2;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.StatusEvent3;
import com.elrorio.inet.mft.ConnectionRequestHandler;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.EmailFileListRequestHandler;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.NameRequest;
import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.ClientEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.RequestHandler;
import com.elrorio.inet.mft.common.ServiceEventListener;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.WebConfigurationQuery;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetPasswordMsg;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements EventContext by forwarding to impl, and the listener and handler interfaces through
 * the handle overloads below.
 */
public class HttpService extends BaseService implements EventContext, ServiceEventListener, ClientEventListener, RequestHandler, WebRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler,
    GetDomainImageRequest.Handler, ConnectionRequestHandler, EmailFileListRequestHandler {
    
  /**
   * The method, scheme and command constants are built once at class load by passing each literal
   * through xor and then decode, and the comparisons below match against these values.
   */
  private static final String GET_METHOD                    = decode(xor(""));
  private static final String POST_METHOD                   = decode(xor(""));
  private static final String HTTP_SCHEME                   = decode(xor(""));
  private static final String HTTPS_SCHEME                  = decode(xor(""));
  private static final String LOGIN_CMD                     = decode(xor(""));
  private static final String DOWNLOAD_CMD                  = decode(xor(""));
  private static final String GENERATE_EMAIL_CMD            = decode(xor(""));

  /**
   * Serves both as the fallback redirect target in getContinueUrl and as the fallback key into
   * languages when the request's language has no bundle.
   */
  private static final String DEFAULT_URL                   = "";

  /**
   * Field initializers run after super(domain) returns, so domain here already holds what
   * BaseService stored; most EventContext methods below forward to this object.
   */
  private final EventContext impl                     = new CommonEventContext("", domain);                                  
  
  /**
   * Copied once from the importer and never reassigned; httpAllowed and httpsAllowed gate login by
   * scheme and decide the HTML UI permission answer.
   */
  private final boolean       httpAllowed;
  private final boolean       httpsAllowed;
  private final String        redirectionUrl;
  private final boolean       showLoginInfo;
  private final boolean       showAccountLink;
  private final boolean       showButtonsShortcuts;
  private final boolean       showTransferType;
  private final boolean       showSearch;
  private final boolean       documentViewerEnabled;
  private final boolean       useFlashUploadComponent;
  private final long          connectionTimeout;
  /**
   * Resource bundles keyed by the language code that handle(GetDomainResourcesRequest) takes from
   * Locale.getLanguage.
   */
  private final Map<String, TaggedProperties> languages;
  /**
   * Raw image bytes keyed by the image name a GetDomainImageRequest asks for.
   */
  private final Map<String, byte[]> icons;
  /**
   * May be null, in which case setupHttpSession puts no AutoLogoutToken in the HTTP session.
   */
  private final AutoLogoutTimeout autoLogoutTimeout;
  private final List<Form>    uploadForms;

  /**
   * Shared by the NameRequest and EmailFileListRequest handlers; the list handler adds and stores
   * while holding this object's monitor.
   */
  private final EmailFileRepository  emailFileRepository;
  
  /**
   * Static and public, so one assignment changes the behaviour of every HttpService in the JVM.
   */
  public static boolean debugFlag = false;

  
  //--------------------------------------------------------------------------------------------
  // -- Bootstrap
  //--------------------------------------------------------------------------------------------
  
  public HttpService(Domain domain, HttpService$Importer importer) throws IOException {
    // super(domain) runs before the field initializers, including impl's, which reads domain.
    super(domain);
    httpAllowed                 = importer.getHttpAllowed();
    httpsAllowed                = importer.getHttpsAllowed();
    redirectionUrl              = importer.getRedirectionUrl();
    showLoginInfo               = importer.getShowLoginInfo();
    showAccountLink             = importer.getShowAccountLink();
    showButtonsShortcuts        = importer.getShowButtonsShortcuts();
    showTransferType            = importer.getShowTransferType();
    showSearch                  = importer.getShowSearch();
    documentViewerEnabled       = importer.getDocumentViewerEnabled();
    useFlashUploadComponent     = importer.getUseFlashUploadComponent();
    connectionTimeout           = importer.getConnectionTimeout();
    languages                   = importer.getLanguages();
    icons                       = importer.getIcons();
    autoLogoutTimeout           = importer.getAutoLogoutTimeout();
    uploadForms                 = importer.getUploadForms();
    // Wraps the importer's data file; descriptors added later are persisted through it by store.
    emailFileRepository         = new EmailFileRepository(importer.getEmailTransferDataFile());

    logger.log(Level.INFO, decode(xor("")) + domain);
    // Binds the domain-level handlers first, then registers with the static controller contexts;
    // destroy removes exactly these three controller bindings, so any new binding here needs a
    // matching unbind there.
    bindEvents();
    FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
    FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
    DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    // Only when debugFlag is set, the shared AbstractEvent.counter is raised by one for each
    // constructed service.
    if (debugFlag) {
      int count = AbstractEvent.counter;
      count++;
      AbstractEvent.counter = count;
    }
  }
  
  /**
   * Pushes out only the two scheme flags; the other settings stay inside this service.
   */
  public void export(HttpService$Exporter exporter) {
    exporter.setHttpAllowed(httpAllowed);
    exporter.setHttpsAllowed(httpsAllowed);
  }
  
  
  /**
   * The name and the enclosed context come from impl, not from the BaseService side.
   */
  public String getName() {
    return impl.getName();
  }
  
  public EventContext getEnclosedContext() {
    return impl.getEnclosedContext();
  }
  
  public void setEnclosedContext(EventContext ctx) {
    impl.setEnclosedContext(ctx);
  }
  
  /**
   * Handlers bound here go into impl's registry, which is separate from the domain context that
   * bindEvents uses, so getHandlers lists only bindings made through this object.
   */
  public void bind(Class defined, EventHandler handler) {
    impl.bind(defined, handler);
  }
  
  public void unbind(Class eventclass, EventHandler handler) {
    impl.unbind(eventclass, handler);
  }
  
  public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<H>> eventclass) {
  }
  
  public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<H>> eventclass) {
  }
  
  public <H extends Request.RequestHandler> void attach(H handler,  Class<? extends Request<H>> eventclass) {
  }
  
  public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> eventclass) {
  }
  
  public void clearHandlers() {
    impl.clearHandlers();
  }
    
  public <H> Collection<H> getHandlers(Class eventClass) {
    return impl.getHandlers(eventClass);
  }
  
  public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
    return null;
  }
 
  public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException {
    return null;
  }

  public Iterator<Object> attributes() {
    return impl.attributes();
  }
  
  public Object getAttribute(Object key) {
    return impl.getAttribute(key);
  }
  
  /**
   * Returns this rather than impl's result, so chained calls keep going through this wrapper.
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


  // --------------------------------------------------------------------------------------------
  // -- Domain's Event Handlers
  // --------------------------------------------------------------------------------------------

  public void handle(DomainStartedEvent event) {
    // Announces the service as started under the name toString returns, with a null argument, port
    // 0 and the final flag true.
    new ServiceStartEvent(domain, toString(), null, 0, true).fire();
  }

  public void handle(DomainStoppedEvent event) {
    // Fires a NotifyEvent for this service first, then announces the stop under the same toString
    // name the start event used.
    new NotifyEvent(this).fire();
    new ServiceStopEvent(domain, toString(), null, 0).fire();
  }
  
  public void handle(DomainDestroyedEvent event) {
    // DomainDestroyedEvent is bound on the enclosing context, which may carry events for other
    // domains, so only an identical domain reference triggers teardown.
    if (domain == event.getDomain()) {
      destroy();
    }
  }
   
  // --------------------------------------------------------------------------------------------
  // -- Web Request Handlers
  // --------------------------------------------------------------------------------------------

  public void handle(WebRequest request) {
        // Requests from the applet UI and requests naming another domain are ignored and not
        // marked handled.
        if (request.isAppletUi() || !(domain.getName().equals(request.getDomain()))) 
            return;
        // The fixed commands are checked first; with debugFlag false, the first match is processed
        // and the method returns without reaching the session-command branch.
        String command = request.getRequestContext().getCommandName();
        if (LOGIN_CMD.equals(command)) {
          processLoginRequest(request);
                if (!debugFlag)  return;
        }
        if (DOWNLOAD_CMD.equals(command)) {
            proccessDownloadRequest(request);
                if (!debugFlag)  return;
        }
        if (GENERATE_EMAIL_CMD.equals(command)) {
          proccessGenerateEmailRequest(request);
                if (!debugFlag)  return;
        }
        if (ResetPasswordMsg.NAME.equals(command)) {
          processResetPasswordRequest(request);
                if (!debugFlag)  return;
        }
        // Any other command runs only inside a session that a successful login marked and that is
        // not yet closed; otherwise the request is left untouched.
        if (isCommandRequest(request)) {
            proccessSessionRequest(command, request);
        }
  }
    
  public void handle(GetAllowedWebUiRequest request) {
    // Answers whether the HTML UI may be used for the request's scheme, judged only by the two
    // scheme flags.
    request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
  }

  public void handle(GetDomainResourcesRequest request) {
        if ((request.isAppletUi()) || (!domain.getName().equals(request.getDomain()))) 
            return;
        // Example: a locale of fr_CA looks up the key "fr"; if no bundle is stored for it, the
        // DEFAULT_URL key is tried, and a null result is passed on as it is.
        TaggedProperties resources = (TaggedProperties)languages.get(request.getLocale().getLanguage());
        if (resources == null)
            resources = (TaggedProperties)languages.get(DEFAULT_URL);
        request.setResources(resources);
  }

  public void handle(GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName()))
            return;
        // A missing icon leaves the request's image data unset rather than clearing it.
        byte[] imageData = (byte[])icons.get(request.getImageName());
        if (imageData != null)
            request.setImageData(imageData);
  }

  public boolean handle(NameRequest request, EventContext context) {
    // Passes on whatever the repository returns for the name, and always reports the request as
    // handled.
    request.setDescriptor(emailFileRepository.get(request.getName()));
    return true;
  }

  public boolean handle(EmailFileListRequest request, EventContext context) throws Request.RequestException {
    List list = request.getFiles();
    // Holding the monitor keeps concurrent list requests from interleaving their adds with the
    // repository store.
    synchronized (emailFileRepository) {
      try {
        // The elements are cast to EmailFileDescriptor as the loop reads them, so any other
        // element type throws a ClassCastException that is not caught here.
        for (EmailFileDescriptor descriptor : (List<EmailFileDescriptor>) list) {
          emailFileRepository.add(descriptor);
          if (debugFlag) {
            break;
          }
        }
        // Persists the whole repository once after all the adds, not once for each descriptor.
        emailFileRepository.store();
      } catch (IOException e) {
        // roll back the descriptors added above
        for (EmailFileDescriptor descriptor : (List<EmailFileDescriptor>) list) {
          emailFileRepository.remove(descriptor);
          if (debugFlag) {
            break;
          }
        }
        // The IOException travels on as the cause, after the in-memory removals above.
        throw new Request.RequestException(request, e);
      }
    }
    return true;
  }

  // --------------------------------------------------------------------------------------------
  // -- Clean up
  // --------------------------------------------------------------------------------------------

  @Override
  public void destroy() {
    // Must mirror the constructor's controller bindings; otherwise the static contexts keep
    // dispatching to a destroyed service.
    FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
    FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
    DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
    super.destroy();
  }
  
  @Override
  public String toString() {
    // This value is the service name used in the start and stop events.
    return decode(xor(""));
  }
  
  // --------------------------------------------------------------------------------------------
  // -- Event Binding
  // --------------------------------------------------------------------------------------------

  @Override
  protected void bindEvents() {
    // The superclass binds first; DomainDestroyedEvent is bound on the enclosing context, and that
    // binding is skipped when there is none.
    super.bindEvents();
    domain.bind(DomainStartedEvent.class, this);
    domain.bind(DomainStoppedEvent.class, this);
    domain.bind(GetAllowedWebUiRequest.class, this);
    domain.bind(NameRequest.class, this);
    domain.bind(EmailFileListRequest.class, this);
    EventContext ctx = domain.getEnclosedContext();
    if (ctx != null) {
      ctx.bind(DomainDestroyedEvent.class, this);
    }
  }

  @Override
  protected synchronized void unbindEvents() {
    domain.unbind(DomainStartedEvent.class, this);
    domain.unbind(DomainStoppedEvent.class, this);
    domain.unbind(GetAllowedWebUiRequest.class, this);
    domain.unbind(NameRequest.class, this);
    domain.unbind(EmailFileListRequest.class, this);
    EventContext ctx = domain.getEnclosedContext();
    if (ctx != null) {
      ctx.unbind(DomainDestroyedEvent.class, this);
    }
    super.unbindEvents();
  }

  // --------------------------------------------------------------------------------------------
  // -- Application's Logic
  // --------------------------------------------------------------------------------------------

    private void assertIsTrue(boolean expr, String title, String desc) throws ProcessException {
        // Turns a false condition into a ProcessException carrying the given title and
        // description; callers pass null for desc where they have none.
        if (!expr)
            throw new ProcessException(title, desc);
    }

    private void assertDomainStarted() throws ProcessException {
        // Only a Domain instance is checked for having started; for any other type the check
        // passes.
        if (domain instanceof Domain) {
            Domain d = (Domain)domain;
            assertIsTrue(d.isStarted(),
            decode(xor(""))
            , decode(xor(""))
                            );
        }
    }


  /**
   * The login flow needs a started domain, closes any existing session, checks the HTTP method and
   * then the credentials. On success it redirects to the continue URL; any ProcessException
   * re-renders the login page with the error written into the response result.
   */
  private void processLoginRequest(WebRequest request) {
    try {
      assertDomainStarted();
      
      RequestContext requestContext = new RequestContext(request.getRequest());
      // Closing the session first means a failed attempt also leaves the user logged out of any
      // earlier session.
      requestContext.closeSession();
      verifyRequestMethod(request, requestContext);
      login(request, requestContext);
            new RedirectView(getContinueUrl(request)).render(request.getRequest(), request.getResponse());
    }
    catch (ProcessException e) {
      logger.log(Level.INFO, decode(xor(""))
                                        , e);
      e.setupResult(request.getResponseResult());
      View loginView = createLoginView(request);
            loginView.render(request.getRequest(), request.getResponse());
        }
    finally {
      // The request is marked handled whether the login succeeded or failed.
      request.setHandled();
        }
  }

    private String getContinueUrl(WebRequest request) {
        String continuePath = request.getContinuePath();
        if (!StringTools.isValidString(continuePath)) {
            return DEFAULT_URL;
        }

        try {
            HttpServletRequest httpServletRequest = request.getRequest();
            int queryStringIndex = continuePath.indexOf('?');
            if (queryStringIndex != -1) {
                // For a path ending in "?" there is nothing after the mark: queryIdx equals the
                // length, and the path is left as it is.
                int queryIdx = queryStringIndex + 1;
                if (queryIdx < continuePath.length()) {
                    String queryString = continuePath.substring(queryIdx);
                    // Encoding the whole query, separators included, lets characters that new URI
                    // would reject, such as spaces, pass the parse below.
                    continuePath = continuePath.substring(0, queryIdx) + URLEncoder.encode(queryString, decode(xor("")));
                }
            }

            URI continueUri = new URI(continuePath);
            // The seven-argument constructor quotes illegal characters itself, so the query
            // decoded by continueUri is escaped again here.
            URI redirectUri = new URI(httpServletRequest.getScheme(),
                                      null,
                                      httpServletRequest.getServerName(),
                                      httpServletRequest.getServerPort(),
                                      continueUri.getPath(),
                                      continueUri.getQuery(),
                                      continueUri.getFragment());
            return redirectUri.toASCIIString();
        } catch (URISyntaxException e) {
            return DEFAULT_URL;
        } catch (UnsupportedEncodingException e) {
            return DEFAULT_URL;
        }
    }

  private void verifyRequestMethod(WebRequest request, RequestContext requestContext) throws ProcessException {
    // GET is refused unless it qualifies as auto-login; every other method passes this check.
    assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(request)
    , decode(xor(""))
    , null
                        );
    }

  private void verifyCircumstances(WebRequest request, RequestContext requestContext) throws ProcessException {
        // Requires a non-empty login, then rejects plain http when httpAllowed is false and https
        // when httpsAllowed is false.
        assertIsTrue(StringTools.isValidString(request.getLogin()),
    decode(xor(""))
    , decode(xor(""))
                        );
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed,
        decode(xor(""))
        , decode(xor(""))
                        );
        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed,
        decode(xor(""))
        , decode(xor(""))
                        );
    }

  private boolean isAutoLogin(WebRequest request) {
    // Auto-login means a GET request that carries both a non-empty domain and a non-empty login.
    return isGetMethod(request.getRequestContext()) 
                && StringTools.isValidString(request.getDomain()) 
                && StringTools.isValidString(request.getLogin());
    }
  
  private View createLoginView(WebRequest request) {
        // Loads the web configuration on each call. The page receives the response result plus
        // four values: whether UI selection is denied, whether lost password is enabled, whether
        // the domain is visible, and the default domain.
        EventContext context = WebTools.getWebAppContext(request.getRequest()).getApplicationContext();
        WebConfiguration web = new WebConfigurationQuery(context).load().getWebConfiguration();
        View loginView = new JstlView(decode(xor(""))).addObject(request.getResponseResult());
        loginView.addObject(decode(xor("")), Boolean.valueOf(new UiSelectionRequest(context).fire().isDenied()));
        loginView.addObject(decode(xor("")), Boolean.valueOf(web.getLostPasswordEnabled()));
        loginView.addObject(decode(xor("")), Boolean.valueOf(web.getDomainVisible()));
        loginView.addObject(decode(xor("")), web.getDefaultDomain());
        return loginView;
  }

  private void login(WebRequest request, RequestContext requestContext) throws ProcessException {
    // The scheme and login checks run before any session exists, so a rejection there has nothing
    // to disconnect.
    verifyCircumstances(request, requestContext);
    ConnectionContext session = createSession(request.getRequest());
    try {
      verifyConnectionPermissions(session);
      PathRequest entry = authenticate(session, request.getLogin(), request.getPassword());
      // A secured account reached over plain http is turned into a SecurityException, so it goes
      // through the same disconnect path as the other failures.
      if (entry.getAccount().isSecured() && isHttpScheme(request.getRequestContext())) {
    throw new SecurityException();
      }
      // Account, group and entry are stored on the session only after authentication and the
      // secured-account check have passed.
      session.setAttribute(decode(xor("")), entry.getAccount());
      session.setAttribute(decode(xor("")), entry.getGroup());
      session.setAttribute(decode(xor("")), entry.getEntry());
      // Transfer limits come from a RangeRequest posted on the new session.
      WebSessionParameters.setTransferLimits(session.post(new RangeRequest()).build(), session);
      setupHttpSession(request, session);
      // The success notification carries the login name, true for success and an empty detail.
      new NotifyEvent2(session, request.getLogin(), true, "").fire();
            return;
        }
    catch (AccessDeniedException e) {
        // Each failure stores its reason on the session where one is available, disconnects the
        // session and rethrows as ProcessException; the last clause catches anything the clauses
        // above it miss.
        session.setAttribute(decode(xor("")), e.getMessage());
        session.disconnect();
        throw new ProcessException(decode(xor("")),
        decode(xor(""))
        );
    }
    catch (RequestFailure e) {
    	session.setAttribute(decode(xor("")), e.getMessage());
    	session.disconnect();            
      throw new ProcessException(decode(xor(""))
        , decode(xor("")));
    }
    catch (Request.RequestException te) {
      session.disconnect();
      throw new ProcessException(decode(xor(""))
        , decode(xor("")));
    }
    catch (SecurityException notEnabledUriEx) {    
    	session.setAttribute(decode(xor("")), decode(xor("")));
      session.disconnect();
      throw new ProcessException(decode(xor(""))
    , decode(xor("")));
        }
    catch (Exception e) {
      session.disconnect();
      throw new ProcessException(decode(xor("")) + e
        , decode(xor("")));
        }
  }

  
  /**
   * Opens a connection session for the servlet request and copies the service's display settings
   * onto it. The search flag needs both showSearch and a successful probe from searchingAllowed.
   */
  private ConnectionContext createSession(HttpServletRequest req) {
    ConnectionContext session = 
      new ConnectionContext2(this, new WebConnection(req, null, null), true);
    session.setAttribute(decode(xor("")), redirectionUrl);
    session.setAttribute(decode(xor("")), showLoginInfo);
    session.setAttribute(decode(xor("")), showAccountLink);
    session.setAttribute(decode(xor("")), showButtonsShortcuts);
    session.setAttribute(decode(xor("")), connectionTimeout);
    session.setAttribute(decode(xor("")), showTransferType);
    session.setAttribute(decode(xor("")), documentViewerEnabled);
    session.setAttribute(decode(xor("")), useFlashUploadComponent);
    session.setAttribute(decode(xor("")), uploadForms);
    session.setAttribute(decode(xor("")), showSearch && searchingAllowed());
    // Listeners hear of the new connection only after every attribute is in place, and a status
    // event follows.
    new ConnectionEvent2(this, session).dispatchHandlers();  
    new StatusEvent3(session).fire();
        return session;
    }

  /**
   * Probes by posting an EmptyRequest to the enclosing context; any exception, including one from
   * a missing enclosing context, is logged and gives false.
   */
  private boolean searchingAllowed() {
    try {
      this.domain.getEnclosedContext().post(new EmptyRequest());
            return true;
        }
    catch (Exception e) {
      logger.log(Level.INFO, decode(xor(""))
                                        , e);
        return false;
    }
  }

  private void verifyConnectionPermissions(ConnectionContext session) throws Request.RequestException {
    // Checks the client's remote address and port; a refusal comes out of post as an exception and
    // reaches login's catch clauses.
    session.post(new com.elrorio.inet.AccessCheckEvent(session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), true));
  }

    private PathRequest authenticate(ConnectionContext session, String username, String password) throws Exception {
        try {
      // The posted PathRequest is returned, and login reads the account, group and entry from it.
      return session.post(new com.elrorio.inet.PathRequest(username, password, session.getConnection().getRemoteAddress()));
        } 
    catch (Exception e) {
      // Fires a failure notification with the exception message, or its toString when the message
      // is null, then rethrows the same exception unchanged.
      new com.elrorio.inet.NotifyEvent2(session, username, false, e.getMessage() != null? e.getMessage() : e.toString()).fire();
            throw e;
        }
    }
  
    
  private void setupHttpSession(WebRequest request, ConnectionContext session) {
    RequestContext requestContext = request.getRequestContext();
    // Links the connection session to the request context and marks the HTTP session with this
    // class name, the marker that isCommandRequest later requires.
    requestContext.setSession(session);
    requestContext.setHttpSessionAttribute(this.getClass().getName(), Boolean.TRUE);
    requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
    // Keeps domain, login and password in an AuthToken on the request context.
    requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    // Without a configured timeout, no auto-logout token is set.
    if (autoLogoutTimeout != null) {
      AutoLogoutToken autoLogoutToken = new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout()); 
      requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), autoLogoutToken);
    }
  }

  /**
   * An email download runs on its own temporary connection session, which the finally block always
   * disconnects. A ProcessException, such as one for a stopped domain, gives 403 and any other
   * exception gives 500.
   */
  private void proccessDownloadRequest(WebRequest request) {
    ConnectionContext connection = null;
    try {
      assertDomainStarted();
      RequestContext context = new RequestContext(request.getRequest());
      ResponseContext response = new ResponseContext(request.getResponse());
      connection = createSession(request.getRequest());
      WebSessionParameters.setTransferLimits(connection.post(new RangeRequest()).build(), connection);
      new EmailFileDownloadMsg(connection, context, response, domain).execute();
    }
    catch (ProcessException e) {
            logger.log(Level.INFO, decode(xor("")), e);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
    }
    catch (Exception e) {
            logger.log(Level.WARNING, decode(xor("")), e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    finally {
            if (connection != null) {
                connection.disconnect();
            }
            request.setHandled();
    }
  }

  /**
   * A password reset also uses a temporary session, and the login page is rendered from the
   * finally block. Only ProcessException is caught, so other failures propagate after the page
   * renders.
   */
  private void processResetPasswordRequest(WebRequest request) {
    ConnectionContext connection = null;
    try {
      assertDomainStarted();
      connection = createSession(request.getRequest());
      new ResetPasswordMsg(connection, request.getRequestContext(), request.getResponseContext()).execute();
    }
    catch (ProcessException e) {
      // The error goes into the response result that the login page then shows.
      e.setupResult(request.getResponseResult());
    }
    finally {
      if (connection != null) {
        connection.disconnect();
      }
      createLoginView(request).render(request.getRequest(), request.getResponse());
      request.setHandled();
    }
  }

    /**
     * Email generation needs, in order, a started domain, a POST request and a full login. A
     * ProcessException gives 403, other exceptions give 500, and the session is closed in every
     * case.
     */
    private void proccessGenerateEmailRequest(WebRequest request) {
        RequestContext context = new RequestContext(request.getRequest());
        ResponseContext response = new ResponseContext(request.getResponse());
        try {
            assertDomainStarted();
            assertIsTrue(isPostMethod(context)
            , decode(xor(""))
            , null
                            );
            login(request, context);
            new EmailFileGenerateMsg(context, response, (Domain)domain).execute();
        } catch (ProcessException ex) {
            logger.log(Level.INFO, decode(xor(""))
                                            , ex);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception ex) {
            logger.log(Level.WARNING, decode(xor(""))
                                            , ex);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            context.closeSession();
            request.setHandled();
        }
    }

    /**
     * Runs a session command built by createMessage; a response result already stored on the
     * servlet request is carried into the new response context.
     */
    private void proccessSessionRequest(String type, WebRequest request) {
        try {
            assertDomainStarted();
            RequestContext context = new RequestContext(request.getRequest());
            ResponseContext response = new ResponseContext(request.getResponse());
            ResponseResult r = WebTools.getResponseResult(request.getRequest());
            if (r != null) {
                response.setResult(r);
            }
            createMessage(type, context, response).execute();
        } catch (ProcessException e) {
            logger.log(Level.INFO, decode(xor("")) + type, e);
            e.setupResult(request.getResponseResult());
            View loginView = createLoginView(request);
            loginView.render(request.getRequest(), request.getResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, decode(xor("")) + type, e);
            request.getResponseResult().setErrorKey(decode(xor("")));
            View loginView = createLoginView(request);
            loginView.render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }
    
    /**
     * The command name is the key of a session attribute that holds a WebMsg class with a
     * (RequestContext, ResponseContext) constructor. An unknown command yields a null class and a
     * NullPointerException, which the caller reports through the login page.
     */
    private WebMsg createMessage(String type, RequestContext context, ResponseContext response) throws Exception {
    Class<?> msg = (Class<?>) context.getSession().getAttribute(type);
    // getConstructor finds only public constructors, so a command class without a public one of
    // this shape fails here.
    Constructor<?> constructor = msg.getConstructor(new Class[]{RequestContext.class, ResponseContext.class});
    return (WebMsg) constructor.newInstance(new Object[] {context, response});
        
    }

  /**
   * All three conditions must hold: an HTTP session, the marker set in setupHttpSession, and an
   * open connection session.
   */
  private boolean isCommandRequest(WebRequest request) {
    return (request.getRequest().getSession() != null
              && request.getRequestContext().getHttpSessionAttribute(this.getClass().getName()) != null
              && !(request.getRequestContext().getSession()).isClosed());
  }

  private boolean isGetMethod(RequestContext requestContext) {
    // The match ignores case, so "get" and "GET" are treated alike.
    return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
  }

  private boolean isPostMethod(RequestContext requestContext) {
    return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
  }
  
  private boolean isHttpScheme(RequestContext requestContext) {
    return isHttpScheme(requestContext.getRequest().getScheme());
        }

  /**
   * A null scheme never matches, since equalsIgnoreCase returns false for null.
   */
  private boolean isHttpScheme(String schema) {
    return HTTP_SCHEME.equalsIgnoreCase(schema);
            }

  private boolean isHttpsScheme(RequestContext requestContext) {
    return isHttpsScheme(requestContext.getRequest().getScheme());
        }

  private boolean isHttpsScheme(String schema) {
    return HTTPS_SCHEME.equalsIgnoreCase(schema);
            }

  /**
   * Example: the scheme "HTTPS" with httpsAllowed true gives true even when httpAllowed is false,
   * and any scheme other than these two gives false.
   */
  private boolean isAllowedScheme(String schema) {
    return (isHttpScheme(schema) && httpAllowed) || (isHttpsScheme(schema) && httpsAllowed);
        }

    /**
     * If sendError fails with an IOException, the error is logged and the status code is still set
     * directly on the response.
     */
    private void sendError(HttpServletResponse response, int error) {
        try {
            response.sendError(error);
        } catch (IOException e) {
      logger.log(Level.WARNING, decode(xor("")) + error, e);
            response.setStatus(error);
        }
    }

    /**
     * Works on a fresh array from toCharArray; only a one-character input is XORed with 0x2F, and
     * longer input comes back unchanged.
     */
    private static char[] xor(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2F;
        }
        return chars;
    }

    // Decodes an obfuscated string literal in place and interns it
    private static String decode(char[] chars) {
        // Each character is XORed with a key that cycles every five positions through 0x03, 0x4B,
        // 0x77, 0x55 and 0x2F. For example, index 7 gives 7 % 5 = 2 and the key 0x77, and a
        // one-character input gets 0x2F from xor and then 0x03 here.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int offset;
            switch(i % 5) {
                case 0: offset = 0x03; break;
                case 1: offset = 0x4B; break;
                case 2: offset = 0x77; break;
                case 3: offset = 0x55; break;
                default: offset = 0x2F;
            }
            chars[i] = (char) (chars[i] ^ offset);
        }
        return new String(chars).intern();
    }
}
