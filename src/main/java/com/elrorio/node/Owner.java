package com.elrorio.node;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser of the file-transfer scripts: reads a script and builds its parse
 * tree, a plain Node (NodeNames.SCRIPT) with one child node per statement.
 * A statement is one line: the name of the node it makes (see NodeNames)
 * and its arguments, each a word or a quoted string (quotes kept; the
 * visitor strips them). Blank lines and lines starting with '#' are skipped.
 * <pre>
 *   script    := (statement? EOL)* EOF
 *   statement := keyword argument*
 * </pre>
 */
public class Owner
{

    static final int EOF = 0;
    static final int EOL = 1;
    static final int WORD = 2;
    static final int STRING = 3;
    static final int INTEGER = 4;
    static final int TRUE = 5;
    static final int FALSE = 6;
    static final int KEYWORD = 7;
    static final String[] tokenNames;
    protected CharStream input;
    protected LayoutNode token;

    public Owner(InputStream inputstream)
    {
        input = new CharStream(inputstream, 1, 1);
        token = LayoutNode.create(EOL);
    }

    public Node parse()
        throws SyntaxErrorException
    {
        Node node = new Node(this, NodeNames.SCRIPT);
        node.onOpen();
        int i = 0;
        while(peek().start != EOF)
        {
            if(peek().start == EOL)
            {
                consume();
                continue;
            }
            Node node1 = statement();
            node1.setParent(node);
            node.setChild(node1, i++);
        }
        node.onClose();
        return node;
    }

