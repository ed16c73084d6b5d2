/*
 * Swing editor for FTP service descriptors, with host, port, type and key-alias inputs that it
 * converts to and from FtpServiceDescriptor. The constructor fills the host list from local
 * network interfaces, disables the type and alias selectors when no key aliases are given, then
 * sets label texts and lays out a scrollable form above a button row. The three-argument
 * constructor delegates and then loads an existing descriptor, while getServiceDescriptor builds a
 * new descriptor from the current widget state. isCorrect checks only that a host is entered.
 * Label keys, layout constraints and fixed texts all come from the strings table built at class
 * load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class FtpServiceDescriptorPanel extends ContextPanel
    implements ServiceEditor
{

    private static final int DEFAULT_PORT = 21;
    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel typeLabel;
    private final JComboBox typeCombo;
    private final JLabel aliasLabel;
    private final JComboBox aliasCombo;
    private String addresses[];
    /**
     * Indexes 0 to 3 are MigLayout constraints, 4 to 7 label keys, 8 and 9 BorderLayout positions,
     * 10 the sole type entry when there are no aliases, 11 and 12 validation texts, 13 the
     * toString text, 14 the fallback host and 15 a host always offered.
     */
    private static final String strings[] = {
        FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars("")), FtpServiceDescriptorPanel.decodeString(FtpServiceDescriptorPanel.decodeChars(""))
    };

    public FtpServiceDescriptorPanel(EventContext eventcontext, String keyAliases[])
    {
        super(eventcontext);
        boolean flag = WebDavServiceHandler.flag;
        hostLabel = new MarkedLabel();
        // Editable so that a host not found among the local addresses can be typed in.
        hostCombo = new JComboBox(localAddresses());
        hostCombo.setEditable(true);
        portLabel = new MarkedLabel();
        // The spinner accepts ports 1 to 65535 and starts at 21.
        portSpinner = new PortSpinner(1L, 65535L, 21);
        typeLabel = new JLabel();
        // With no key aliases the type list holds only strings[10] and is disabled; with one or
        // more, it offers every FtpServiceDescriptor.SUPPORTED_TYPES entry.
        typeCombo = new JComboBox((keyAliases.length > 0 ? FtpServiceDescriptor.SUPPORTED_TYPES : new String[] { strings[10] }));
        if(keyAliases.length == 0)
        {
            typeCombo.setEnabled(false);
        }
        aliasLabel = new JLabel();
        // With no aliases this combo is empty and disabled, so getServiceDescriptor passes a null
        // key alias.
        aliasCombo = new JComboBox(keyAliases);
        if(keyAliases.length == 0)
        {
            aliasCombo.setEnabled(false);
        }
        initLabels();
        layoutComponents();
        if(flag)
        {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    public FtpServiceDescriptorPanel(EventContext eventcontext, String keyAliases[], FtpServiceDescriptor ftpservicedescriptor)
    {
        this(eventcontext, keyAliases);
        // Runs after the delegated constructor so that every widget exists before values are
        // loaded into it.
        setServiceDescriptor(ftpservicedescriptor);
    }

    public boolean accepts(ServiceDescriptor servicedescriptor)
    {
        return servicedescriptor instanceof FtpServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor()
    {
        // Reads each widget's current selection; an empty alias combo yields a null alias instead
        // of calling toString on null.
        return new FtpServiceDescriptor(hostCombo.getSelectedItem().toString(), portSpinner.getIntValue(), typeCombo.getSelectedItem().toString(), aliasCombo.getSelectedItem() != null ? aliasCombo.getSelectedItem().toString() : null);
    }

    public void setServiceDescriptor(ServiceDescriptor servicedescriptor)
    {
        // The cast requires an FtpServiceDescriptor, which accepts can check first; any other type
        // throws ClassCastException.
        FtpServiceDescriptor ftpservicedescriptor = (FtpServiceDescriptor)servicedescriptor;
        hostCombo.setSelectedItem(ftpservicedescriptor.getHost());
        portSpinner.setIntValue(ftpservicedescriptor.getPort());
        typeCombo.setSelectedItem(ftpservicedescriptor.getType());
        // A null alias leaves the current alias selection as it is; on the non-editable type and
        // alias combos, a value not in the list also leaves the selection unchanged.
        if(ftpservicedescriptor.getKeyAlias() != null)
        {
            aliasCombo.setSelectedItem(ftpservicedescriptor.getKeyAlias());
        }
    }

    public void destroy()
    {
    }

    public boolean isCorrect()
    {
        try
        {
            // The host text is trimmed before the length test, so a host of only spaces, such as "
            // ", fails validation.
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() != 0, hostCombo, strings[11]);
        }
        catch(VerificationException verificationexception)
        {
            (new Notification(context, strings[12], verificationexception.getMessage())).show();
            // Focus moves to the failing component so the user can correct it before trying again.
            verificationexception.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return strings[13];
    }

    private void initLabels()
    {
        hostLabel.setText((new StringResource(context, strings[6])).toString());
        portLabel.setText((new StringResource(context, strings[5])).toString());
        typeLabel.setText((new StringResource(context, strings[7])).toString());
        aliasLabel.setText((new StringResource(context, strings[4])).toString());
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // The form is wrapped in a scroll pane so it stays usable when the panel is smaller than
        // the form.
        add(new JScrollPane(createFormPanel()), strings[9]);
        add(createButtonPanel(), strings[8]);
    }

    private JPanel createFormPanel()
    {
        // Components are added in label and field pairs, with row and column constraints taken
        // from strings[0] and strings[1].
        JPanel jpanel = new JPanel(new MigLayout("", strings[1], strings[0]));
        jpanel.add(hostLabel);
        jpanel.add(hostCombo, strings[3]);
        jpanel.add(portLabel);
        jpanel.add(portSpinner, strings[2]);
        jpanel.add(typeLabel);
        jpanel.add(typeCombo, strings[2]);
        jpanel.add(aliasLabel);
        jpanel.add(aliasCombo);
        return jpanel;
    }

    private JPanel createButtonPanel()
    {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * A TreeSet merges the addresses of all interfaces, so duplicates appear once and the list is
     * sorted, with strings[15] always present; any Throwable, including a failing provider, gives
     * the single entry strings[14].
     */
    public String[] localAddresses()
    {
        boolean flag = WebDavServiceHandler.flag;
        try
        {
            NetworkInterfaceInfo networkinterfaceinfo[] = NetworkInfoProvider.getInstance(context).getNetworkInterfaces();
            Set treeset = new TreeSet();
            treeset.add(strings[15]);
            for(int i = 0; i < networkinterfaceinfo.length; i++)
            {
                treeset.addAll(Arrays.asList(networkinterfaceinfo[i].getAddresses()));
                if(flag)
                {
                    break;
                }
            }

            return (String[])(String[])treeset.toArray(new String[treeset.size()]);
        }
        catch(Throwable throwable)
        {
            return (new String[] {
                strings[14]
            });
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 59; longer inputs pass through
     * unchanged.
     */
    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            char c = chars[0];
            chars[0] = (char)(c ^ 59);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (41, 34, 97, 123, 59),
     * then interns the string.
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
                chars[j] = (char)(c ^ 41);
                break;

            case 1: // '\001'
                chars[j] = (char)(c ^ 34);
                break;

            case 2: // '\002'
                chars[j] = (char)(c ^ 97);
                break;

            case 3: // '\003'
                chars[j] = (char)(c ^ 123);
                break;

            default:
                chars[j] = (char)(c ^ 59);
                break;
            }
        }

        return (new String(chars)).intern();
    }
}
