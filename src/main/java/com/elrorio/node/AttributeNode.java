/*
 * Tree node holding a name string and a value string, both null until set; accept passes the node
 * to the Visitor overload for this type and returns what that visit returns.
 */
package com.elrorio.node;

public class AttributeNode extends Node
{

    private String name;
    private String value;

    public AttributeNode(int n)
    {
        super(n);
    }

    public AttributeNode(Owner owner, int n)
    {
        super(owner, n);
    }

    @Override
    public Object accept(Visitor visitor, Object obj)
        throws ParseException2
    {
        return visitor.visit(this, obj);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setValue(String s)
    {
        value = s;
    }
}
