package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A keyboard-interactive prompt and the answer to give it. Two pairs are equal when their prompts are.
 */
public class PromptAnswer {

    private final String question;
    private final String answer;

    public PromptAnswer(String question, String answer) {
        Assert.notNull(question);
        Assert.notNull(answer);
        this.question = question;
        this.answer = answer;
    }

    public boolean matches(String prompt) {
        return question.equals(prompt);
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PromptAnswer && question.equals(((PromptAnswer) other).question);
    }

    @Override
    public int hashCode() {
        return question.hashCode();
    }
}
