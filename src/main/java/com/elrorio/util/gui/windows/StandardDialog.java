/*
 * A modal dialog that wraps a caller-supplied component with OK and Cancel buttons and reports
 * whether the user confirmed. Construction stores the event context, builds both actions with
 * Enter and Escape bound on the content's input map, and routes window closing to the cancel path.
 * The content pane is built lazily on the first setVisible(true), optionally packed and centred on
 * the owner. confirm() shows the dialog, blocks while it is modal, disposes it and returns the
 * inverse of the canceled flag, which starts true and is cleared in onOKAction.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class StandardDialog extends JDialog {

    protected static final String OK_ACTION_MNEMONIC = unscramble(scramble(""));
    protected static final String CANCEL_ACTION = unscramble(scramble(""));
    protected static final String CANCEL_ACTION_MNEMONIC = unscramble(scramble(""));
    protected static final String OK_ACTION = unscramble(scramble(""));

    protected EventContext context;

    protected JComponent content;

    protected Action okAction;
    protected Action cancelAction;

    protected boolean composed;
    protected boolean packed;
    protected boolean canceled;
    public static boolean cancelToggled;

    /**
     * The context is stored before init runs because initOkAction and initCancelAction build their
     * labels and mnemonics through StringResource objects that read it.
     */
    public StandardDialog(Frame frame, String title, JComponent content, EventContext context) {
        super(frame, title);
        Assert.notNull(context);
        this.context = context;
        init(content);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    /**
     * setVisible(true) blocks here because init made the dialog modal; control returns once
     * onOKAction, onCancelAction or the window close hides it, and the flag read afterwards tells
     * which one did.
     */
    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    /**
     * Content must be stored before initActions, because the key bindings go on its input and
     * action maps. canceled starts true so that Escape, the close box or any other exit counts as
     * cancel, and composed false postpones building the content pane until the first show.
     */
    protected void init(JComponent content) {
        Assert.notNull(content);
        this.content = content;
        initActions();
        initWindowListener();
        composed = false;
        packed = true;
        canceled = true;
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }

    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };
        // The mnemonic is the first character of the resolved resource string; an empty string
        // would make charAt(0) throw StringIndexOutOfBoundsException.
        okAction.putValue(labels[0], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));
        // WHEN_IN_FOCUSED_WINDOW makes Enter fire OK from any focused component in the window that
        // holds the content, not only when the content itself has focus.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), labels[1]);
        content.getActionMap().put(labels[1], okAction);
    }

    /**
     * If the content implements Verifiable and reports itself incorrect, the method returns with
     * the dialog still open and the canceled flag unchanged, so the user can correct the input.
     */
    protected void onOKAction() {
        JComponent content = getContent();
        if (content instanceof Verifiable) {
            if (!((Verifiable) content).isCorrect()) {
                return;
            }
        }
        setCanceled(false);
        setVisible(false);
    }

    protected void initCancelAction() {
        boolean init = cancelToggled;
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            
            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };
        cancelAction.putValue(labels[0], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));
        // Escape is bound the same way as Enter, so it reaches onCancelAction from anywhere in the
        // dialog window.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), labels[7]);
        content.getActionMap().put(labels[7], cancelAction);
        if (AbstractEvent.dispatchDepth != 0) {
            cancelToggled = !init;
        }
    }

    protected void onCancelAction() {
        // The flag is set explicitly rather than relied on from init, because an earlier OK on a
        // reused dialog may have cleared it.
        canceled = true;
        setVisible(false);
    }

    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            
            // The close box goes through the same path as the Cancel button; DISPOSE_ON_CLOSE then
            // disposes the window after this listener has run.
            public void windowClosing(WindowEvent e) {
                onCancelAction();
            }
        });
    }

    protected JPanel composeContentPane() {
        // The 12-pixel vertical gap separates the caller's content from the button bar.
        JPanel contentPane = new JPanel(new BorderLayout(0, 12));
        contentPane.add(content, labels[5]);
        contentPane.add(createButtonBar(), labels[6]);
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }

    protected JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(labels[2], labels[4], ""));
        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        // Both buttons take their text and mnemonic from their actions and are then given equal
        // widths.
        UITools.makeSameWidth(okButton, cancelButton);
        panel.add(okButton, labels[3]);
        panel.add(cancelButton);
        return panel;
    }

    @Override
    public void setVisible(boolean visible) {
        // The composed guard builds the pane only on the first show, so a subclass override of
        // composeContentPane or a setPacked call made before showing still takes effect, while
        // later shows keep the existing pane, size and location.
        if (visible && !composed) {
            setContentPane(composeContentPane());
            if (packed) {
                pack();
            }
            setLocationRelativeTo(getOwner());
            composed = true;
        }
        super.setVisible(visible);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    private static final String[] labels;

    static {
        labels = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
    }

    private static char[] scramble(String text) {
        char[] data = text.toCharArray();
        if (data.length == 1) data[0] ^= (char) 0x62;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static String unscramble(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] ^= (char) (i % 5 == 0 ? 17 : i % 5 == 1 ? 7 : i % 5 == 2 ? 84 : i % 5 == 3 ? 74 : 98);
        }
        return new String(data).intern();
    }
}
