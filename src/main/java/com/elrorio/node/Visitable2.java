package com.elrorio.node;

/**
 * A node of the script's parse tree: the parser links it to its parent and
 * children, and a Visitor walks it.
 */
public interface Visitable2
{

    public void onOpen();

    public void onClose();

    public void setParent(Visitable2 visitable);

    public Visitable2 getParent();

    public void setChild(Visitable2 visitable, int i);

    public Visitable2 getChild(int i);

    public int getChildCount();

    public Object accept(Visitor visitor, Object obj)
        throws ParseException2;
}
