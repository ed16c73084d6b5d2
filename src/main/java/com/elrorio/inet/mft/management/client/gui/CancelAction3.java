package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancel button of ExpressionDialog, as OkAction is its OK button.
 */
class CancelAction3
  extends AbstractAction
{
    final ExpressionDialog dialogController;

    CancelAction3(ExpressionDialog dialogController, String s) {
        super(s);
        this.dialogController = dialogController;
    }

    public void actionPerformed(ActionEvent event) {
        ExpressionDialog.cancelFrom(dialogController);
    }
}
