/*
 * Runs the text held in its single memo property through ConfigLoader. execute rewrites the script
 * line by line with nicefyPaths, turns the result into bytes with the platform default charset,
 * parses those bytes and then stores a fixed result message. nicefyPaths takes its two exempt
 * prefixes, and the name of the system property that supplies the line separator, from the strings
 * array that the static block fills.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.node.ConfigLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Index 0 and 1 are the exempt line prefixes, index 2 is a system property name and index 3 is
     * the result message.
     */
    private static final String[] strings;

    private String script;

    static {
        String[] values = new String[4];
        DESCRIPTION = unscramble(scramble(""));
        values[0] = unscramble(scramble(""));
        values[1] = unscramble(scramble(""));
        values[2] = unscramble(scramble(""));
        values[3] = unscramble(scramble(""));
        strings = values;

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(unscramble(scramble("")), true, new MemoField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        // The check comes before the assignment, so if Assert.isValidString throws, the previous
        // script is kept.
        Assert.isValidString(script);
        this.script = script;
    }

    @Override
    protected void execute() throws Exception {
        new ConfigLoader().parse(nicefyPaths(script).getBytes());
        // Set only after parse returns; a parse exception propagates with resultMessage untouched.
        resultMessage = strings[3];
    }

    // Turns backslashes into forward slashes, except on lines with one of two given prefixes.
    private static String nicefyPaths(String text) throws Exception {
        int skipFlag = AbstractRemoteAction.skipFlag;
        // readLine strips the original terminators, so every output line, the last included, ends
        // with this property's value. The lines a\b and c become a/b, separator, c, separator.
        String separator = System.getProperty(strings[2]);
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;

        while ((line = reader.readLine()) != null) {
            // startsWith is case sensitive; a line matching either prefix keeps its backslashes
            // unchanged.
            if (!line.startsWith(strings[0]) && !line.startsWith(strings[1])) {
                line = line.replace('\\', '/');
            }

            buffer.append(line);
            buffer.append(separator);
            if (skipFlag != 0) {
                break;
            }
        }

        return buffer.toString();
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
