package com.elrorio.util.gui.windows;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that leads through steps, one page each; a step that is {@link Verifiable} must be correct before
 * the wizard moves on, and a {@link WizardPanel} step may keep it from moving. The OK action finishes the wizard
 * on the last step.
 */
public abstract class AbstractWizard extends StandardDialog {
    private static final String BACK_TEXT = "<";
    private static final String NEXT_TEXT = ">";

    protected final List<JComponent> steps;
    protected int currentItem;

    private final CardLayout cards;
    private Action backAction;
    private Action nextAction;

    protected AbstractWizard(Frame frame, String title, EventContext context) {
        super(frame, title, new JPanel(new CardLayout()), context);
        steps = new ArrayList<JComponent>();
        cards = (CardLayout) content.getLayout();
        currentItem = 0;
    }

    public void addStep(JComponent step) {
        content.add(step, String.valueOf(steps.size()));
        steps.add(step);
        updateActions();
    }

    protected void previousItem() {
        if (currentItem == 0) {
            return;
        }
        --currentItem;
        showCurrentItem();
    }

    protected void nextItem() {
        if (currentItem >= steps.size() - 1 || !isCurrentItemCorrect()) {
            return;
        }
        ++currentItem;
        showCurrentItem();
    }

    @Override
    protected void onOKAction() {
        if (currentItem != steps.size() - 1 || !isCurrentItemCorrect()) {
            return;
        }
        setCanceled(false);
        setVisible(false);
    }

    @Override
    protected JPanel createButtonBar() {
        backAction = new AbstractAction(BACK_TEXT) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        nextAction = new AbstractAction(NEXT_TEXT) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        updateActions();
        JPanel panel = new JPanel(new MigLayout("insets 0", "push[][]unrel[][]", ""));
        JButton backButton = new JButton(backAction);
        JButton nextButton = new JButton(nextAction);
        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        UITools.makeSameWidth(backButton, nextButton, okButton, cancelButton);
        panel.add(backButton);
        panel.add(nextButton);
        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }

    private boolean isCurrentItemCorrect() {
        JComponent step = steps.get(currentItem);
        return !(step instanceof Verifiable) || ((Verifiable) step).isCorrect();
    }

    private void showCurrentItem() {
        cards.show(content, String.valueOf(currentItem));
        setTitle(getTitle());
        updateActions();
    }

    private void updateActions() {
        boolean last = currentItem == steps.size() - 1;
        if (backAction != null) {
            JComponent step = steps.isEmpty() ? null : steps.get(currentItem);
            WizardPanel panel = step instanceof WizardPanel ? (WizardPanel) step : null;
            backAction.setEnabled(currentItem > 0 && (panel == null || panel.allowsPrevious()));
            nextAction.setEnabled(!last && (panel == null || panel.allowsNext()));
        }
        okAction.setEnabled(last);
    }
}
