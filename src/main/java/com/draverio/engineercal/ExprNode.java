/*
 * Stores one piece of an equation's text with its own caret and neighbour links, and provides the
 * editing steps a renderer needs: inserting and deleting at the caret, moving the caret, and
 * splicing pieces into or out of a line. The caret moves and deleteBackward return true when they
 * reach an edge, so the caller knows to step into the neighbouring piece. primary and formula tie
 * the piece to renderers, level is an integer code the piece carries, and bounds is a rectangle
 * the renderer fills in when it lays the line out.
 */
package com.draverio.engineercal;

import android.graphics.Rect;

import java.util.List;

/**
 * A node of a doubly linked list of text pieces. At most one node meant for editing has a cursor
 * of 0..text.length(), and the others keep -1. In reading order the links run backwards: next is
 * the piece to the left and prev the piece to the right, so insertBefore places a node to the
 * right of this one and insertAfter to the left.
 */
public class ExprNode
{
    /**
     * Fixed at construction and never changed, unlike primary and formula, which have setters.
     */
    final EquationRenderer owner;
    ExprNode prev;
    ExprNode next;
    EquationRenderer primary;
    EquationRenderer formula;
    String text;
    /**
     * Left null by the constructor until setVariableNames is called, so readers must allow for
     * null.
     */
    List variableNames;
    public int cursor;			// -1이면 커서가 바깥이다.
    int level;
    Rect bounds;

    /**
     * A new node starts empty, unlinked, with no renderers and its cursor outside.
     */
    public ExprNode(EquationRenderer owner)
    {
        this.owner = owner;

        this.primary = null;
        this.formula = null;
        this.text = "";
        this.prev = null;
        this.next = null;
        this.cursor = -1;
        this.level = 0;
        // An empty rectangle until a renderer lays the node out.
        this.bounds = new Rect(0, 0, 0, 0);
    }

    public ExprNode getPrev()
    {
        return prev;
    }

    /**
     * Follows the next links and returns the node that has no next, which is the first node of
     * the line in reading order (the one a renderer keeps in children[]).
     */
    public ExprNode findFirst(ExprNode node)
    {
        // Walks from the argument rather than from this node, so any node of the line can be
        // passed in.
        while (node.getNext()!=null)
            node = node.getNext();

        return node;
    }

    public void setLevel(int l)
    {
        this.level = l;
    }

    public void setPrimary(EquationRenderer r)
    {
        this.primary = r;
    }

    public void setText(String t)
    {
        this.text = t;
    }

    public void setVariableNames(List l)
    {
        this.variableNames = l;
    }

    public ExprNode getNext()
    {
        return next;
    }

    /**
     * Follows the prev links and returns the node that has no prev, which is the last node of the
     * line in reading order.
     */
    public ExprNode findLast(ExprNode node)
    {
        // Walks from the argument too, and returns the argument itself when it has no prev.
        while (node.getPrev()!=null)
            node = node.getPrev();

        return node;
    }

    public void setCursor(int c)
    {
        // Values outside -1..text.length() are ignored, so substring calls on the cursor cannot go
        // out of range.
        if (c>=-1 && c<=text.length())
            this.cursor = c;
    }

    public void setFormula(EquationRenderer r)
    {
        this.formula = r;
    }

    public void insertText(String t)
    {
        // With the cursor outside (-1), the inserted text replaces the whole text and the cursor
        // moves to 0. Otherwise the cursor moves to the end of the inserted text.
        if (this.cursor!=-1)
        {
            // Example: text "34" with cursor 0 and t "56" becomes "5634" with cursor 2, so further
            // typing continues after the inserted text.
            this.text = this.text.substring(0, this.cursor) + t + this.text.substring(this.cursor);
            this.cursor += t.length();
        }
        else
        {
            this.text = t;
            this.cursor = 0;
        }
    }

    public void setPrev(ExprNode n)
    {
        this.prev = n;
    }

    // 뒤쪽 글자를 지운다. 커서가 처음에 있으면 true 돌려준다.
    public boolean deleteBackward()
    {
        // Returns true at position 0 or when the cursor is outside, so the caller can move into
        // the previous node.
        if (this.cursor<=0)
        {
            return true;
        }

        // Example: "123" with cursor 3 becomes "12" with cursor 2. The cursor <= 0 check above
        // keeps substring(0, cursor-1) in range.
        this.text = this.text.substring(0, this.cursor-1) + this.text.substring(this.cursor);
        this.cursor--;

        return false;
    }

