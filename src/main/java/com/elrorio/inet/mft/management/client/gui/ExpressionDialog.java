/*
 * Shows a dialog around an ExpressionPanel in which the user tests an expression, and reports the
 * outcome through notifications. The constructor sets a fixed window size. The two init methods
 * build the OK and Cancel actions from a ResourceBundle and bind them to keys in the content's
 * focused-window input map. Shown texts come from constants computed once in the static
 * initializer. cancelFrom lets other classes in the package trigger the protected cancel handling.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

class ExpressionDialog extends StandardDialog {

    private static final String OK_KEY;

    private static final String TITLE;

    private static final String CANCEL_KEY;

    private static final String MNEMONIC_KEY;

    private static final String DIALOG_TITLE;

    private static final String SUCCESS_MESSAGE;

    private static final String FAILURE_MESSAGE;

    /**
     * This cast holds because the constructor always passes an ExpressionPanel as the content.
     */
    private final ExpressionPanel contentPanel = (ExpressionPanel)content;

    /**
     * Entries 0 and 2 name the OK and Cancel bindings in the action map; entry 1 is the action
     * value key under which each button's character is stored.
     */
    private static final String[] MESSAGES;

    static {
        String[] messages = new String[3];
        TITLE = decodeString(decodeChars(""));
        CANCEL_KEY = decodeString(decodeChars(""));
        MNEMONIC_KEY = decodeString(decodeChars(""));
        DIALOG_TITLE = decodeString(decodeChars(""));
        FAILURE_MESSAGE = decodeString(decodeChars(""));
        OK_KEY = decodeString(decodeChars(""));
        SUCCESS_MESSAGE = decodeString(decodeChars(""));
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        MESSAGES = messages;
    }

    public ExpressionDialog(EventContext context, Class expressionClasse, UnaryFunction<ExpressionContext, Object> converter) {
        // The dialog has no owner, and its title is resolved through StringResource before the
        // panel is created.
        super(null, (new StringResource(context, DIALOG_TITLE)).toString(), new ExpressionPanel(context, expressionClasse, converter), context);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes of it rather than
        // only hiding it.
        setDefaultCloseOperation(2);
        packed = false;
        setSize(new Dimension(360, 400));
    }

    protected void initOkAction2(ResourceBundle resource)
    {
        okAction = new OkAction(this, resource.getString(OK_KEY));
        // Boxes the first character of the string found under TITLE as an Integer; charAt(0)
        // throws if that resource string is empty.
        okAction.putValue(MESSAGES[1], new Integer(resource.getString(TITLE).charAt(0)));
        // Input map 2 is JComponent.WHEN_IN_FOCUSED_WINDOW and key code 10 is Enter, so Enter
        // anywhere in the dialog fires the OK action registered under MESSAGES[0].
        content.getInputMap(2).put(KeyStroke.getKeyStroke(10, 0), MESSAGES[0]);
        content.getActionMap().put(MESSAGES[0], okAction);
    }

    @Override
    protected void onOKAction()
    {
        // A passing test shows the success notification, and the method returns there only when
        // GuiState.mode is 0.
        if (contentPanel.testExpression()) {
            (new Notification(context, DIALOG_TITLE, SUCCESS_MESSAGE, 1)).show();
            if (GuiState.mode == 0) {
                return;
            }
        }
        (new Notification(context, DIALOG_TITLE, FAILURE_MESSAGE)).show();
    }

    protected void initCancelAction2(ResourceBundle resource)
    {
        cancelAction = new CancelAction3(this, resource.getString(CANCEL_KEY));
        cancelAction.putValue(MESSAGES[1], new Integer(resource.getString(MNEMONIC_KEY).charAt(0)));
        // Key code 27 is Escape, bound the same way as Enter so it fires the cancel action
        // registered under MESSAGES[2].
        content.getInputMap(2).put(KeyStroke.getKeyStroke(27, 0), MESSAGES[2]);
        content.getActionMap().put(MESSAGES[2], cancelAction);
    }

    /**
     * Static entry point through which package classes reach the dialog's protected cancel
     * handling.
     */
    static void cancelFrom(ExpressionDialog dialog)
    {
        dialog.onCancelAction();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String src)
    {
        char[] dest = src.toCharArray();
        // Only a one-character input is altered, here by XOR with 87.
        if (dest.length == 1) {
            dest[0] ^= 87;
        }
        return dest;
    }

    // Second step: XORs each character with a key chosen by its position.
    private static String decodeString(char[] src)
    {
        int srcLength = src.length;
        for (int i = 0; i < srcLength; i++) {
            char orig = src[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 87;
                    break;
            }
            // Uses the keys 66, 39, 26, 59 and 87 by position; index 3, for example, is XORed with
            // 59, and the array is changed in place before interning.
            src[i] = (char) (orig ^ key);
        }
        return new String(src).intern();
    }
}
