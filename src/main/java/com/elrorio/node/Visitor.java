package com.elrorio.node;

/**
 * Walks the script's parse tree: one visit method per node class.
 */
public interface Visitor
{

    public Object visit(Node node, Object data)
        throws ParseException2;

    public Object visit(AddressNode addressNode, Object data)
        throws ParseException2;

    public Object visit(AttributeNode attributeNode, Object data)
        throws ParseException2;

    public Object visit(BareNode bareNode, Object data)
        throws ParseException2;

    public Object visit(CodeNode codeNode, Object data)
        throws ParseException2;

    public Object visit(CommentNode commentNode, Object data)
        throws ParseException2;

    public Object visit(CommentNode2 commentNode2, Object data)
        throws ParseException2;

    public Object visit(CountedNode countedNode, Object data)
        throws ParseException2;

    public Object visit(CredentialNode credentialNode, Object data)
        throws ParseException2;

    public Object visit(DescriptionNode descriptionNode, Object data)
        throws ParseException2;

    public Object visit(ElementNode elementNode, Object data)
        throws ParseException2;

    public Object visit(EmptyNode emptyNode, Object data)
        throws ParseException2;

    public Object visit(EmptyNode2 emptyNode2, Object data)
        throws ParseException2;

    public Object visit(EmptyNode3 emptyNode3, Object data)
        throws ParseException2;

    public Object visit(FlaggedNode flaggedNode, Object data)
        throws ParseException2;

    public Object visit(HostPathNode hostPathNode, Object data)
        throws ParseException2;

    public Object visit(KeyValueNode keyValueNode, Object data)
        throws ParseException2;

    public Object visit(KeyValueNode2 keyValueNode2, Object data)
        throws ParseException2;

    public Object visit(LabelNode labelNode, Object data)
        throws ParseException2;

    public Object visit(LabelNode2 labelNode2, Object data)
        throws ParseException2;

    public Object visit(LabelledNode labelledNode, Object data)
        throws ParseException2;

    public Object visit(NameNode nameNode, Object data)
        throws ParseException2;

    public Object visit(NameNode2 nameNode2, Object data)
        throws ParseException2;

    public Object visit(OwnedNode ownedNode, Object data)
        throws ParseException2;

    public Object visit(PairNode pairNode, Object data)
        throws ParseException2;

    public Object visit(SizedNode sizedNode, Object data)
        throws ParseException2;

    public Object visit(TagNode tagNode, Object data)
        throws ParseException2;

    public Object visit(TextNode textNode, Object data)
        throws ParseException2;

    public Object visit(TextNode2 textNode2, Object data)
        throws ParseException2;

    public Object visit(TitleNode titleNode, Object data)
        throws ParseException2;

    public Object visit(TitledNode titledNode, Object data)
        throws ParseException2;

    public Object visit(TokenNode tokenNode, Object data)
        throws ParseException2;

    public Object visit(ValueNode valueNode, Object data)
        throws ParseException2;

    public Object visit(ValueNode2 valueNode2, Object data)
        throws ParseException2;
}
