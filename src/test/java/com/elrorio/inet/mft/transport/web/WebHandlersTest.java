package com.elrorio.inet.mft.transport.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.BareRequest;
import com.elrorio.inet.mft.BareRequestHandler;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.EmptyRequestHandler;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Web handlers as the servlet container calls them, with the container's request, session and response standing
 * in as answers to the calls the handlers make.
 */
public class WebHandlersTest {

    private final List<String> calls = new ArrayList<String>();

    // an object of the servlet interface that answers by method name and records the calls it gets
    private <T> T container(Class<T> type, Object... answers) {
        final Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
            Object answer = map.get(method.getName());
            if (answer instanceof Map) {
                answer = ((Map) answer).get(args[0]);
            }
            if (answer == null && method.getReturnType().isPrimitive()) {
                return method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == long.class ? (Object) (-1L) : (Object) 0;
            }
            return answer;
        }));
    }

    @Test
    public void searchAsksTheLicenceAndDoesNotReindex() throws Exception {
        final List<Object> posted = new ArrayList<Object>();
        CommonEventContext server = new CommonEventContext("server");
        server.attach(new EmptyRequestHandler() {
            public boolean handle(EmptyRequest request, EventContext context) {
                return posted.add(request);
            }
        }, EmptyRequest.class);
        server.attach(new BareRequestHandler() {
            public boolean handle(BareRequest request, EventContext context) {
                return posted.add(request);
            }
        }, BareRequest.class);
        ServletContext servletContext = container(ServletContext.class, "getAttribute",
                Map.of(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(server)));
        HttpServletRequest probe = container(HttpServletRequest.class);
        ConnectionContext webSession = new ConnectionContext2(server, new WebConnection(probe, null, null), true);
        HttpSession session = container(HttpSession.class, "getServletContext", servletContext, "getAttribute",
                Map.of(ConnectionContext.class.getName(), webSession, SortOrderToken.class.getName(), new SortOrderToken(0, true)));
        HttpServletRequest request = container(HttpServletRequest.class, "getSession", session, "getMethod", "POST");
        try {
            new SearchMessageHandler().handle(new SearchMessage(new RequestContext(request),
                    new ResponseContext(container(HttpServletResponse.class))));
        } catch (IllegalArgumentException hiddenViewContentType) {
            // the results view's content type is hidden (empty): the page stops after the licence is asked
        }
        assertEquals(1, posted.size());
        assertEquals(EmptyRequest.class, posted.get(0).getClass());
    }

    @Test
    public void unknownDomainImageIsNotFound() throws Exception {
        HttpSession session = container(HttpSession.class, "getAttribute",
                Map.of(AuthToken.class.getName(), new AuthToken("nowhere", "user", "secret")));
        HttpServletRequest request = container(HttpServletRequest.class, "getSession", session,
                "getRequestURI", "/images/missing.png", "getContextPath", "", "getServletPath", "/images");
        new DomainImageController().service(request, container(HttpServletResponse.class));
        assertTrue(calls.toString(), calls.contains("sendError[404]"));
    }
}
