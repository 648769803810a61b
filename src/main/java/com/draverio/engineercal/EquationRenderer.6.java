package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One editable box of an equation. It holds up to three lines in children, and current is the node
 * with the cursor. parent is the enclosing renderer and activeNode2 the node in it that owns this
 * one; activeNode2 == null is treated as having no enclosing node. The static fields are shared by
 * every instance.
 */
public class EquationRenderer {

	static ExprNode sharedNode;
	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean equalsPressed = false;
	public static boolean cursorMoved = false;
	public static NumberValue answer = new NumberValue();
	static boolean globalFlag = false;
	public static Rect bounds = new Rect(0, 0, 0, 0);
	public final int kind;
	public Rect[] lineRects;
	Bitmap[] lineBitmaps;
	public ExprNode[] children;
	public ExprNode current;
	public EquationRenderer parent;
	public ExprNode activeNode2;

	//Checks whether a key may be entered on the current line of the owning script.
	public boolean isKeyAllowed(int key)
	{
		if (activeNode2 != null)
		{
			ExprNode start = current.findFirst(current);
			int index = 0;
			// index ends at 3 when the line's first node is none of the three children; neither
			// rule below then restricts the key.
			while(index < 3 && children[index] != start) { index ++; }
			switch (activeNode2.getLevel())
			{
			case 150:
			{
				// When the owner is level 150, the first and second lines take only isDigit keys
				// or key 1.
				if ((index == 0 || index == 1) && !isDigit(key) && key != 1)
				{
					return false;
				}
			}break;
			case 43:
			{
				// When the owner is level 43, the first line takes isDigit keys, plus key 32 or 33
				// only while the cursor is at position 0.
				if (index == 0 && !isDigit(key) && !((key == 33 || key == 32) && current.getCursor() == 0))
				{
					return false;
				}
			}break;
			}
		}
		return true;
	}
	
