package com.elrorio.util.gui.error.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorView;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal dialog that shows an error message; subclasses give the title and the message.
 *
 * @see ErrorView
 */
public abstract class ErrorDialog implements ErrorView
{
    protected final Component parent;
    private JDialog dialog;


    public ErrorDialog(Component parent)
    {
        this.parent = parent;
    }


    public void show(ErrorView.Listener listener)
    {
        Assert.notNull(listener);
        dialog = new JOptionPane(getMessage(), JOptionPane.ERROR_MESSAGE).createDialog(parent, getTitle());
        dialog.setVisible(true);
        listener.onClose(this);
    }


    public void hide()
    {
        if (dialog != null)
        {
            dialog.dispose();
            dialog = null;
        }
    }


    protected abstract String getMessage();


    protected abstract String getTitle();
}
