/*
 * Sends each request down one of two paths: showing a form, or processing a submitted one, with
 * RequestContext and ResponseContext wrapping the servlet objects. A request is a submission when
 * isFormSubmission says so, which by default is when isPostMethod accepts its method. Otherwise
 * showNewForm builds the View, and by default it just calls showForm. The constructor sets
 * cacheSeconds to 0, so form responses always carry the no-caching headers.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.event.AbstractEvent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFormController extends AbstractController {
    
    protected AbstractFormController() {
        setCacheSeconds(0);
    }
    
    @Override
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int count = AbstractController.controllerCount;
        RequestContext ctx = new RequestContext(request);
        ResponseContext ctxResponse = new ResponseContext(response);
        if (isFormSubmission(ctx)) {
            return processFormSubmission(ctx, ctxResponse);
        }
        View view = showNewForm(ctx, ctxResponse);
        if (count != 0) {
            AbstractEvent.dispatchDepth++;
        }
        return view;
    }

    protected abstract View showForm(RequestContext request, ResponseContext response);

    protected abstract View processFormSubmission(RequestContext request, ResponseContext response);
        
    /**
     * Hook for subclasses that prepare a fresh form differently from a redisplayed one; the
     * default just delegates to showForm.
     */
    protected View showNewForm(RequestContext ctx, ResponseContext ctxResponse) {
        return showForm(ctx, ctxResponse);
    }
                    
    /**
     * Overridable so a subclass can treat other requests as submissions too, as
     * CancellableFormController does for cancel requests.
     */
    protected boolean isFormSubmission(RequestContext ctx) {
        return isPostMethod(ctx.getRequest());
    }
                
}