    public String getText()
    {
        return this.text;
    }

    public void setNext(ExprNode n)
    {
        this.next = n;
    }

    // 커서 뒤쪽 글자를 돌려준다.
    public String getTextBeforeCursor()
    {
        // An outside cursor counts as nothing before it; otherwise cursor 2 in "1234" gives "12".
        if (this.cursor<0)
            return "";
        else
            return this.text.substring(0, this.cursor);
    }

    /**
     * This overwrites n's own links without unlinking n from any list it was in. It returns n so
     * the caller can make it current.
     */
    public ExprNode insertAfter(ExprNode n)
    {
        // this.next is copied into n before it is overwritten, and the old next's prev is
        // repointed to n, so both directions stay consistent.
        n.next = this.next;
        if (this.next !=null) this.next.prev = n;
        n.prev = this;
        this.next = n;

        return n;
    }

    public String getTextAfterCursor()
    {
        // An outside cursor counts as position 0 here: all of the text is after it, and
        // getTextBeforeCursor gives "".
        if (this.cursor<0)
            return this.text;
        else
            return this.text.substring(this.cursor, this.text.length());
    }

    /**
     * n takes this.prev's place: it links to this on one side and the old prev on the other, and
     * its own former links are overwritten.
     */
    public ExprNode insertBefore(ExprNode n)
    {
        n.next = this;
        n.prev = this.prev;
        if (this.prev!=null) this.prev.next = n;
        this.prev = n;

        return n;
    }

    public EquationRenderer getPrimary()
    {
        return primary;
    }

    public EquationRenderer getFormula()
    {
        return this.formula;
    }

    /**
     * Neighbours are joined around this node, but this node's own prev and next still point at
     * them.
     */
    ExprNode detach()
    {
        // When this node is an end of the list, only the one neighbour it has is updated.
        if (this.prev!=null)
        {
            this.prev.next = this.next;
            if (this.next!=null)
                this.next.prev = this.prev;
            else
                this.prev.next = null;
        }
        else
        {
            if (this.next!=null)
                this.next.prev = null;
        }
        // The node is returned with stale links, which insertAfter or insertBefore overwrite when
        // it is placed again.
        return this;
    }

    public int getLevel()
    {
        return this.level;
    }

    public List getVariableNames()
    {
        return this.variableNames;
    }

    // 노드를 목록에서 떼어내고 primary 참조를 지운다.
    void remove()
    {
        // Unlinks exactly as detach does; afterwards only primary is cleared, while formula and
        // this node's own prev and next keep their values.
        if (prev!=null)
        {
            prev.next = next;
            if (next!=null)
            {
                next.prev = prev;
            }
            else
            {
                prev.next = null;
            }
        }
        else
        {
            if (next!=null)
            {
                next.prev = null;
            }
        }

        if (primary!=null)
        {
            primary = null;
        }
    }

    // 커서를 바깥(-1)으로 보낸다.
    public void clearCursor()
    {
        this.cursor = -1;
    }

    public void moveCursorToEnd()
    {
        // For "1234" this gives 4, the position at which moveCursorRight starts returning true.
        this.cursor = this.text.length();
    }

    public void moveCursorToStart()
    {
        // Puts the cursor at 0 even when it was outside (-1).
        this.cursor = 0;
    }

    // 현재 커서가 최초로 도달한 곳이면 true
    boolean moveCursorLeft()
    {
        // Returns true when the cursor is already at 0 or outside, which tells the caller to move
        // to the previous node.
        if (this.cursor>0)
        {
            this.cursor--;
            return false;
        }
        else
        {
            return true;
        }
    }

    // 현재 커서가 최후로 도달한 곳이면 true
    boolean moveCursorRight()
    {
        // Returns true at the end of the text. A cursor of -1 moves to 0 and returns false.
        if (this.cursor<this.text.length())
        {
            this.cursor++;
            return false;
        }
        else
        {
            return true;
        }
    }

    public int getCursor()
    {
        return this.cursor;
    }

}
