/*
 * Gives a spinner a number editor with pattern "0", so values show as whole numbers without
 * grouping separators, and sets an 11-point plain Arial font.
 */
import com.install4j.runtime.installer.helper.Script;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;

public class SpinnerFormatter extends Script {

    private void eval(com.install4j.api.context.Context context, com.install4j.api.formcomponents.FormComponent formComponent, com.install4j.api.formcomponents.FormEnvironment formEnvironment, JSpinner s) throws Exception {
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(s, "0");
        // The preferred size is read before the editor swap and then pinned as both preferred and
        // minimum size, so the new editor does not change the spinner's layout size.
        Dimension d = s.getPreferredSize();
        s.setEditor(editor);
        s.setPreferredSize(d);
        s.setMinimumSize(d);
        s.setFont(new Font("Arial", Font.PLAIN, 11));
    }

    protected Object evaluate(Object args[]) throws Exception {
        eval((com.install4j.api.context.Context) args[0], (com.install4j.api.formcomponents.FormComponent) args[1], (com.install4j.api.formcomponents.FormEnvironment) args[2], (javax.swing.JSpinner) args[3]);
        return null;
    }
}
