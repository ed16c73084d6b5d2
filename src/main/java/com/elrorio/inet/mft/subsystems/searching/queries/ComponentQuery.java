/*
 * Groups other visitable queries into one composite query node. accept hands the node to the
 * visitor's handle method, which can then walk the children through getQueries. A collection
 * passed to the constructor is stored as given rather than copied, so add and any outside changes
 * work on the same collection.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable$VisitorException;

import java.util.Collection;
import java.util.LinkedList;

public class ComponentQuery implements MftVisitable<ComponentQuery$Visitor> {

    /**
     * Same object for the query's whole life: add and getQueries both work on it, and callers that
     * keep a reference see every change.
     */
    private final Collection<MftVisitable> queries;
    private static final String prefix = decode(toChars(""));

    public ComponentQuery(Collection<MftVisitable> queries) {
        Assert.notNull(queries);
        this.queries = queries;
    }

    public ComponentQuery() {
        this(new LinkedList<MftVisitable>());
    }

    public Object accept(ComponentQuery$Visitor visitor) throws Visitable$VisitorException {
        return visitor.handle(this);
    }

    public Collection<MftVisitable> getQueries() {
        return queries;
    }

    /**
     * Rejects null children and returns this, so calls chain, e.g. new
     * ComponentQuery().add(a).add(b) yields one node with two children.
     */
    public ComponentQuery add(MftVisitable query) {
        Assert.notNull(query);

        queries.add(query);
        return this;
    }

    @Override
    public String toString() {
        // The child list is rendered by the collection's own toString, between the decoded prefix
        // and a closing brace.
        return prefix + queries + '}';
    }

// XOR-deobfuscation of string literals
private static char[] toChars(String string) {
	// A one-character input has its char XORed with the key decode uses at index 4 mod 5; any
	// other length is returned unchanged.
	char[] chars = string.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= 'V';
	}
	return chars;
}
/**
 * Overwrites each char in place with itself XOR one of five keys chosen by index mod 5, e.g. index
 * 7 gets the key for 2, then interns the resulting string.
 */
private static String decode(char[] encryptedChars) {
	for (int i = 0, len = encryptedChars.length; i < len; i++) {
		switch (i % 5) {
			case 0 : {
				encryptedChars[i] ^= '4';
				break;
			}
			case 1 : {
				encryptedChars[i] ^= 's';
				break;
			}
			case 2 : {
				encryptedChars[i] ^= '/';
				break;
			}
			case 3 : {
				encryptedChars[i] ^= '9';
				break;
			}
			default : {
				encryptedChars[i] ^= 'V';
			}
		}
	}
	return new String(encryptedChars).intern();
}

	}
