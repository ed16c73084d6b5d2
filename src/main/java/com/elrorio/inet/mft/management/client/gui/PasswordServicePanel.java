/*
 * A tree item for one domain that holds the domain's password policy and checks passwords against
 * it. The constructor takes the domain's PasswordServiceDescriptor, or a new default one when the
 * domain has none. It shows that descriptor in a PasswordPolicyPanel tab, adds a button row for
 * two actions and binds itself to PasswordCheckEvent on the context. validatePassword writes a
 * policy or history violation onto matching events. loadDescriptor and saveDescriptor move the
 * policy between the panel and the stored descriptor, and destroy removes the binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$PasswordRepeatedException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PasswordServicePanel extends IdentifiedTreeItem2
                                  implements TreeNodeItem, PasswordCheckHandler {

    private static final String[] strings;
    static {
        String[] objArr = new String[2];
        objArr[0] = PasswordServicePanel.decode(PasswordServicePanel.toChars(""));
        objArr[1] = PasswordServicePanel.decode(PasswordServicePanel.toChars(""));
        strings = objArr;
    }

    /**
     * The same two Action instances back both the buttons and the popup menu items, so the buttons
     * and the menu share each action's state.
     */
    private final Action primaryAction, secondaryAction;
    private final PasswordPolicyPanel passwordDescriptorPanel;
    /**
     * Loaded once for the class from a resource path and shared by every instance through getIcon.
     */
    private static final Icon icon = new ImageIcon(
            PasswordServicePanel.class.getResource(decode(toChars(""))),
            ""
    );
    /**
     * The policy that validatePassword checks against; loadDescriptor replaces it with what the
     * panel currently holds.
     */
    private PasswordServiceDescriptor passwordDescriptor;
    public static int count = 0;

    public PasswordServicePanel(EventContext context,
                                 DomainDescriptor descriptor) {
        super(context, descriptor.getName());

        passwordDescriptor = (PasswordServiceDescriptor)findPasswordDescriptor(descriptor);
        passwordDescriptorPanel = new PasswordPolicyPanel(this.context, passwordDescriptor);

        primaryAction = new RunTaskAction(this.context, this);
        secondaryAction = new DelegatingAction(this.context, this);

        tabbedPane.addTab(passwordDescriptorPanel.toString(), passwordDescriptorPanel);
        add(createButtonPanel(), strings[0]);

        // Registers this item for PasswordCheckEvent on the context; destroy removes exactly this
        // binding.
        this.context.bind(PasswordCheckEvent.class, this);

    }

    @Override
    public void destroy() {
        context.unbind(PasswordCheckEvent.class, this);
    }

    public void validatePassword(PasswordCheckEvent evt) {
        // Only events whose domain name equals this item's name are handled; other events are left
        // untouched.
        if (!evt.getDomainName().equals(name)) {
            return;
        }

        // The checks run in this order, and the first one that fails throws, so later checks are
        // skipped. The repeat check runs only when the event requests it, and it also needs the
        // username.
        try {
            passwordDescriptor.assertLengthValid(evt.getPassword());
            passwordDescriptor.assertUppercaseIncluded(evt.getPassword());
            passwordDescriptor.assertLowercaseIncluded(evt.getPassword());
            passwordDescriptor.assertNumericIncluded(evt.getPassword());
            passwordDescriptor.assertNonAlphaNumericIncluded(evt.getPassword());

            if (evt.isRepeatCheckRequired()) {
                passwordDescriptor.assertNotRepeated(evt.getPassword(), evt.getUsername());
            }
        }
        catch (PasswordServiceDescriptor$BadPasswordException pspe) {
            // The violation carries the full set of requirements, meaning the minimum length and
            // the four character-class flags, not only the rule that failed.
            evt.setPolicyViolation(new PasswordPolicySetter(
                        passwordDescriptor.getMinPasswordLength(),
                        passwordDescriptor.isUppercaseRequired(),
                        passwordDescriptor.isLowercaseRequired(),
                        passwordDescriptor.isNumericRequired(),
                        passwordDescriptor.isNonAlphaNumericRequired()
            ));
        }
        catch (PasswordServiceDescriptor$PasswordRepeatedException perepe) {
            // A repeated password reports how many earlier passwords the policy compares against.
            evt.setHistoryViolation(
                new PasswordPolicy(
                    passwordDescriptor.getEqualPasswordsHistoryLength().intValue()
                )
            );
        }
    }

    /**
     * Builds a new descriptor from the panel's current inputs on each call and leaves the stored
     * passwordDescriptor unchanged.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return passwordDescriptorPanel.buildDescriptor();
    }

    /**
     * Copies the panel's inputs into the stored descriptor, so later password checks use the
     * edited policy.
     */
    public void loadDescriptor() {
        passwordDescriptor =
              (PasswordServiceDescriptor) passwordDescriptorPanel.buildDescriptor();
    }
    
    /**
     * Pushes the stored descriptor into the panel, so the panel shows the policy that checks
     * currently use.
     */
    public void saveDescriptor() {
        passwordDescriptorPanel.applyDescriptor(passwordDescriptor);
    }

    public void showMenu(Component component, int x, int y) {
        // A new menu is built on each call; both items reuse the button actions and have their
        // font style reset to plain.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem(primaryAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(secondaryAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return strings[1];
    }

    /**
     * Falls back to a new default descriptor when the domain has none, so passwordDescriptor is
     * never null after construction.
     */
    private ServiceDescriptor findPasswordDescriptor(DomainDescriptor domainDescriptor) {
        ServiceDescriptor descriptor = domainDescriptor.findServiceDescriptor(
            PasswordServiceDescriptor.class
        );
        return (descriptor != null) ? descriptor : new PasswordServiceDescriptor();
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(
            new JButton[] {
                new JButton(primaryAction),
                new JButton(secondaryAction)
            },
            2
        );
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * A one-character input is XORed with 14 before decode runs, the same key decode applies at
     * positions 4, 9, 14 and so on.
     */
    private static char [] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char [] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            // The key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2, which
            // uses 'P'. The result is interned.
            switch (i % 5) {
                case 0:
                    ch = (char) (ch ^ '\u002c');
                    break;
                case 1:
                    ch = (char) (ch ^ 'B');
                    break;
                case 2:
                    ch = (char) (ch ^ 'P');
                    break;
                case 3:
                    ch = (char) (ch ^ '8');
                    break;
                default:
                    ch = (char) (ch ^ 14);
                    break;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
