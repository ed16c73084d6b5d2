/*
 * Passive Swing view for phone authentication settings: a type combo at the top, a card panel of
 * subviews in the middle and a submit/cancel bar at the bottom. It makes no decisions itself;
 * combo changes, submit and cancel are forwarded to the PhoneAuthenticationView.Listener, which
 * also gets onInit once the view is built. Subviews are the given ServiceHandlers keyed by name.
 * Only those that also implement JComponentSubview get a combo entry and a card. The descriptor
 * and subview name are plain state that the listener reads and writes.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.containers.CardPanel;
import com.elrorio.util.gui.tools.UITools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PhoneAuthenticationPanel extends JPanel implements PhoneAuthenticationView {
    private final PhoneAuthenticationView.Listener listener;
    /**
     * Handler name to handler; every combo entry is one of these keys, which is what lets submit
     * look its handler up by the selected text.
     */
    private final Map<String, ServiceHandler> subviews;
    private final Resources resources;
    private final javax.swing.JLabel typeLabel;
    private final javax.swing.JComboBox typeBox;
    private final CardPanel panel;
    private final javax.swing.JButton submitButton;
    private final javax.swing.JButton cancelButton;
    private ServiceDescriptor descriptor;
    private String subviewName;
    public static int guard;
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public PhoneAuthenticationPanel(PhoneAuthenticationView.Listener listener, ServiceDescriptor descriptor, ServiceHandler... handlers) {
        super();
        int flag = PhoneAuthenticationPanel.guard;
        Assert.notNull(listener);
        this.listener = listener;
        // Keys come from mapping each handler through SubviewName, and values are the same
        // handlers in the same order, so each key is paired with the handler it was taken from.
        this.subviews = CollectionTools.map(Algorithms.copy(TransformIterator.iterator(handlers,
                new SubviewName())), CollectionTools.list(handlers));
        resources = new Resources(encodedStrings[6]);
        typeLabel = new javax.swing.JLabel();
        typeBox = new javax.swing.JComboBox();
        panel = new CardPanel();
        submitButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        initComponents();
        // Called last, after the combo and cards exist, so the listener can already call
        // showSubview; the descriptor argument is not stored here, and the listener keeps it
        // through setDescriptor.
        this.listener.onInit(this, descriptor);
        if (flag != 0) {
            int eventFlag = AbstractEvent.eventGuard;
            eventFlag++;
            AbstractEvent.eventGuard = eventFlag;
        }
    }

    public ServiceHandler[] getSubviews() {
        Collection<ServiceHandler> values_ = subviews.values();
        // A fresh array in the map's iteration order; the presenter relies on this order when it
        // picks the first handler that accepts a descriptor.
        return values_.toArray(new ServiceHandler[values_.size()]);
    }

    public void showSubview(String name) {
        // Changing the combo selection fires the item listener, which asks the listener to show
        // the same name again; Swing fires no event when the item is already selected, so this
        // does not loop.
        typeBox.setSelectedItem(name);
        panel.show(name);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getSubviewName() {
        return subviewName;
    }

    public void setSubviewName(String subviewName) {
        this.subviewName = subviewName;
    }

    private void initComponents() {
        setLayout(new java.awt.BorderLayout(0, 0));
        add(createTypePanel(), encodedStrings[7]);
        add(createSubviewPanel(), encodedStrings[0]);
        add(createButtonBar(), encodedStrings[8]);
        setBorder(UITools.createRecommendedBorder());
        // Texts are set after the sub-panels are added, and the subviews are filled last; adding
        // the first item to the empty combo selects it and fires onSubviewSelected while the
        // constructor is still running, before onInit.
        initComponentsI18n();
        initSubviews();
    }

    private JComponent createTypePanel() {
        typeBox.setEditable(false);
        typeBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Only SELECTED is handled, so a change of selection yields one callback and not a
                // second one for the deselected item.
                if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                    typeBoxItemSelected();
                }
            }
        });
        JPanel panel_ = new JPanel(new MigLayout("", encodedStrings[13], encodedStrings[12]));
        panel_.add(typeLabel);
        panel_.add(typeBox);
        return panel_;
    }

    private JComponent createSubviewPanel() {
        JPanel panel_ = new JPanel(new java.awt.BorderLayout(0, 0));
        // The card panel sits in a scroll pane so that large subviews stay reachable; the empty
        // border leaves a 12-pixel gap above the button bar.
        panel_.add(new javax.swing.JScrollPane(this.panel.asJComponent()), encodedStrings[0]);
        panel_.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel_;
    }

    private JComponent createButtonBar() {
        submitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        JPanel panel_ = new JPanel(new MigLayout(encodedStrings[9], encodedStrings[11], ""));
        panel_.add(submitButton, encodedStrings[10]);
        panel_.add(cancelButton);
        return panel_;
    }

    private void typeBoxItemSelected() {
        // Relies on an item being selected; the combo holds only subview names, so the listener
        // gets a valid key.
        listener.onSubviewSelected(this, typeBox.getSelectedItem().toString());
    }

    private void submitButtonActionPerformed() {
        // The handler is looked up by the selected combo text, which is always a subviews key, so
        // the lookup finds the handler shown in the current card.
        listener.onSubmit(this, subviews.get(typeBox.getSelectedItem().toString()));
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initSubviews() {
        int flag = PhoneAuthenticationPanel.guard;
        List<ServiceHandler> l = new ArrayList(subviews.values());
        // Sorting by name makes the combo order alphabetical whatever order the handlers were
        // passed in.
        Collections.sort(l, new SubviewComparator());
        for (ServiceHandler sv : l) {
            // Handlers without a component stay in the map and in getSubviews, so the presenter
            // can still init or submit them, but they get no combo entry or card.
            if (sv instanceof JComponentSubview) {
                JComponentSubview csv = (JComponentSubview) sv;
                typeBox.addItem(sv.getName());
                panel.add(csv.asJComponent(), sv.getName());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    private void initComponentsI18n() {
        typeLabel.setText(resources.getString(encodedStrings[1]));
        submitButton.setText(resources.getString(encodedStrings[4]));
        submitButton.setMnemonic(resources.getChar(encodedStrings[5]));
        cancelButton.setText(resources.getString(encodedStrings[3]));
        cancelButton.setMnemonic(resources.getChar(encodedStrings[2]));
        // Equalised after the texts are set, so the shared width fits the longer of the two
        // captions.
        UITools.makeSameWidth(submitButton, cancelButton);
    }
    private static char[] toXorChars(String s_) {
        char[] chars_ = s_.toCharArray();
        if(chars_.length == 1) chars_[0] ^= 96;
        return chars_;
    }
    private static String decodeString(char[] s_) {
        int index = 0, length = s_.length;
        char[] result_ = s_;
        while(length > index) {
            result_[index] = (char)(result_[index] ^ (char)(index%5 == 0?105:index%5 == 1?29:index%5 == 2?11:index%5 == 3?5:96));
            index++;
        }
        return (new String(result_)).intern();
    }

    /**
     * A ServiceHandler that also supplies the component shown as its card; only these become
     * selectable in the combo.
     */
    public interface JComponentSubview extends ServiceHandler {
        JComponent asJComponent();
    }
}
