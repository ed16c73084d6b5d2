/*
 * Tree node with no data of its own; accept dispatches to the Visitor overload for this type.
 */
package com.elrorio.node;

public class EmptyNode2 extends Node
{

    public EmptyNode2(int n)
    {
        super(n);
    }

    public EmptyNode2(Owner owner, int n)
    {
        super(owner, n);
    }

    @Override
    public Object accept(Visitor visitor, Object obj)
        throws ParseException2
    {
        return visitor.visit(this, obj);
    }
}
