/*
 * Runs an external program as a workflow step and fails the step unless the exit code matches a
 * configured regular expression. execute builds the command from program plus the space-separated
 * arguments, starts it and attaches optional file copies of the process's standard output and
 * error. It then blocks until the process exits. The exit code is turned into a decimal string and
 * matched against a Perl5 pattern built from successReturnValue.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.Perl5RegexFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.mortbay.util.QuotedStringTokenizer;

public class RunProcessAction extends AbstractAction {

    private static final String DESCRIPTION = unscramble(scramble(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false),
            new PropertyDescriptor(unscramble(scramble("")), true, new StringField("")),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            new PropertyDescriptor(unscramble(scramble("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private static final String[] messages = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    private String program;
    private String arguments;
    private String successReturnValue;
    private String errorStream;
    /**
     * Names the file that receives the process's standard output; see attachOutputStream.
     */
    private String inputStream;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setProgram(String program) {
        Assert.notNull(program);
        this.program = program;
    }

    public String getProgram() {
        return program;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getArguments() {
        return arguments;
    }

    public String getSuccessReturnValue() {
        return successReturnValue;
    }

    public void setSuccessReturnValue(String successReturnValue) {
        Assert.isValidString(successReturnValue);
        this.successReturnValue = successReturnValue;
    }

    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }

    public String getErrorStream() {
        return errorStream;
    }

    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }

    public String getInputStream() {
        return inputStream;
    }

    @Override
    public void execute() throws Exception {
        int value = runAndWait(getCommand());

        // On failure the exception carries the program and the actual exit code; on success only
        // the program is reported.
        if (!isSuccessReturnValue(value)) throw new Exception(messages[3] + program + messages[2] + value);
        else resultMessage = messages[0] + program + messages[1];
    }

    private int runAndWait(List<String> cmdArray) throws Exception {
        // A null directory makes the child start in this JVM's current working directory.
        Process process = new ProcessBuilder(cmdArray).directory(null).start();

        // The copiers are attached after start and before waitFor, so they can read the pipes
        // while the process is still running.
        attachOutputStream(process);
        attachErrorStream(process);

        return process.waitFor();
    }

    /**
     * The pattern is compiled again on every call. The exit code is rendered with String.valueOf,
     * so exit 0 is tested as "0" and a negative code such as -1 as "-1", which the pattern must
     * allow for.
     */
    private boolean isSuccessReturnValue(int value) throws CreationException {
        return new Perl5RegexFactory().create(successReturnValue).matches(String.valueOf(value));
    }

    /**
     * The program is always element zero. Arguments are split on spaces with quoted spans kept as
     * single tokens, so a "b c" yields the program, then a, then the quoted b c. A null arguments
     * value leaves only the program.
     */
    private List<String> getCommand() {
        List<String> command = new ArrayList<String>();

        command.add(program);

        if (arguments != null) {
            StringTokenizer tokenizer = new QuotedStringTokenizer(arguments, " ", false, true);
            while (tokenizer.hasMoreTokens()) {
                command.add(tokenizer.nextToken());
            }
        }

        return command;
    }

    private void attachOutputStream(Process process) throws IOException {
        // Without a valid file name the process's standard output is not copied anywhere.
        if (!StringTools.isValidString(inputStream)) {
            return;
        }

        FileOutputStream stream = new FileOutputStream(new File(inputStream));
        new StreamCopier(process.getInputStream(), stream).start();
    }

    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) {
            return;
        }

        // The file is opened with its existing content truncated and handed to a StreamCopier
        // together with the process's error pipe.
        FileOutputStream stream = new FileOutputStream(new File(errorStream));
        new StreamCopier(process.getErrorStream(), stream).start();
    }
    private static char[] scramble(String val) {
        char[] data = val.toCharArray();
        if (data.length == 1) data[0] ^= '$';
        return data;
    }

    // Restores a string constant stored in XOR-scrambled form.
    private static String unscramble(char[] data) {
        // XORs each char with a key character chosen by its position modulo 5 and interns the
        // result.
        for (int i = 0, len = data.length; i < len; i++)  data[i] ^= (char) (i % 5 == 0 ? 'Z' : i % 5 == 1 ? 'U' : i % 5 == 2 ? 'A' : i % 5 == 3 ? 'C' : '$');
        return new String(data).intern();
    }
}
