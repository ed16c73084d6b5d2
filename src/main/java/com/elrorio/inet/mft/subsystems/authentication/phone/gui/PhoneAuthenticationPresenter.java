/*
 * Presenter that drives a PhoneAuthenticationView through its Listener callbacks. It keeps the
 * event context and domain name, and passes both to a handler's submit. onInit stores the
 * descriptor and shows the first subview whose handler accepts it. onCancel repeats that with the
 * view's current descriptor, so handlers are re-initialised from the last submitted state.
 * onSubmit replaces the view's descriptor with what the chosen handler returns.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public class PhoneAuthenticationPresenter implements PhoneAuthenticationView.Listener {
    private final EventContext context;
    private final String domainName;

    public PhoneAuthenticationPresenter(EventContext context, String domainName) {
        int flag = PhoneAuthenticationPanel.guard;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
        if (AbstractEvent.eventGuard != 0) {
            flag++;
            PhoneAuthenticationPanel.guard = flag;
        }
    }

    public void onInit(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        view.setDescriptor(descriptor);
        setSubview(view, descriptor);
    }

    public void onSubviewSelected(PhoneAuthenticationView view, String name) {
        view.showSubview(name);
    }

    public void onSubmit(PhoneAuthenticationView view, ServiceHandler handler) {
        try {
            // setDescriptor runs only after submit returns, so when submit throws, neither the
            // descriptor nor the subview name changes.
            view.setDescriptor(handler.submit(context, domainName, view.getDescriptor()));
            view.setSubviewName(handler.getName());
        } catch (Exception e) {
            // submit failures are ignored
        }
    }

    public void onCancel(PhoneAuthenticationView view) {
        // Uses the view's stored descriptor, not the subviews' current contents, so edits not yet
        // submitted are replaced by what the handlers' init reloads.
        setSubview(view, view.getDescriptor());
    }

    /**
     * Picks the first handler, in getSubviews order, whose init accepts the descriptor, then
     * records and shows it. Example: if A.init returns false and B.init returns true, B is shown
     * and A stays unused. With no match the view is left as it was and false is returned; no
     * caller uses the result.
     */
    private boolean setSubview(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        int flag = PhoneAuthenticationPanel.guard;
        for (ServiceHandler handler : view.getSubviews()) {
            if (handler.init(descriptor)) {
                view.setSubviewName(handler.getName());
                view.showSubview(handler.getName());
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }
}
