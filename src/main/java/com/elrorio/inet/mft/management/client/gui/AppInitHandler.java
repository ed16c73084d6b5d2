/*
 * Handles the application-start request by setting up the Swing look and feel, registering panel
 * factories and event handlers on one shared event context, storing a few localized strings in
 * UIManager, and finally building the main window. The constructor binds the instance to
 * InitApplicationRequest on the context, so handle runs when that request is dispatched there.
 * Inside handle the order matters: window decoration and the look and feel are set before any
 * component exists, and handlers are registered before MainWindow is created. Any exception is
 * stored on the request instead of being thrown to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.LookAndFeelSelector;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptorPanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServicePanelFactory;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class AppInitHandler
    implements InitApplicationRequest.Handler
{

    /**
     * Each of these string constants is computed once at class load by passing a literal through
     * decodeChars and then decodeString.
     */
    private static final String selectorName = decodeString(decodeChars(""));
    private static final String thirdUiTextKey = decodeString(decodeChars(""));
    private static final String fourthUiTextKey = decodeString(decodeChars(""));
    private static final String secondUiTextKey = decodeString(decodeChars(""));
    private static final String firstUiTextKey = decodeString(decodeChars(""));
    /**
     * Index 0 is what toString returns; indexes 1 to 4 are the UIManager keys written in
     * registerUiStrings.
     */
    private static final String uiKeys[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    private static final String lookAndFeelKey = new String(new char[] {});
    private static final String lookAndFeelValue = new String(new char[] {});
    /**
     * Only the class name of this info is used, as the argument to UIManager.setLookAndFeel.
     */
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new javax.swing.UIManager.LookAndFeelInfo(decodeString(decodeChars("")), decodeString(decodeChars("")));
    /**
     * Handed with selectorName to the LookAndFeelSelector given to MainWindow.
     */
    private static final ThemeInfo themes[] = {
        new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))), new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))), new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars(""))), new ThemeInfo(decodeString(decodeChars("")), decodeString(decodeChars("")))
    };
    /**
     * The one context shared by this handler and by every object built in registerFactories and
     * registerUiStrings.
     */
    private final EventContext eventContext;

    public AppInitHandler(EventContext eventcontext)
    {
        // A null context fails here, before the bind call, rather than later on first dispatch.
        Assert.notNull(eventcontext);
        eventContext = eventcontext;
        // After this bind, dispatching an InitApplicationRequest on the context calls handle on
        // this instance.
        eventContext.bind(InitApplicationRequest.class, this);
    }

    public void handle(InitApplicationRequest initapplicationrequest)
    {
        try
        {
            // The Alloy property is set before installLookAndFeel so it is already in place when
            // the look and feel is installed.
            AlloyLookAndFeel.setProperty(lookAndFeelKey, lookAndFeelValue);
            // These decoration flags only affect frames and dialogs created afterwards, so they
            // must precede MainWindow.
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            installLookAndFeel();
            registerFactories();
            registerUiStrings();
            // Created last so that the handlers registered above already exist; the window
            // reference is not kept here.
            new MainWindow(eventContext, new LookAndFeelSelector(selectorName, themes));
        }
        catch(Exception exception)
        {
            // Failures from any step, including the RuntimeException from installLookAndFeel, are
            // recorded on the request for the caller to inspect.
            initapplicationrequest.setError(exception);
        }
    }

    @Override
    public String toString()
    {
        return uiKeys[0];
    }

    private void installLookAndFeel()
    {
        try
        {
            // Checked exceptions from setLookAndFeel are rethrown as a RuntimeException carrying
            // only the message, which handle then stores on the request.
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        }
        catch(Exception exception)
        {
            throw new RuntimeException(exception.getMessage());
        }
    }

    private void registerFactories()
    {
        // Each object is built with the shared context and its reference discarded, so any lasting
        // effect comes from what its constructor does with the context.
        new ServiceEventHandler(eventContext);
        new ServicePanelFactory(eventContext);
        new HttpServicePanelFactory(eventContext);
        new WebDavServiceHandler(eventContext);
        new LogServiceHandler(eventContext);
        new AuditPanelFactory(eventContext);
        new SyslogServicePanelFactory(eventContext);
        new ServiceEventHandler6(eventContext);
        new DatastoreEventHandler(eventContext);
        new AuthenticationPanelFactory(eventContext);
        new CredentialPanelFactory(eventContext);
        new AuthenticationServiceHandler(eventContext);
        new LoginPanelFactory(eventContext);
        new LdapAuthenticationPanelFactory(eventContext);
        new NtlmServiceDescriptorPanelFactory(eventContext);
        new AuthenticationServiceEventHandler(eventContext);
        new PamAuthenticationServicePanelFactory(eventContext);
        new FtpResourceVisitor(eventContext);
        new SftpResourceEventHandler(eventContext);
        new ResourcePanelFactory(eventContext);
        new BooleanFieldPanelFactory(eventContext);
        new FieldPanelFactory(eventContext);
        new DirectoryFieldHandler(eventContext);
        new FileFieldEventHandler(eventContext);
        new IntegerFieldEditorFactory(eventContext);
        new MemoEditorFactory(eventContext);
        new PropertyEditorFactory(eventContext);
        new PasswordPropertyHandler(eventContext);
        new StringFieldHandler(eventContext);
        // Maps each of four workflow action classes to the panel or editor class used for it.
        ClassMappedEventHandler classmappedeventhandler = new ClassMappedEventHandler(eventContext);
        classmappedeventhandler.register(PGPDecryptFileAction.class, PgpDecryptFileActionPanel.class);
        classmappedeventhandler.register(PGPEncryptFileAction.class, PgpEncryptFileActionPanel.class);
        classmappedeventhandler.register(CheckEmailAction.class, CheckEmailActionPanel.class);
        classmappedeventhandler.register(SendEmailAction.class, SendEmailActionEditor.class);
    }

    private void registerUiStrings()
    {
        // Each value is looked up through StringResource on the context; uiKeys pairs with the
        // text keys in reverse order, and uiKeys[0] is not written here.
        UIManager.put(uiKeys[4], (new StringResource(eventContext, firstUiTextKey)).toString());
        UIManager.put(uiKeys[3], (new StringResource(eventContext, secondUiTextKey)).toString());
        UIManager.put(uiKeys[2], (new StringResource(eventContext, thirdUiTextKey)).toString());
        UIManager.put(uiKeys[1], (new StringResource(eventContext, fourthUiTextKey)).toString());
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x7a; longer inputs pass through
     * unchanged to decodeString.
     */
    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            char c = chars[0];
            chars[0] = (char)(c ^ 0x7a);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 (6, 0x5d, 0x76,
     * 0x3d, 0x7a), then interns the result; e.g. a one-character input ends up XORed with 0x7a
     * then 6, a net 0x7c.
     */
    private static String decodeString(char input[])
    {
        char chars[] = input;
        int i = chars.length;
        for(int j = 0; i > j; j++)
        {
            char c = chars[j];
            switch(j % 5)
            {
            case 0: // '\0'
                chars[j] = (char)(c ^ 6);
                break;

            case 1: // '\001'
                chars[j] = (char)(c ^ 0x5d);
                break;

            case 2: // '\002'
                chars[j] = (char)(c ^ 0x76);
                break;

            case 3: // '\003'
                chars[j] = (char)(c ^ 0x3d);
                break;

            default:
                chars[j] = (char)(c ^ 0x7a);
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
