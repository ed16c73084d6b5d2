/*
 * Base tree node. Each node has an id that names its kind through NodeNames, plus an optional
 * owner, a parent and an index-addressed children array. The shown subclasses override accept so
 * visitors receive the concrete type. acceptChildren, dump and ConfigLoader's tree walk all
 * iterate over the children array.
 */
package com.elrorio.node;

public class Node
    implements Visitable2
{

    protected Visitable2 parent;
    protected Visitable2 children[];
    protected int id;
    protected Owner owner;
    /**
     * Shared switch read by methods here and in CharStream and ConfigLoader; while it keeps its
     * initial 0, their loops run to completion and their early exits are taken.
     */
    public static int checkFlag = 0;

    public Node(int n)
    {
        id = n;
    }

    public Node(Owner owner1, int n)
    {
        this(n);
        owner = owner1;
    }

    public void onOpen()
    {
    }

    public void onClose()
    {
    }

    public void setParent(Visitable2 visitable)
    {
        parent = visitable;
    }

    public Visitable2 getParent()
    {
        return parent;
    }

    /**
     * Stores a child at index i, growing the array to exactly i + 1 slots when needed; skipped
     * slots stay null and an existing child at i is replaced.
     */
    public void setChild(Visitable2 visitable, int i)
    {
        int flag = checkFlag;
        if(children == null)
        {
            children = new Visitable2[i + 1];
            if(flag == 0)
            {
                children[i] = visitable;
                return;
            }
        }
        if(i >= children.length)
        {
            Visitable2 avisitable[] = new Visitable2[i + 1];
            System.arraycopy(children, 0, avisitable, 0, children.length);
            children = avisitable;
        }
        children[i] = visitable;
    }

    public Visitable2 getChild(int i)
    {
        return children[i];
    }

    /**
     * Counts array slots, so null gaps left by setChild are included.
     */
    public int getChildCount()
    {
        if(children == null)
            return 0;
        else
            return children.length;
    }

    public Object accept(Visitor visitor, Object obj)
        throws ParseException2
    {
        return visitor.visit(this, obj);
    }

    /**
     * Visits each child with the same obj and returns obj unchanged; every slot must be non-null.
     */
    public Object acceptChildren(Visitor visitor, Object obj)
        throws ParseException2
    {
        int flag = checkFlag;
        if(children != null)
        {
            for(int i = 0; i < children.length; i++)
            {
                children[i].accept(visitor, obj);
                if(flag != 0)
                    break;
            }

        }
        return obj;
    }

    @Override
    public String toString()
    {
        // id must be a valid index into NodeNames.names.
        return NodeNames.names[id];
    }

    public String describe(String s)
    {
        return s + toString();
    }

    /**
     * Prints this node, then each non-null child, with every level indented by one more space.
     */
    public void dump(String s)
    {
        int flag = checkFlag;
        System.out.println(describe(s));
        if(children != null)
        {
            for(int i = 0; i < children.length; i++)
            {
                Node node = (Node)children[i];
                if(node != null)
                    node.dump(s + " ");
                if(flag != 0)
                    break;
            }

        }
    }
}
