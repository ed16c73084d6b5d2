package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a listed entry as {@link HeaderCodec} formats them: the known key/value pairs,
 * the extra (unknown) pairs in their order, and the start line that follows them.
 *
 * @see HeaderCodec
 * @see Keyword
 * @see HeaderFlags
 */
public final class HeaderFields {
    private final String startLine;
    private Long age;
    private Date date;
    private Date expires;
    private Keyword keyword;
    private String comment;
    private HeaderFlags flags;
    private String language;
    private String encoding;
    private String type;
    private final Map extras = new LinkedHashMap();

    public HeaderFields(String startLine) {
        Assert.notNull(startLine);
        this.startLine = startLine;
    }

    public String getStartLine() {
        return startLine;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public Keyword getKeyword() {
        return keyword;
    }

    public void setKeyword(Keyword keyword) {
        this.keyword = keyword;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public HeaderFlags getFlags() {
        return flags;
    }

    public void setFlags(HeaderFlags flags) {
        this.flags = flags;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the extra pairs, key to value, in the order they were added.
     */
    public Map getExtras() {
        return extras;
    }

    public void addExtra(String key, String value) {
        Assert.notNull(key);
        extras.put(key, value);
    }
}
