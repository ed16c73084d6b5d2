/*
 * Tree node with a single value string, null until set; accept dispatches to the Visitor overload
 * for this type.
 */
package com.elrorio.node;

public class CommentNode extends Node
{

    private String value;

    public CommentNode(int n)
    {
        super(n);
    }

    public CommentNode(Owner owner, int n)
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