    protected Node statement()
        throws SyntaxErrorException
    {
        LayoutNode layoutnode = peek();
        int id = -1;
        if(layoutnode.start == WORD)
        {
            String s = layoutnode.text.toLowerCase();
            for(int i = 1; i < NodeNames.names.length; i++)
            {
                if(NodeNames.names[i].equals(s))
                    id = i;
            }
        }
        if(id == -1)
        {
            int ai[][] = new int[NodeNames.names.length - 1][];
            for(int i = 0; i < ai.length; i++)
                ai[i] = new int[] { KEYWORD + i };
            throw error(ai);
        }
        consume();
        Node node;
        switch(id)
        {
        case NodeNames.ADDRESS:
            AddressNode addressnode = new AddressNode(this, id);
            addressnode.setAddress(value());
            node = addressnode;
            break;

        case NodeNames.ATTRIBUTE:
            AttributeNode attributenode = new AttributeNode(this, id);
            attributenode.setName(name());
            attributenode.setValue(value());
            node = attributenode;
            break;

        case NodeNames.BARE:
            node = new BareNode(this, id);
            break;

        case NodeNames.BLANK:
            node = new BlankNode(this, id);
            break;

        case NodeNames.CODE:
            CodeNode codenode = new CodeNode(this, id);
            codenode.setCode(value());
            node = codenode;
            break;

        case NodeNames.COMMENT:
            CommentNode commentnode = new CommentNode(this, id);
            commentnode.setValue(value());
            node = commentnode;
            break;

        case NodeNames.COMMENT2:
            CommentNode2 commentnode2 = new CommentNode2(this, id);
            commentnode2.setComment(value());
            node = commentnode2;
            break;

        case NodeNames.COUNTED:
            CountedNode countednode = new CountedNode(this, id);
            countednode.setLabel(name());
            countednode.setCount(number());
            node = countednode;
            break;

        case NodeNames.CREDENTIAL:
            CredentialNode credentialnode = new CredentialNode(this, id);
            credentialnode.setUser(value());
            credentialnode.setPassword(optionalValue());
            node = credentialnode;
            break;

        case NodeNames.DESCRIPTION:
            DescriptionNode descriptionnode = new DescriptionNode(this, id);
            descriptionnode.setDescription(value());
            node = descriptionnode;
            break;

        case NodeNames.ELEMENT:
            ElementNode elementnode = new ElementNode(this, id);
            elementnode.setName(name());
            elementnode.setValue(value());
            node = elementnode;
            break;

        case NodeNames.EMPTY:
            node = new EmptyNode(this, id);
            break;

        case NodeNames.EMPTY2:
            node = new EmptyNode2(this, id);
            break;

        case NodeNames.EMPTY3:
            node = new EmptyNode3(this, id);
            break;

        case NodeNames.FLAGGED:
            FlaggedNode flaggednode = new FlaggedNode(this, id);
            flaggednode.setName(name());
            flaggednode.setEnabled(bool());
            node = flaggednode;
            break;

        case NodeNames.HOSTPATH:
            HostPathNode hostpathnode = new HostPathNode(this, id);
            hostpathnode.setHost(name());
            hostpathnode.setPath(value());
            node = hostpathnode;
            break;

        case NodeNames.KEYVALUE:
            KeyValueNode keyvaluenode = new KeyValueNode(this, id);
            keyvaluenode.setName(value());
            keyvaluenode.setValue(value());
            node = keyvaluenode;
            break;

        case NodeNames.KEYVALUE2:
            KeyValueNode2 keyvaluenode2 = new KeyValueNode2(this, id);
            keyvaluenode2.setKey(name());
            keyvaluenode2.setValue(value());
            node = keyvaluenode2;
            break;

        case NodeNames.LABEL:
            LabelNode labelnode = new LabelNode(this, id);
            labelnode.setValue(optionalValue());
            node = labelnode;
            break;

        case NodeNames.LABEL2:
            LabelNode2 labelnode2 = new LabelNode2(this, id);
            labelnode2.setValue(value());
            node = labelnode2;
            break;

        case NodeNames.LABELLED:
            LabelledNode labellednode = new LabelledNode(this, id);
            labellednode.setLabel(value());
            labellednode.setValue(optionalValue());
            node = labellednode;
            break;

        case NodeNames.NAME:
            NameNode namenode = new NameNode(this, id);
            namenode.setValue(value());
            node = namenode;
            break;

        case NodeNames.NAME2:
            NameNode2 namenode2 = new NameNode2(this, id);
            namenode2.setValue(value());
            node = namenode2;
            break;

        case NodeNames.OWNED:
            OwnedNode ownednode = new OwnedNode(this, id);
            ownednode.setOwner(value());
            node = ownednode;
            break;

        case NodeNames.PAIR:
            PairNode pairnode = new PairNode(this, id);
            pairnode.setName(value());
            pairnode.setValue(value());
            node = pairnode;
            break;

        case NodeNames.SIZED:
            SizedNode sizednode = new SizedNode(this, id);
            sizednode.setSize(number());
            node = sizednode;
            break;

        case NodeNames.TAG:
            TagNode tagnode = new TagNode(this, id);
            tagnode.setValue(value());
            node = tagnode;
            break;

        case NodeNames.TEXT:
            TextNode textnode = new TextNode(this, id);
            textnode.setValue(value());
            node = textnode;
            break;

        case NodeNames.TEXT2:
            TextNode2 textnode2 = new TextNode2(this, id);
            textnode2.setText(value());
            node = textnode2;
            break;

        case NodeNames.TITLE:
            TitleNode titlenode = new TitleNode(this, id);
            titlenode.setValue(value());
            node = titlenode;
            break;

        case NodeNames.TITLED:
            TitledNode titlednode = new TitledNode(this, id);
            titlednode.setTitle(value());
            titlednode.setSubtitle(value());
            node = titlednode;
            break;

        case NodeNames.TOKEN:
            TokenNode tokennode = new TokenNode(this, id);
            tokennode.setSecret(value());
            tokennode.setToken(value());
            node = tokennode;
            break;

        case NodeNames.VALUE:
            ValueNode valuenode = new ValueNode(this, id);
            valuenode.setValue(value());
            node = valuenode;
            break;

        default:
            ValueNode2 valuenode2 = new ValueNode2(this, id);
            valuenode2.setValue(value());
            node = valuenode2;
            break;
        }
        node.onOpen();
        if(peek().start == EOL)
            consume();
        else
        if(peek().start != EOF)
            throw error(new int[][] { { EOL }, { EOF } });
        node.onClose();
        return node;
    }

    protected String value()
        throws SyntaxErrorException
    {
        if(peek().start < WORD)
            throw error(new int[][] { { WORD }, { STRING } });
        return consume().text;
    }

    protected String optionalValue()
        throws SyntaxErrorException
    {
        if(peek().start == EOL || peek().start == EOF)
            return null;
        return value();
    }

