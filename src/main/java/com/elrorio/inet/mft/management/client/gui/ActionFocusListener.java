package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * On focus gain, hands the component that previously had the focus to the
 * owner's action.
 */
class ActionFocusListener extends FocusAdapter {

    final CancelAction activeDialog;

    ActionFocusListener(CancelAction invoker) {
        activeDialog = invoker;
    }

    public void focusGained(FocusEvent evt) {
        FocusAwareAction cancel = (FocusAwareAction) activeDialog.getAction();
        cancel.onFocus(evt.getOppositeComponent());
    }

}
