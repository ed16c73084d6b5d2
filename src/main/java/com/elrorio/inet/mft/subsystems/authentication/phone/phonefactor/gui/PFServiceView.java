/*
 * Contract between the panel and its presenter: field accessors, the error and directory dialogs
 * the presenter can trigger, and the progress view used while saving. The nested Listener receives
 * the panel's init, submit and browse actions. Each call passes the view back, so a listener need
 * not hold a reference to it and one listener can serve any view.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

public interface PFServiceView {
    public String getLicenseDirectory();

    public void setLicenseDirectory(String newLicenseDirectory);

    public String getPassword();

    public void setPassword(String newPassword);

    public String getPasswordConfirmation();

    public void setPasswordConfirmation(String newPasswordConfirmation);

    public boolean isInternationalCallsAllowed();

    public void setInternationalCallsAllowed(boolean newInternationalCallsAllowed);

    public String getSubmitTaskTitle();

    public void showBadLicenseDirectoryError();

    public void showBadPasswordError();

    public void showPasswordsNotEqualError();

    public String selectLicenseDirectory() throws CancellationException;

    public LongTaskView applyingView();

    public interface Listener {
        public boolean onInit(PFServiceView view, ServiceDescriptor serviceDescriptor);

        /**
         * Returns the descriptor that replaced the one passed in; any failure is reported by
         * throwing.
         */
        public ServiceDescriptor onSubmit(PFServiceView view, EventContext context, String id, ServiceDescriptor serviceDescriptor)
                throws Exception;

        public void onSelectLicenseDirectory(PFServiceView view);
    }
}
