/*
 * A Swing action that labels its button with the given text and forwards each activation to the
 * owning ExpressionDialog's onOKAction().
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction
  extends AbstractAction
{
    final ExpressionDialog dialogController;
    
    OkAction(ExpressionDialog dialogController, String s) {
        super(s);
        this.dialogController = dialogController;
    }
    

    public void actionPerformed(ActionEvent event) {
        dialogController.onOKAction();
    }
}