    protected String name()
        throws SyntaxErrorException
    {
        if(peek().start != WORD)
            throw error(new int[][] { { WORD } });
        return consume().text;
    }

    protected int number()
        throws SyntaxErrorException
    {
        if(peek().start == INTEGER && peek().text.length() < 10)
            return Integer.parseInt(consume().text);
        throw error(new int[][] { { INTEGER } });
    }

    protected boolean bool()
        throws SyntaxErrorException
    {
        if(peek().start != TRUE && peek().start != FALSE)
            throw error(new int[][] { { TRUE }, { FALSE } });
        return consume().start == TRUE;
    }

    protected SyntaxErrorException error(int ai[][])
    {
        return new SyntaxErrorException(token, ai, tokenNames);
    }

    protected LayoutNode peek()
    {
        if(token.left == null)
            token.left = nextToken();
        return token.left;
    }

    protected LayoutNode consume()
    {
        token = peek();
        return token;
    }

    protected LayoutNode nextToken()
    {
        char c;
        try
        {
            for(c = input.beginToken(); c == ' ' || c == '\t' || c == '\f' || c == '#'; c = input.beginToken())
            {
                if(c == '#')
                {
                    for(c = input.readChar(); c != '\n' && c != '\r'; c = input.readChar());
                    input.backup(1);
                }
            }
        }
        catch(IOException ioexception)
        {
            LayoutNode layoutnode = LayoutNode.create(EOF);
            layoutnode.text = "";
            layoutnode.end = layoutnode.height = input.getEndLine();
            layoutnode.width = layoutnode.level = input.getEndColumn();
            return layoutnode;
        }
        int kind;
        if(c == '\n')
            kind = EOL;
        else
        if(c == '\r')
        {
            kind = EOL;
            try
            {
                if(input.readChar() != '\n')
                    input.backup(1);
            }
            catch(IOException ioexception1) { }
        } else
        if(c == '"' || c == '\'')
        {
            kind = STRING;
            char c1 = c;
            try
            {
                do
                {
                    c1 = input.readChar();
                    if(c1 == '\\')
                        c1 = input.readChar();
                    else
                    if(c1 == c)
                        break;
                } while(c1 != '\n' && c1 != '\r');
            }
            catch(IOException ioexception2)
            {
                throw new ParseError(true, ParseError.KIND_ERROR, input.getEndLine(), input.getEndColumn(), "string not closed", c1, input.pos);
            }
            if(c1 != c)
                throw new ParseError(false, ParseError.KIND_ERROR, input.getEndLine(), input.getEndColumn(), "string not closed", c1, input.pos);
        } else
        {
            kind = WORD;
            try
            {
                do
                    c = input.readChar();
                while(c != ' ' && c != '\t' && c != '\f' && c != '\n' && c != '\r');
                input.backup(1);
            }
            catch(IOException ioexception3) { }
        }
        LayoutNode layoutnode1 = LayoutNode.create(kind);
        layoutnode1.text = input.getImage();
        layoutnode1.end = input.getStartLine();
        layoutnode1.width = input.getStartColumn();
        layoutnode1.height = input.getEndLine();
        layoutnode1.level = input.getEndColumn();
        if(kind == WORD)
        {
            if(layoutnode1.text.matches("[0-9]+"))
                kind = INTEGER;
            else
            if(layoutnode1.text.equalsIgnoreCase("true"))
                kind = TRUE;
            else
            if(layoutnode1.text.equalsIgnoreCase("false"))
                kind = FALSE;
        }
        layoutnode1.start = kind;
        return layoutnode1;
    }

    static 
    {
        tokenNames = new String[KEYWORD + NodeNames.names.length - 1];
        tokenNames[EOF] = "<EOF>";
        tokenNames[EOL] = "<EOL>";
        tokenNames[WORD] = "<WORD>";
        tokenNames[STRING] = "<STRING>";
        tokenNames[INTEGER] = "<INTEGER>";
        tokenNames[TRUE] = "\"true\"";
        tokenNames[FALSE] = "\"false\"";
        for(int i = 1; i < NodeNames.names.length; i++)
            tokenNames[(KEYWORD + i) - 1] = "\"" + NodeNames.names[i] + "\"";
    }
}