	//Handles backspace, including the special cases at the edges of lines and scripts.
	public EquationRenderer backspace()
	{
		EquationRenderer editNode = this;
		cursorMoved = false;
		// The edge handling below runs only when deleteBackward returns true; otherwise this
		// renderer keeps the cursor.
		if (this.current.deleteBackward())
		{
			if (this.current.getNext() != null)
			{
				this.current.clearCursor();
				this.current = this.current.getNext();
				if (this.current.getPrimary() != null && !isFunctionKey(this.current.getLevel()))
				{
					editNode = this.descendToLast(current.getPrimary());
					editNode.current.moveCursorToEnd();
					editNode.current.deleteBackward();
				}
				else if (this.current.getPrev().getPrimary() != null)
				{
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
				}
				else if (isOperator(this.current.getLevel()) || isOperatorKey(this.current.getLevel()) || isFunctionKey(this.current.getLevel()))
				{
					this.current = this.current.getNext();
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
					// Example: current "12" and previous "34" become one node "1234", and the
					// previous node is removed.
					if (this.current.getLevel() == 0 && this.current.getPrev().getLevel() == 0)// merge two adjacent plain number nodes
					{
						this.current.setText(this.current.getText() + this.current.getPrev().getText());
						this.current.getPrev().remove();
					}
				}
				else
				{
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
					this.current.deleteBackward();
				}
			}
			else
			{
				boolean flag = false;
				if (this.current == this.children[0] && this.activeNode2 != null)
				{
					// Backspacing at the start of the first line of a level 41 or 14 structure
					// turns the owner into leaf level 30 or 39. It drops the owner's lines and
					// puts the cursor at the start of the node before it in the parent.
					switch (this.activeNode2.getLevel()) {
					case 41:
					{
						this.activeNode2.clearCursor();
						this.activeNode2.setText("30");
						this.activeNode2.setLevel(30);
						this.parent.current = this.activeNode2.getPrev();
						this.parent.current.moveCursorToStart();
						this.activeNode2.setPrimary(null);
						editNode = this.parent;
						flag = true;
					}break;
					case 14:
					{
						this.activeNode2.clearCursor();
						this.activeNode2.setText("39");
						this.activeNode2.setLevel(39);
						this.parent.current = this.activeNode2.getPrev();
						this.parent.current.moveCursorToStart();
						this.activeNode2.setPrimary(null);
						editNode = this.parent;
						flag = true;
					}break;
					}
				}
				// Backspacing at the start of the second line of a level 11 or 6 structure turns
				// the owner into level 24. It discards the second line and moves the cursor to the
				// end of the first.
				if (this.current == this.children[1] && (this.activeNode2.getLevel() == 11 || this.activeNode2.getLevel() == 6))
				{
					flag = true;
					this.activeNode2.setText("24");
					this.activeNode2.setLevel(24);
					this.children[1] = null;
					this.current = this.children[0];
					this.current = this.current.findLast(this.current);
					if (this.current.getPrimary() != null)
					{
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
					}
					else if (this.current.getPrimary() != null && !isFunctionKey(this.current.getLevel()))
					{
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
					}
					else if (isOperator(this.current.getLevel()) || isOperatorKey(this.current.getLevel()) || isFunctionKey(this.current.getLevel()))
					{
						this.current = this.current.getNext();
						this.current.moveCursorToEnd();
					}
					else
					{
						this.current.moveCursorToEnd();
					}
				}
				if (this.current == this.children[1] && !flag)
				{
					this.current.clearCursor();
					this.current = this.children[0];
					this.current = this.current.findLast(this.current);
					// The first line is a single structure node, so the owner is dissolved: this
					// renderer takes over its parent's owner and grandparent, and its first-line
					// node is reinserted at the owner's neighbour.
					if (this.current == this.children[0] && this.current.getPrimary() != null)
					{
						flag = true;
						this.current.prev = null;
						this.children[1] = null;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						
						// The owner and its neighbour are captured before activeNode2 is
						// reassigned below; after that, activeNode2 names the parent's owner, so
						// reading it later would remove the wrong node.
						ExprNode mark = this.activeNode2.getNext();
						ExprNode unmark = this.activeNode2;
						this.activeNode2 = this.parent.activeNode2;
						// The old parent is kept before this.parent moves up a level, because when
						// the owner had no next node its lines are handed to this old parent.
						EquationRenderer nextNode = this.parent;
						this.parent = this.parent.parent;
						unmark.remove();
						if (mark != null)
						{
							mark.insertBefore(this.current);
						}
						else
						{
							for (int i = 0; i < 3; i++)
							{
								nextNode.children[i] = this.children[i];
							}
						}
					}
					else if (this.current.getPrimary() != null && !isFunctionKey(this.current.getLevel()))
					{
						flag = true;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					else if (isOperator(this.current.getLevel()) || isOperatorKey(this.current.getLevel()) || isFunctionKey(this.current.getLevel()))
					{
						flag = true;
						this.current = this.current.getNext();
						this.current.getPrev().remove();
						this.current.moveCursorToEnd();
					}
					else
					{
						flag = true;
						this.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					
				}
				else if (this.current == this.children[2] && !flag)
				{
					this.current.clearCursor();
					this.current = this.children[1];
					this.current = this.current.findLast(this.current);
					if (this.current == this.children[1] && this.current.getPrimary() != null)
					{
						flag = true;
						this.current.prev = null;
						this.children[1] = null;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						
						ExprNode mark = this.activeNode2.getNext();
						ExprNode unmark = this.activeNode2;
						this.activeNode2 = this.parent.activeNode2;
						EquationRenderer nextNode = this.parent;
						this.parent = this.parent.parent;
						unmark.remove();
						if (mark != null)
						{
							mark.insertBefore(this.current);
						}
						else
						{
							for (int i = 0; i < 3; i++)
							{
								nextNode.children[i] = this.children[i];
							}
						}
					}
					else if (this.current.getPrimary() != null && this.current.getLevel() != 1
							&& this.current.getLevel() != 40 && this.current.getLevel() != 2 
							&& this.current.getLevel() != 3 && this.current.getLevel() != 4)
					{
						flag = true;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					else if (isOperator(this.current.getLevel()) || isOperatorKey(this.current.getLevel()) || isFunctionKey(this.current.getLevel()))
					{
						flag = true;
						this.current = this.current.getNext();
						this.current.getPrev().remove();
						this.current.moveCursorToEnd();
					}
					else
					{
						flag = true;
						this.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
				}
				// If nothing above handled the edge inside a nested renderer, the cursor leaves to
				// the parent at the owning node and advanceNode picks the target.
				if (this.activeNode2 != null && !flag)
				{
					this.current.clearCursor();
					this.parent.current = this.activeNode2;
					editNode = this.advanceNode(this.parent);
				}
				
			}
		}
		return editNode;
	}

	//Inserts the node for a key code at the cursor and returns the node that then holds the cursor.
	public EquationRenderer pressKey(int key)
	{
		// Returns the renderer that holds the cursor afterwards: this one, or a newly created
		// nested renderer. A refused key leaves everything unchanged.
		EquationRenderer editNode = this;
		cursorMoved = false;
		if (isKeyAllowed(key))
		{
			switch (key)
			{
			case 5:
			{
				// && binds tighter than ||, so the insertion is refused when the cursor sits after
				// text inside a nonempty plain node, or when a plain level-0 node follows.
				if (current.getLevel() == 0 && current.getText().length() > 0 && current.getCursor() != 0 || (current.getNext() == null || !isOperator(current.getNext().getLevel()))
						&& (current.getNext() == null || current.getNext().getLevel() == 0) && current.getNext() != null)
				{
					break;
				}
				// Structure keys share one pattern. The new node's text is the decimal key code
				// and its level is the key, and it gets its own nested renderer as primary. The
				// current text is split at the cursor, and the part after the cursor moves into a
				// new plain node.
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 6:
			case 11:
			case 26:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				// With the cursor inside the text, the text before it becomes the structure's
				// first line and the text after it stays in current.
				if (current.getCursor() > 0)
				{
					String before = current.getTextBeforeCursor();
					String after = current.getTextAfterCursor();
					current.insertAfter(node);
					int line;
					for (line = 0; line < 3; line++)
					{
						// When current is a line's stored child, a new empty plain node placed
						// beside the structure becomes that child, so children[line] still points
						// at a plain node.
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					if (key == 26 && line == 3)
					{
						node.insertAfter(new ExprNode(this));
					}
					if (node.getNext().getLevel() != 0 && (key == 11 || key == 6))
					{
						node.insertAfter(new ExprNode(this));
					}
					current.setText(after);
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].setText(before);
					// Key 26 gets a single line, and the cursor stays outside the structure.
					if (key == 26)
					{
						current.getPrimary().current = current.getPrimary().children[0];
						current = node.getPrev();
						current.moveCursorToStart();
						break;
					}
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					if (key == 11)
					{
						// Key 11 starts its second line as "2". With a nonempty first line, the
						// cursor stays outside instead of entering.
						current.getPrimary().children[1].setText("2");
						if (current.getPrimary().children[0].getText().length() > 0)
						{
							current = current.getPrev();
							current.moveCursorToStart();
							break;
						}
					}
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
					break;
				}
				// With the cursor at 0 and an operand following, that operand is detached and
				// becomes the structure's first line. Its nested renderer, if any, is reparented
				// to the new one.
				if (current.getNext() != null && !isOperator(current.getNext().getLevel()) && !isOperatorKey(current.getNext().getLevel()))
				{
					current.clearCursor();
					current.getNext().insertAfter(node);
					for (int line = 0; line < 3; line++)
					{
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					node.getPrimary().children[0] = new ExprNode(this);
					ExprNode moved = current.getNext();
					current.getNext().detach();
					moved.prev = null;
					moved.next = null;
					node.getPrimary().children[0].insertBefore(moved);
					node.getPrimary().children[0].getPrev().insertBefore(new ExprNode(this));
					if (moved.getPrimary() != null)
					{
						moved.getPrimary().parent = node.getPrimary();
					}
					if (key == 26)
					{
						node.getPrimary().current = node.getPrimary().children[0].getPrev();
						current = node.getPrev();
						current.moveCursorToStart();
						break;
					}
					node.getPrimary().current = node.getPrimary().children[1] = new ExprNode(this);
					if (key == 11)
					{
						node.getPrimary().children[1].setText("2");
						current.moveCursorToStart();
						break;
					}
					node.getPrimary().current.moveCursorToStart();
					editNode = node.getPrimary();
					break;
				}
				current.clearCursor();
				if (current.getText().length() > 0)
				{
					current.insertAfter(node);
					int line;
					for (line = 0; line < 3; line++)
					{
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					if (key == 26 && line == 3)
					{
						node.insertAfter(new ExprNode(this));
					}
				}
				else
				{
					current.insertBefore(node);
				}
				if (node.getPrev() == null)
				{
					node.insertBefore(new ExprNode(this));
				}
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				if (key != 26)
				{
					current.getPrimary().children[1] = new ExprNode(this);
				}
				if (key == 11)
				{
					current.getPrimary().children[1].setText("2");
					if (current.getPrimary().children[0].getText().length() > 0)
					{
						current = current.getPrev();
						current.moveCursorToStart();
						break;
					}
				}
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 7:
			case 8:
			case 9:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 29:
			case 41:
			case 153:
			case 154:
			case 155:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				current.clearCursor();
				if (after.length() > 0)
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					tail.setText(after);
					current = tail;
				}
				else if (node.getPrev() == null || node.getPrev().getPrimary() != null || isOperator(node.getPrev().getLevel()) || isOperatorKey(node.getPrev().getLevel()))
				{
					node.insertBefore(new ExprNode(this));
				}
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 12:
			case 13:
			case 27:
			case 28:
			case 152:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 24:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				// A plain neighbour absorbs the text after the cursor in front of its own.
				// Example: after-text "34" and neighbour "5" give "345".
				if (node.getPrev() != null && node.getPrev().getPrimary() == null && !isOperator(node.getPrev().getLevel()) && !isOperatorKey(node.getPrev().getLevel()))
				{
					current.setText(before);
					node.getPrev().setText(after + node.getPrev().getText());
				}
				else
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					current.setText(before);
					tail.setText(after);
				}
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 30:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
			case 39:
			case 44:
			case 157:
			{
				ExprNode node = new ExprNode(this);
				// Leaf keys get a display label and no primary. The cursor moves to a fresh plain
				// node that holds any text which followed it.
				String label = "";
				switch (key)
				{
				case 26:
					label = "!";
					break;
				case 30:
					label = "\u03c0";
					break;
				case 32:
					label = "+";
					break;
				case 33:
					label = "-";
					break;
				case 34:
					label = "\u00d7";
					break;
				case 35:
					label = "\u00f7";
					break;
				case 36:
					label = "%";
					break;
				case 37:
					label = ".";
					break;
				case 38:
					label = "=";
					break;
				case 39:
					label = "e";
					break;
				case 44:
					label = "Ans";
					break;
				case 157:
					label = "%";
					break;
				default:
					break;
				}
				node.insertText(label);
				node.setLevel(key);
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				current.clearCursor();
				node.clearCursor();
				if (after.length() > 0)
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					tail.setText(after);
					tail.moveCursorToStart();
					current = tail;
					break;
				}
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				tail.moveCursorToStart();
				current = tail;
				break;
			}
			case 42:
				// Requires current's next node to be a structure with a primary. That node is
				// converted to level 6 and given a new empty second line, which takes the cursor.
				current.clearCursor();
				current.getNext().setText("6");
				current.getNext().setLevel(6);
				current.getNext().getPrimary().children[1] = new ExprNode(this);
				current.getNext().getPrimary().current = current.getNext().getPrimary().children[1];
				current = current.getNext();
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			case 43:
			{
				// Same refusal rule as key 5.
				if (current.getLevel() == 0 && current.getText().length() > 0 && current.getCursor() != 0 || (current.getNext() == null || !isOperator(current.getNext().getLevel()))
						&& (current.getNext() == null || current.getNext().getLevel() == 0) && current.getNext() != null)
				{
					break;
				}
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().children[2] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 150:
			case 151:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().children[2] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 156:
				// At the start of a plain node with an operand following (not level 43 or 5), that
				// operand becomes the first line of a new level-5 structure. Otherwise the new
				// structure's first line is "1".
				if (current.getLevel() == 0 && current.getCursor() == 0)
				{
					if (current.getNext() != null && !isOperator(current.getNext().getLevel()) && current.getNext().getLevel() != 43 && current.getNext().getLevel() != 5)
					{
						if (current.getNext() != null)
						{
							ExprNode node = new ExprNode(this);
							node.insertText("5");
							node.setLevel(5);
							node.setPrimary(new EquationRenderer(this, node));
							ExprNode following = current.getNext();
							current.insertAfter(node);
							following.detach();
							following.setNext(null);
							following.setPrev(null);
							if (following.primary != null)
							{
								following.primary.activeNode2 = following;
								following.primary.parent = node.getPrimary();
							}
							current.clearCursor();
							current = node;
							node.getPrimary().children[0] = new ExprNode(this);
							node.getPrimary().children[0].insertBefore(following);
							following.insertBefore(new ExprNode(this));
							node.getPrimary().children[0].clearCursor();
							node.getPrimary().current = node.getPrimary().children[1] = new ExprNode(this);
							node.getPrimary().current.moveCursorToStart();
							editNode = node.getPrimary();
						}
						break;
					}
					ExprNode node = new ExprNode(this);
					node.insertText("5");
					node.setLevel(5);
					node.setPrimary(new EquationRenderer(this, node));
					current.insertBefore(node);
					node.insertBefore(new ExprNode(this));
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].insertText("1");
					current.getPrimary().children[0].clearCursor();
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
					break;
				}
				// Inside a plain node, the text before the cursor becomes the first line and the
				// text after it moves to a new plain node. On any other node, key 156 does
				// nothing.
				if (current.getLevel() == 0)
				{
					ExprNode node = new ExprNode(this);
					node.insertText("5");
					node.setLevel(5);
					node.setPrimary(new EquationRenderer(this, node));
					current.insertBefore(node);
					String before = current.getTextBeforeCursor();
					String after = current.getTextAfterCursor();
					current.setText("");
					ExprNode tail = new ExprNode(this);
					tail.setText(after);
					node.insertBefore(tail);
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].insertText(before);
					current.getPrimary().children[0].clearCursor();
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
				}
				break;
			default:
			{
				String text;
				switch (key)
				{
				case 37:
					text = ".";
					break;
				default:
					// Any other key is inserted as the character with that code. Example: key 55
					// inserts "7".
					text = new Character((char) key).toString();
					break;
				}
				current.insertText(text);
				break;
			}
			}
		}
		return editNode;
	}

	/**
	 * Multiplies n down to 1 in double. n <= 0 gives 1.0 and 5 gives 120.0; beyond 170 the result
	 * overflows to Infinity.
	 */
	double factorial(int n)
	{
		double result = 1.0;
		for (; n > 0; n--)
		{
			result *= (double) n;
		}
		return result;
	}

	//Serializes the lines into tagged markup, one <line> element per line.
	public String toMarkup()
	{
		String markup = "";
		for (int line = 0; line < 3; line++)
		{
			ExprNode node = children[line];
			if (node != null)
			{
				String lineText = markup + "<line>";
				// Each line is walked from the stored child back through getPrev, so
				// children[line] must be the node from which every other node of that line is
				// reachable by prev links.
				for (; node != null; node = node.getPrev())
				{
					String text;
					// Level 44 is written with the static answer formatted at the time of this
					// call, not when the key was pressed.
					if (node.getLevel() == 44)
					{
						text = lineText + "<" + 0 + ">";
					}
					else
					{
						text = lineText + "<" + node.getLevel() + ">";
					}
					// Levels 0 through 4 write their own text, and level 40 writes its text
					// followed by its secondary's markup. Every other node writes only its
					// primary's nested markup, or nothing.
					if (node.getLevel() != 0 && node.getLevel() != 1 && node.getLevel() != 2 && node.getLevel() != 3 && node.getLevel() != 4)
					{
						if (node.getLevel() == 44)
						{
							text = text + answer.format();
						}
						else if (node.getLevel() == 40)
						{
							String withText = text + node.getText();
							text = withText + node.getSecondary().toMarkup();
						}
						else if (node.getPrimary() != null)
						{
							text = text + node.getPrimary().toMarkup();
						}
					}
					else
					{
						text = text + node.getText();
					}
					lineText = text + "</" + node.getLevel() + ">";
				}
				markup = lineText + "</line>";
			}
		}
		return markup;
	}
}
