/*
 * Holds preset answers and hands them out to keyboard-interactive prompts. A cursor that is reset
 * when the task starts advances by one answer per prompt, so answers are used in sequence even
 * when prompts arrive spread across several PromptSets.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromptAnswerList extends AbstractCommandTask
{
    private final List answers;
    private int promptIndex;

    public PromptAnswerList()
    {
        this.answers = new ArrayList();
    }

    /**
     * The answers list is copied into a new list, while promptIndex is not copied and is set again
     * by onStart.
     */
    public PromptAnswerList(PromptAnswerList that)
    {
        super(that);
        this.answers = new ArrayList(that.answers);
    }

    public void addAnswer(String answer)
    {
        answers.add(answer);
    }

    public void removeAnswer(int i)
    {
        answers.remove(i);
    }

    public void setAnswer(String answer, int i)
    {
        answers.set(i, answer);
    }

    public void clearAnswers()
    {
        answers.clear();
    }

    @Override
    public Object clone()
    {
        return new PromptAnswerList(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        promptIndex = 0;
    }

    /**
     * Takes one answer per prompt starting at the cursor. For example, with 2 prompts and the
     * cursor at 1, answers 1 and 2 are sent and the cursor ends at 3. Having fewer remaining
     * answers than prompts throws IndexOutOfBoundsException.
     */
    @Override
    protected Message respond(PromptSet promptSet) throws IOException
    {
        LabeledFlag[] prompts = promptSet.getPrompts();
        List tmp = new ArrayList();
        for (int i = 0; i < prompts.length; i++, promptIndex++)
        {
            String answer = (String) answers.get(promptIndex);
            tmp.add(answer);
        }
        return new KeyboardInteractiveResponse((String[]) tmp.toArray(new String[tmp.size()]));
    }
}
