/*
 * Composite service editor that offers several ServiceEditors through a combo box and holds each
 * one as a card in a CardLayout panel, with a CardLayoutController registered as the combo box's
 * item listener. Reads and checks go to the currently selected editor. setServiceDescriptor hands
 * the descriptor to the first editor that accepts it and selects that editor, and destroy reaches
 * every editor. Because it is itself a ServiceEditor, its toString name lets it sit inside another
 * selector.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceEditorSelector extends JPanel implements ServiceEditor, Verifiable {

    private final JPanel cardPanel;

    private final JLabel label;

    private final JComboBox editorSelector;

    private final String name;

    private final String description;

    /**
     * BorderLayout constraints for the combo row and the card area, in that order, as buildLayout
     * uses them.
     */
    private static final String[] regions = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ServiceEditorSelector(String name,
                                 String description,
                                 String labelText,
                                 ServiceEditor[] editors,
                                 boolean enabled) {
        cardPanel = new JPanel(new CardLayout());
        label = new JLabel(labelText);
        editorSelector = new JComboBox();
        // This flag only affects the combo box: when false the user cannot switch editors, but
        // setServiceDescriptor still can.
        editorSelector.setEnabled(enabled);
        editorSelector.addItemListener(new CardLayoutController(cardPanel));
        this.name = name;
        this.description = description;
        addEditors(editors);
        buildLayout();
    }

    public void applyRecommendedBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * True when any contained editor accepts the descriptor, so a descriptor accepted here is
     * never ignored by setServiceDescriptor.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return findEditor(serviceDescriptor) != null;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Delegates to the selected editor; the first editor added becomes selected, so this needs
        // at least one editor in the constructor's array.
        return ((ServiceEditor) editorSelector.getSelectedItem())
                .getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        ServiceEditor editor = findEditor(serviceDescriptor);
        // A descriptor that no editor accepts is ignored, leaving the current selection and its
        // values as they were.
        if (editor != null) {
            editor.setServiceDescriptor(serviceDescriptor);
            editorSelector.setSelectedItem(editor);
        }
    }

    public void destroy() {
        for (int i = 0, len = editorSelector.getItemCount(); i < len; i++) {
            ServiceEditor editor = (ServiceEditor) editorSelector.getItemAt(i);
            editor.destroy();
        }
    }

    public boolean isCorrect() {
        return ((ServiceEditor) editorSelector.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(createComboPanel(), regions[0]);
        add(cardPanel, regions[1]);
    }

    private JComponent createComboPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, editorSelector);
        // Twelve pixels of space below the combo row separate it from the editor cards.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }

    // Each editor is both a combo box item and a card keyed by its toString()
    private void addEditors(ServiceEditor[] editors) {
        // Editors must be JComponents for the card cast; CardLayout keeps one card per name, so a
        // repeated toString name maps to the later editor.
        for (int i = 0, len = editors.length; i < len; i++) {
            ServiceEditor editor = editors[i];
            editorSelector.addItem(editor);
            cardPanel.add((JComponent) editor, editor.toString());
        }
    }

    private ServiceEditor findEditor(ServiceDescriptor serviceDescriptor) {
        // The search follows combo order, so when several editors accept a descriptor the earliest
        // added wins.
        for (int i = 0; i < editorSelector.getItemCount(); i++) {
            ServiceEditor editor = (ServiceEditor) editorSelector.getItemAt(i);
            if (editor.accepts(serviceDescriptor)) {
                return editor;
            }
        }
        return null;
    }
    /**
     * Only a one-character input gets this extra XOR with 0x50 before decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Decodes an encoded string constant in place with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x3d : i % 5 == 1 ? 0x79 : i % 5 == 2 ? 0x57 : i % 5 == 3 ? 0x69 : 0x50;
        }
        return new String(chars).intern();
    }
}
