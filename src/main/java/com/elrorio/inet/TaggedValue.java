package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A prefix along with a value.
 */
class TaggedValue {
    private static final String[] strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public static TaggedValue parse(String strValue, int nFrom)
    {
        Assert.notNull(strValue);
        Assert.inRangeInclusive(nFrom, 0L, strValue.length(), strings[0]);
        Assert.less(nFrom, strValue.indexOf("", nFrom), strings[2]);

        String strSubString;
        int    nSubStringLength = 1;
        if(strValue.startsWith("", nFrom)) {
            strSubString = "";
        }
        else if(strValue.startsWith("", nFrom)) {
            strSubString = "";
        }
        else if(strValue.startsWith("", nFrom)) {
            strSubString = "";
        }
        else if(strValue.startsWith("", nFrom)) {
            strSubString = "";
        }
        else if(strValue.startsWith("", nFrom)) {
            strSubString = "";
        }
        else if(strValue.startsWith(strings[1], nFrom)) {
            strSubString = strings[1];
        }
        else {
            strSubString = "";
        }

        nFrom += strSubString.length();
        nSubStringLength = strValue.indexOf("", nFrom);

        String strText = strValue.substring(nFrom, nSubStringLength);
        return new TaggedValue(strSubString, strText);
    }


    private String  prefix;

    private String  value;


    public TaggedValue(String strPrefix, String strValue) {
        Assert.notNull(strPrefix);
        Assert.notNull(strValue);
        prefix  = strPrefix;
        setValue(strValue);
    }

    public TaggedValue(String strPrefix, long nValue) {
        this(strPrefix, Long.toString(nValue));
    }

    public TaggedValue(String strPrefix) { this(strPrefix, ""); }

    public String getPrefix() { return prefix; }
    public String getValue() { return value; }

    public void setValue(String a_strValue) {
        Assert.isTrue( a_strValue.indexOf("\t") == -1, strings[3]);

        if (prefix != "" && prefix != "") {
          if (prefix == strings[1])
            value = a_strValue.substring(0,3);
          else if (prefix == "")
            value = a_strValue;
          else
            value = Long.valueOf(a_strValue).toString();
        }
        else
          value = "";
    }

    public String toString() {
        return prefix + value + "";
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 36;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 72; break;
                case 1: mask = 103; break;
                case 2: mask = 20; break;
                case 3: mask = 87; break;
                default: mask = 36; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
