/*
 * Message with type code 60 that carries a name, an instruction, a language tag and an ordered
 * array of LabeledFlag prompts, and reads and writes them in binary. readFrom reads three byte
 * strings, then a count through LongCodec, then that number of LabeledFlag records. writeTo first
 * calls super.writeTo and then writes the same fields in the same order, so the two methods must
 * change together. The constructor and getPrompts both copy the array, so callers cannot replace
 * the prompts held here.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PromptSet extends Message {
    public static final int TYPE_CODE = 60;

    private final String name;
    private final String instruction;
    private final String languageTag;
    private final LabeledFlag[] prompts;
    private static final String[] strings = new String[]{
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};

    public static PromptSet readFrom(InputStream inputStream) throws IOException {
        int counter = LabeledFlag.instanceCount;
        Assert.notNull(inputStream);
        // The String constructor uses the charset named by strings[6] for the name and the
        // instruction, and strings[7] for the language tag. writeTo uses the same pair, so the
        // bytes round-trip. An unknown charset name throws UnsupportedEncodingException, which is
        // an IOException.
        String string = new String(ByteArrayCodec.readBytes(inputStream), strings[6]);
        String instrString = new String(ByteArrayCodec.readBytes(inputStream), strings[6]);
        String languageStr = new String(ByteArrayCodec.readBytes(inputStream), strings[7]);
        // The array length comes from the count that was read, and each slot is then filled from
        // the stream in order.
        LabeledFlag[] lfArray = new LabeledFlag[LongCodec.readCount(inputStream)];
        int n = 0;
        while (n < lfArray.length) {
            lfArray[n] = LabeledFlag.readFrom(inputStream);
            ++n;
            if (counter != 0) {
                break;
            }
        }
        PromptSet promptSet = new PromptSet(string, instrString, languageStr, lfArray);
        if (AbstractEvent.dispatchDepth != 0) {
            counter++;
            LabeledFlag.instanceCount = counter;
        }
        return promptSet;
    }

    public PromptSet(String name, String instruction, String languageTag, LabeledFlag[] prompts) {
        super(TYPE_CODE);
        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(prompts);
        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // clone copies only the array: later changes to the caller's array do not reach this one,
        // but the LabeledFlag objects themselves are shared.
        this.prompts = (LabeledFlag[]) prompts.clone();
    }

    public String getName() {
        return this.name;
    }

    public String getInstruction() {
        return this.instruction;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    public LabeledFlag[] getPrompts() {
        // Gives a new array on each call, so a caller can change the result without affecting this
        // message.
        return (LabeledFlag[]) this.prompts.clone();
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        int counter = LabeledFlag.instanceCount;
        Assert.notNull(outputStream);
        super.writeTo(outputStream);
        // getBytes(String) encodes with the named charset, matching what readFrom decodes with.
        ByteArrayCodec.writeBytes(this.name.getBytes(strings[6]), outputStream);
        ByteArrayCodec.writeBytes(this.instruction.getBytes(strings[6]), outputStream);
        ByteArrayCodec.writeBytes(this.languageTag.getBytes(strings[7]), outputStream);
        // The count is written before the elements so that readFrom can size its array before it
        // reads them.
        LongCodec.writeCount(this.prompts.length, outputStream);
        int n = 0;
        while (n < this.prompts.length) {
            this.prompts[n].writeTo(outputStream);
            ++n;
            if (counter != 0) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        int counter = LabeledFlag.instanceCount;
        StringBuffer stringBuffer = new StringBuffer();
        // The labels go in as strings[4], then [0] with the name, [5] with the instruction, [3]
        // with the language tag, and [2] before the prompts.
        stringBuffer.append(strings[4]);
        stringBuffer.append(strings[0]).append(this.name);
        stringBuffer.append(strings[5]).append(this.instruction);
        stringBuffer.append(strings[3]).append(this.languageTag);
        stringBuffer.append(strings[2]);
        int n = 0;
        while (n < this.prompts.length) {
            stringBuffer.append(this.prompts[n]);
            // A separator goes only between prompts: with three prompts the output is p0,
            // separator, p1, separator, p2, with none after the last.
            if (n < this.prompts.length - 1) {
                stringBuffer.append(strings[1]);
            }
            ++n;
            if (counter != 0) {
                int depth = AbstractEvent.dispatchDepth;
                depth++;
                AbstractEvent.dispatchDepth = depth;
                break;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Changes the input only when it has length one, by XOR with 59.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] = (char) (cArray[0] ^ 59);
        }
        return cArray;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] cArray) {
        // Rewrites the caller's array and then interns the result.
        int n = 0;
        int n2 = cArray.length;
        while (n2 > n) {
            cArray[n] = (char) (cArray[n] ^ (n % 5 != 0 ? (n % 5 != 1 ? (n % 5 != 2 ? (n % 5 != 3 ? 59 : 120) : 101) : 13) : 65));
            ++n;
        }
        return new String(cArray).intern();
    }
}
