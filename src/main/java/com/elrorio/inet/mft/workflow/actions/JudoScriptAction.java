/*
 * Runs a JudoScript text held in the script property. execute writes the text to a temporary file,
 * hands that file's absolute path to a new JudoEngine, and deletes the file in a finally block,
 * whether the run succeeds or fails. resultMessage is set only when runScript returns normally.
 * The prefix, suffix and message come from the strings array, which scramble and unscramble build
 * when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Action used to execute Judo script.
 */
public class JudoScriptAction extends AbstractAction {

    private final static String DESCRIPTION = unscramble(scramble(""));
    /**
     * There is one script property, edited as a MemoField, plus the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS
            = new PropertyDescriptor[]{
                    new PropertyDescriptor(unscramble(scramble("")), true, new MemoField()),
                    LOG_ACTION_DESCRIPTOR
    };
    private String script;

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
        Assert.isValidString(script);

        this.script = script;
    }

    @Override
    public void execute() throws Exception {
        // The temp file is created outside the try block, so a failure here skips the finally
        // block. createScriptFile removes its own partial file in that case.
        File scriptFile = createScriptFile();
        try {
            new JudoEngine().runScript(scriptFile.getAbsolutePath(), null, null);
            resultMessage = strings[2];
        } finally {
            // This runs even when runScript throws, so no script file is left behind.
            // resultMessage then keeps its earlier value.
            scriptFile.delete();
        }
    }

	private File createScriptFile() throws IOException {
        // File.createTempFile rejects a prefix shorter than three characters with an
        // IllegalArgumentException. The suffix from strings[1] becomes the file's ending.
        File file = File.createTempFile(strings[0], strings[1]);
		try {
		    FileOutputStream fos = new FileOutputStream(file);
		    // getBytes() encodes with the platform default charset, so non-ASCII script text
		    // depends on the JVM's default encoding.
		    fos.write(script.getBytes());
		    fos.close();
			return file;
        } catch (IOException ex) {
            // If writing fails, the temp file is deleted and the IOException is rethrown unchanged
            // to execute.
            file.delete();
            throw ex;
        }
	}
    private final static String[] strings = {unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    /**
     * Only a one-character input is XORed with 43; other inputs are returned as plain char arrays.
     */
    private static char[] scramble(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
			ac[0] ^= 43;
		return ac;
    }

    /**
     * XORs each char in place with a key cycled by position modulo 5; for example, position 3 uses
     * 'I' and position 4 uses '+'. The result is interned.
     */
    private static String unscramble(char ac[]) {
        int i = ac.length;
		for (int j = 0; j < i; j++) {
            char ac1[] = ac;
            int k = j;
            char c = ac1[k];
            char c1;
            switch (j % 5) {
            case 0:
                c1 = 'q';
                break;

            case 1:
                c1 = 'D';
                break;

            case 2:
                c1 = '\004';
                break;

            case 3:
                c1 = 'I';
                break;

            default:
                c1 = '+';
                break;
            }
            ac1[k] = (char)(c ^ c1);
        }

		String s = new String(ac);
        return s.intern();
    }
}
