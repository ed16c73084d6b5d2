/*
 * Prints the configured message to standard output and also sets it as the action's result
 * message. The only editable properties are the message, shown as a memo field, and the inherited
 * log-action descriptor. DESCRIPTION and the descriptor name are built by scramble and unscramble
 * when the class is initialised.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR };
    /**
     * Computed once, when the class is initialised.
     */
    private static final String DESCRIPTION = unscramble(scramble(""));


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String message;


    //~ Methods --------------------------------------------------------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void execute() throws Exception {
        // A message that was never set prints as the text null, and resultMessage stays null.
        System.out.println(message);
        resultMessage = message;
    }

    /**
     * XORs the character with 95 only for a one-character string; other lengths pass through
     * unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 95);
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscramble(char[] chars) {
        // XORs each character in place with one of five keys chosen by its index modulo 5, then
        // interns the result.
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 95 : 81 : 39 : 125 : 75));

        return (new String(chars)).intern();
    }

}
