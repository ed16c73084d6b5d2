/*
 * Tree node holding a name string and a value string, both null until set; accept passes the node
 * to the Visitor overload for this type.
 */
package com.elrorio.node;

public class PairNode extends Node
{

    private String name;
    private String value;

    public PairNode(int n)
    {
        super(n);
    }

    public PairNode(Owner owner, int n)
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

    public String getName()
    {
        return name;
    }

    public void setValue(String s)
    {
        value = s;
    }

    public void setName(String s)
    {
        name = s;
    }
}
