/*
 * Fills the phone-authentication panel from a stored descriptor, checks the entered values on
 * submit and replaces the stored service through a progress-tracked task. It reaches the panel
 * only through the view interface and keeps no state of its own.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

import java.util.concurrent.ExecutionException;

public class PFServicePresenter implements PFServiceView.Listener {
    public boolean onInit(PFServiceView view, ServiceDescriptor serviceDescriptor) {
        // Compares the exact class, so a null descriptor, another service type or a subclass of
        // PFServiceDescriptor all return false and leave the view untouched.
        if ((serviceDescriptor != null) && (PFServiceDescriptor.class == serviceDescriptor.getClass())) {
            PFServiceDescriptor descriptor = (PFServiceDescriptor) serviceDescriptor;

            view.setLicenseDirectory(descriptor.getLicenseDirectory());
            view.setPassword(descriptor.getPassword());
            // The stored password fills both fields, so an unchanged form passes the equality
            // check.
            view.setPasswordConfirmation(descriptor.getPassword());
            view.setInternationalCallsAllowed(descriptor.isInternationalCallsAllowed());

            return true;
        } else {
            return false;
        }
    }

    public ServiceDescriptor onSubmit(PFServiceView view, EventContext context, String id, ServiceDescriptor serviceDescriptor) throws Exception {
        PFServiceDescriptor newDescriptor;

        // The checks run in this order and stop at the first failure: empty directory, then empty
        // password, then mismatched confirmation. For example, an empty directory together with
        // mismatched passwords reports only the directory error.
        try {
            verifyLicenseDirectory(view);
            verifyPassword(view);
            verifyPasswordEquality(view);

            newDescriptor = new PFServiceDescriptor(
                    view.getLicenseDirectory(),
                    view.getPassword(),
                    view.isInternationalCallsAllowed()
            );

            // Fully qualified because the task wrapper in this package has the same simple name;
            // the management task receives the id together with the old and new descriptors.
            com.elrorio.inet.mft.management.ReplaceServiceTask serviceTask = new com.elrorio.inet.mft.management.ReplaceServiceTask(
                    context, id, serviceDescriptor, newDescriptor
            );

            // Runs the replacement with the panel's progress dialog; a CancellationException
            // thrown here is not caught below and reaches the caller unchanged.
            ReplaceServiceTask.run(serviceTask, view.applyingView());
        } catch (BadLicenseDirectoryException e) {
            view.showBadLicenseDirectoryError();
            throw e;
        } catch (BadPasswordException e) {
            view.showBadPasswordError();
            throw e;
        } catch (NonEqualPasswordsException e) {
            view.showPasswordsNotEqualError();
            throw e;
        } catch (ExecutionException e) {
            // A failed task is published as an ErrorEvent on the context before being rethrown.
            new ErrorEvent(context, e, true).fire();
            throw e;
        }

        // Reached only when every check and the replacement task have succeeded.
        return newDescriptor;
    }

    public void onSelectLicenseDirectory(PFServiceView view) {
        try {
            view.setLicenseDirectory(view.selectLicenseDirectory());
        } catch (CancellationException e) {
            // do nothing
        }
    }

    private void verifyLicenseDirectory(PFServiceView view) throws BadLicenseDirectoryException {
        // Only an empty string fails; the path is not checked any further.
        if (view.getLicenseDirectory().length() == 0) {
            throw new BadLicenseDirectoryException();
        }
    }

    private void verifyPassword(PFServiceView view) throws BadPasswordException {
        if (view.getPassword().length() == 0) {
            throw new BadPasswordException();
        }
    }

    private void verifyPasswordEquality(PFServiceView view) throws NonEqualPasswordsException {
        if (!view.getPassword().equals(view.getPasswordConfirmation())) {
            throw new NonEqualPasswordsException();
        }
    }

    /**
     * Message-less marker exceptions whose only job is to route each validation failure to its own
     * catch block in onSubmit.
     */
    private static class BadLicenseDirectoryException extends Exception {
        private BadLicenseDirectoryException() {
        }
    }

    private static class BadPasswordException extends Exception {
        private BadPasswordException() {
        }
    }

    private static class NonEqualPasswordsException extends Exception {
        private NonEqualPasswordsException() {
        }
    }
}
