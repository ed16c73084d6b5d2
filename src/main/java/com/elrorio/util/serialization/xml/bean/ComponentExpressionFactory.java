/*
 * Turns an element tag and its attributes into an Expression by looking the tag up in a map of
 * ExpressionCreator objects and handing the attributes to the match. createDefault fills a new
 * factory with fifteen creators under tags built at class load. The object, void, class and array
 * creators share the one ClassResolver passed in. withCreator can add or replace tags later, and
 * the creator map given to the constructor is kept by reference.
 */
package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class ComponentExpressionFactory implements ExpressionFactory {

    private final Map<String, ExpressionCreator> creators;

    /**
     * Seventeen entries: keys[0] starts toString, keys[1] starts the unknown-tag message, and the
     * rest are the default tags.
     */
    private static final String[] keys;
    static {
        String[] data = {
                "", "",

                "",
                "",

                "",

                "",
                "",

                "",
                "",

                "",

                "",
                "",

                "",
                "",

                "",

                "",
                ""
        };

        String[] temp = new String[data.length];

        for(int i = 0, data_length = data.length; i < data_length; i++) {
            String item = data[i];

            // Each literal goes through prepareKey and then decodeString, so the indexes used
            // below match the order of data.
            temp[i] = decodeString(prepareKey(item));
        }

        keys = temp;
    }


    public static ComponentExpressionFactory createDefault(ClassResolver classResolver) {
        boolean flag = ShortenedExpression.flag;
        // Creators are stored with put, so two tags with the same text would leave only the later
        // creator.
        ComponentExpressionFactory factory = new ComponentExpressionFactory()
                .withCreator(keys[11], new JavaExpression$Creator())

                .withCreator(keys[6], new ObjectExpression$Creator(classResolver))
                .withCreator(keys[16], new VoidExpression$Creator(classResolver))
                .withCreator(keys[10], new StringExpression$Creator())
                .withCreator(keys[13], new ClassExpression$Creator(classResolver))

                .withCreator(keys[5], new NullExpression$Creator())

                .withCreator(keys[15], new ArrayExpression$Creator(classResolver))

                .withCreator(keys[4], new BooleanExpression$Creator())
                .withCreator(keys[7], new ByteExpression$Creator())
                .withCreator(keys[14], new CharacterExpression$Creator())
                .withCreator(keys[3], new ShortExpression$Creator())
                .withCreator(keys[12], new IntegerExpression$Creator())
                .withCreator(keys[9], new LongExpression$Creator())
                .withCreator(keys[2], new FloatExpression$Creator())
                .withCreator(keys[8], new DoubleExpression$Creator());

        // When ShortenedExpression.flag is true, AbstractEvent.counter is incremented once per
        // call.
        if (flag) {
            AbstractEvent.counter++;
        }

        return factory;
    }

    public ComponentExpressionFactory(Map<String, ExpressionCreator> creators) {
        Assert.notNull(creators);

        this.creators = creators;
    }

    public ComponentExpressionFactory() {
        this(new HashMap<String, ExpressionCreator>());
    }

    public Expression create(String tag, Map<String, String> args) throws ExpressionFactory$CreationException {
        ExpressionCreator creator = creators.get(tag);
        // An unmapped tag fails at once, with the tag in the message, before any creator runs.
        if(creator == null) {
            throw new ExpressionFactory$CreationException(keys[1] + tag);
        }

        try {
            // Exceptions from the creator, ExpressionCreator$CreationException included, are
            // wrapped so callers only see ExpressionFactory$CreationException.
            return creator.create(args);
        } catch (Exception e) {
            throw new ExpressionFactory$CreationException(e);
        }
    }

    /**
     * Returns this for chaining, and a tag already present gets the new creator.
     */
    public ComponentExpressionFactory withCreator(String tag, ExpressionCreator creator) {
        creators.put(tag, creator);

        return this;
    }

    @Override
    public String toString() {
        return keys[0] + creators + '}';
    }

    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();

        // Only one-character keys are altered, by XOR with the constant decodeString uses for
        // positions 4 mod 5.
        if(chars.length == 1) {
            char base = (char) 0x38;
            chars[0] = (char) (chars[0] ^ base);
        }

        return chars;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, data_length = data.length; i < data_length; i++) {
            // Character i is XORed with the constant picked by i mod 5, so the pattern repeats
            // every five characters.
            final int magic = i % 5;

            char base;
            switch (magic) {
                case 0:
                    base = (char) 0x3B;
                    break;
                case 1:
                    base = (char) 0x6A;
                    break;
                case 2:
                    base = (char) 0xE;
                    break;
                case 3:
                    base = (char) 0x9;
                    break;
                default:
                    base = (char) 0x38;
            }

            data[i] = (char) (data[i] ^ base);
        }

        return new String(data).intern();
    }
}
