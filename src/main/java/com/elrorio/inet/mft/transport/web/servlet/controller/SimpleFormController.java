/*
 * Drives a form: showForm renders the configured form view with the response result and reference
 * data. processFormSubmission validates into that result and either redisplays the form or calls
 * onSubmit. Both views must be set through the asserting setters before a request arrives, since
 * they are used without null checks. Subclasses extend referenceData, validate and onSubmit. The
 * defaults add no reference data, record no errors, and return the success view with the result
 * attached.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    private View formView;
    private View successView;


    // SimpleFormController
    public View getFormView() {
        return formView;
    }

    public void setFormView(View formView) {
        // Rejects null so showForm can use the view without checking.
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        // Same null rule as the form view, relied on by onSubmit.
        Assert.notNull(successView);
        this.successView = successView;
    }


    // AbstractFormController
    @Override
    protected View showForm(RequestContext requestContext, ResponseContext responseContext) {
        int i = AbstractController.controllerCount;
        View formView = getFormView();
        formView.addObject(responseContext.getResult());
        formView.addModel(referenceData(requestContext, responseContext));
        if (AbstractEvent.dispatchDepth != 0) AbstractController.controllerCount = ++i;
        return formView;
    }

    /**
     * Called during form rendering.
     */
    protected Map referenceData(RequestContext requestContext, ResponseContext responseContext) {
        // The default is the immutable empty map, so addModel in showForm adds nothing.
        return Collections.EMPTY_MAP;
    }

    @Override
    protected View processFormSubmission(
            RequestContext requestContext,
            ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // Validation writes into the same result object that showForm attaches, so a redisplayed
        // form carries its errors.
        validate(requestContext, result);
        // The default validate records nothing, so unless a subclass adds errors, every submission
        // reaches onSubmit.
        if (result.isError()) {
            return showForm(requestContext, responseContext);
        }
        return onSubmit(requestContext, responseContext);
    }

    /**
     * Called during form processing.
     */
    protected View onSubmit(
            RequestContext requestContext,
            ResponseContext responseContext) {
        return getSuccessView().addObject(responseContext.getResult());
    }

    /**
     * Validate the form result.
     */
    protected void validate(RequestContext requestContext, ResponseResult result) {}

    /**
     * Return the JSTL-aware message properties.
     */
    protected TaggedProperties getMessages(RequestContext context) {
        // Starts from a new, empty TaggedProperties on each call.
        return WebTools.getJstlAwareProperties(context.getRequest(), new TaggedProperties());
    }

}
