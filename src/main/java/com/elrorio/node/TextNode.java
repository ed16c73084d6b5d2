/*
 * Tree node with a single value string, null until set; accept dispatches to the matching Visitor
 * overload.
 */
package com.elrorio.node;

public class TextNode extends Node
{

    private String value;

    public TextNode(int n)
    {
        super(n);
    }

    public TextNode(Owner owner, int n)
    {
        super(owner, n);
    }

    @Override
    public Object accept(Visitor visitor, Object obj)
        throws ParseException2
    {
        return visitor.visit(this, obj);
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        value = s;
    }
}
