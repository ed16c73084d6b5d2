package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prompts delivered from the server are responded with preset answers here.
 */
public class AutoAnswerPromptHandler extends AbstractCommandTask {
    private final List pairs;
    private static final String noAnswerPrefix = decrypt(toKeyedChars(""));

    public AutoAnswerPromptHandler() {
        pairs = new ArrayList();
    }

    /**
     * Copy constructor.
     */
    public AutoAnswerPromptHandler(AutoAnswerPromptHandler rh) {
        super(rh);
        pairs = new ArrayList(rh.pairs);
    }

    /**
     * Adds question-answer pair to the internal collection.
     */
    public void addPair(String question, String answer) {
        pairs.add(new PromptAnswer(question, answer));
    }

    /**
     * Removes question-answer pair from the internal collection.
     */
    public void removePair(String question) {
        pairs.remove(new PromptAnswer(question, ""));
    }

    /**
     * Clears internal question-answer collection.
     */
    public void clearPairs() {
        pairs.clear();
    }

    /**
     * Creates an identical instance of this class.
     */
    @Override
    public Object clone() {
        return new AutoAnswerPromptHandler(this);
    }

    /**
     * Generate response to the incoming <code>PromptSet</code> instance.
     * 
     * @param ps instance of the <code>PromptSet</code> class received from the server
     * @return generated response to the incoming <code>PromptSet</code> instance.
     * @exception IOException thrown in case of error
     */
    @Override
    protected Message respond(PromptSet ps) throws IOException {
        LabeledFlag[] prompts = ps.getPrompts();
        List responses = new ArrayList();

        for (int i = 0; i < prompts.length; i++) {
            String prompt = prompts[i].getLabel();
            String answer = findAnswer(prompt);
            if (answer == null) {
                throw new ConnectionException2(noAnswerPrefix + prompt);
            }

            responses.add(answer);
        }

        return new KeyboardInteractiveResponse((String[])(String[])responses.toArray(new String[responses.size()]));
    }

    private String findAnswer(String prompt) {
        for (int i = 0, cnt = pairs.size(); i < cnt; i++) {
            PromptAnswer pair = (PromptAnswer)pairs.get(i);
            if (pair.matches(prompt)) {
                return pair.getAnswer();
            }
        }

        return null;
    }

    private static char[] toKeyedChars(String text) {
        char[] arr = text.toCharArray();
        if( arr.length == 1 ) {
            arr[0] = (char)(arr[0]^22);
        }
        return arr;
    }

    private static String decrypt(char[] arr) {
        for(int i=0, len=arr.length; i<len; i++) {
            int c = arr[i];
            switch(i%5) {
                case 0 : c ^= 90; break; 
                case 1 : c ^= 111; break; 
                case 2 : c ^= 13; break; 
                case 3 : c ^= 67; break; 
                default : c ^= 22;
            }
            arr[i] = (char)c;
        }
        return new String(arr).intern();
    }
}
