package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;

/**
 * An action that wants to know which component had the focus before its button got it
 * (ActionFocusListener hands it over).
 */
interface FocusAwareAction {

    void onFocus(Component previousFocusOwner);
}
