package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Provides for the entry of login credentials.
 */
class CredentialsPanel2 extends StandardPanel implements Verifiable
{   
    private final EventContext context;
    private final JLabel userLabel;
    private final JTextField userField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private static final String titleText = fromXorChars(toXorChars("")); 
    private static final String userLabelText = fromXorChars(toXorChars(""));
    private static final String portLabelText = fromXorChars(toXorChars(""));
    private static final String passwordLabelText = fromXorChars(toXorChars(""));
    private static final String errorTitle = fromXorChars(toXorChars("")); 
    private static final String userRequiredMessage = fromXorChars(toXorChars(""));
    private static final String passwordRequiredMessage = fromXorChars(toXorChars(""));
    private static final int fieldColumns = 15;

    // Initialization.
    // --------------------------------------------------------------------------------------------
        
    /**
     * Creates a new <code>CredentialsPanel2</code> with the supplied event <code>context</code> and 
     * initial <code>username</code>, <code>port</code> and <code>password</code> values.
     * 
     * @param context is the event context.
     * @param username is the initial username value.
     * @param port is the initial port value.
     * @param password is the initial password value.
     * @param showUsername is <code>true</code> when only password input is required.
     */
    public CredentialsPanel2(EventContext context, 
                            String username,
                            int port, 
                            String password,
                            boolean showUsername)
    {
        Assert.notNull(context);
        this.context = context;
        this.userLabel = new MarkedLabel();
        this.userField = new JTextField(fieldColumns);
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner(1, 65535);
        this.passwordLabel = new MarkedLabel();
        this.passwordField = new JPasswordField(fieldColumns);
        setLabels();
        layoutFields(showUsername);
    
        userField.setText(username);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }

    // Operations.
    // --------------------------------------------------------------------------------------------
    
    /**
     * Retrieves the username.
     * 
     * @return the username.
     */
    public String getUsername()
    {
        return userField.getText().trim();
    }


    /**
     * Retrieves the port.
     * 
     * @return the port.
     */
    public int getPort()
    {
        return portSpinner.getIntValue();
    }
    
    /**
     * Retrieves the password.
     * 
     * @return the password.
     */
    public String getPassword()
    {
        return new String(passwordField.getPassword());
    }

    
    /**
     * Returns <code>true</code> when all fields are marked correct.
     * 
     * @return <code>true</code> when all fields are marked correct.
     */
    public boolean isCorrect()
    {
        try              
        {
            ComponentVerifier.notEmpty(userField, userRequiredMessage);
            ComponentVerifier.notEmpty(passwordField, passwordRequiredMessage);
            return true;
        }
        catch (VerificationException e)
        {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }
    
    /**
     * Returns a string form.
     * 
     * @return a string form.
     */
    public String toString()
    {
        return new StringResource(context, titleText).toString();
    }
    
    // - Utility -------------------------------------------------------------

    private void setLabels()
    {
        userLabel.setText(new StringResource(context, userLabelText).toString());
        portLabel.setText(new StringResource(context, portLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
    }
    
    private void layoutFields(boolean showUsername)
    {
        if (!showUsername)
        {
            addTextField(userLabel, userField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        finish();
    }
        
    private static char[] toXorChars(String s)
    {
        char[] characters = s.toCharArray();
        if (characters.length == 1)
        {
            characters[0]^='D';
        }
        return characters;
    }


    private static String fromXorChars(char[] characters)
    {
        int length = characters.length;
        for (int i=0; i<length; i++)
        {
            characters[i] ^= i % 5 == 0 ? 'X' : i % 5 == 1 ? 'A' : i % 5 == 2 ? '6' : i % 5 == 3 ? '\t' : 'D';
        }
        return new String(characters).intern();
    }
}
