/*
 * Contract between the passive phone authentication view and its controller. The view exposes its
 * handlers, switches the visible card and holds the descriptor and subview name as plain state.
 * Each Listener callback receives the view as its first argument, so the listener keeps no
 * reference to it.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface PhoneAuthenticationView {
    ServiceHandler[] getSubviews();

    void showSubview(String name);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    String getSubviewName();

    void setSubviewName(String name);

    interface Listener {
        void onInit(PhoneAuthenticationView view, ServiceDescriptor descriptor);

        void onSubviewSelected(PhoneAuthenticationView view, String name);

        void onSubmit(PhoneAuthenticationView view, ServiceHandler handler);

        void onCancel(PhoneAuthenticationView view);
    }
}
