package com.elrorio.node;

/**
 * Ids and names of the parse-tree nodes. The id of a node is its index in
 * names. A statement of a script starts with the name of the node it makes:
 * the script's own keywords are hidden in the code, so each statement is
 * named plainly after its node class (AddressNode: "address", KeyValueNode2:
 * "keyvalue2"). The root of every script is a plain Node named "script".
 */
public class NodeNames
{

    public static final int SCRIPT = 0;
    public static final int ADDRESS = 1;
    public static final int ATTRIBUTE = 2;
    public static final int BARE = 3;
    public static final int BLANK = 4;
    public static final int CODE = 5;
    public static final int COMMENT = 6;
    public static final int COMMENT2 = 7;
    public static final int COUNTED = 8;
    public static final int CREDENTIAL = 9;
    public static final int DESCRIPTION = 10;
    public static final int ELEMENT = 11;
    public static final int EMPTY = 12;
    public static final int EMPTY2 = 13;
    public static final int EMPTY3 = 14;
    public static final int FLAGGED = 15;
    public static final int HOSTPATH = 16;
    public static final int KEYVALUE = 17;
    public static final int KEYVALUE2 = 18;
    public static final int LABEL = 19;
    public static final int LABEL2 = 20;
    public static final int LABELLED = 21;
    public static final int NAME = 22;
    public static final int NAME2 = 23;
    public static final int OWNED = 24;
    public static final int PAIR = 25;
    public static final int SIZED = 26;
    public static final int TAG = 27;
    public static final int TEXT = 28;
    public static final int TEXT2 = 29;
    public static final int TITLE = 30;
    public static final int TITLED = 31;
    public static final int TOKEN = 32;
    public static final int VALUE = 33;
    public static final int VALUE2 = 34;

    public static final String[] names = {
        "script",
        "address",
        "attribute",
        "bare",
        "blank",
        "code",
        "comment",
        "comment2",
        "counted",
        "credential",
        "description",
        "element",
        "empty",
        "empty2",
        "empty3",
        "flagged",
        "hostpath",
        "keyvalue",
        "keyvalue2",
        "label",
        "label2",
        "labelled",
        "name",
        "name2",
        "owned",
        "pair",
        "sized",
        "tag",
        "text",
        "text2",
        "title",
        "titled",
        "token",
        "value",
        "value2",
    };
}
