package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class EquationRenderer  {

	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean equalsPressed = false;
	public static boolean cursorMoved = false;

	public static DensityPixels defaultMetrics = new DensityPixels();
	public static int counter = 0;

	static boolean collapsed = false;

	public ExprNode current;
	public ExprNode otherNode;
	static ExprNode activeNode;

	public static Rect cursorBounds = new Rect(0, 0, 0, 0);

	/* Font sizes and padding */
	static public int fontScale = 1;
	static public int bigTextSize = 24; 
	static public int smallTextSize = 12;
	static public int padding = 3; 
	static public int gap = 3;

	public final int kind;		// node kind
	public ExprNode [] children;
	Bitmap [] bitmaps;		// bitmap for each child
	public Rect [] bounds;		// bounds for each child

	// paint with the line thickness and the alternate color.

	static Paint createPaint2(int textSize) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(getLineThickness());
		paint.setColor(getAltColor());
		return (paint);
	}

	Bitmap composeBitmapPair(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			int textSize, Rect rect, Rect [] left, Point size) {

		Point p1 = bitmapSize(b1);

		// root sign specific code
		Paint paint = createPaint2(textSize);
		int w2 = padding; 
		int h2 = textSize;

		if (b2 != null) {
			w2 = b2.getWidth();
			h2 = b2.getHeight();
		}

		// The sign is half the radicand height wide, or 40% once the radicand reaches twice
		// bigTextSize: h2 = 24 gives 12, h2 = 48 gives 19.
		int bracketWidth   = h2 * 4/8;
		if (h2 >= bigTextSize * 2) {
			bracketWidth = h2 * 4/10;
		}

		int bracketMargin1 = 0; // increase height
		int bracketMargin2 = 0; // increase height
		// The line centre; the radicand is centred on it. bracketMargin2 pushes everything down
		// until the radicand top (baseLine - h2/2) is at least 4 px from the top edge.
		int baseLine = cursor.position + textSize/2;

		if ((p1.y - baseLine) < h2/2) {
			bracketMargin1 = h2/2 - (p1.y - baseLine);
		}

		if (baseLine < (h2/2 + 4)) {
			bracketMargin2 = (h2/2 + 4) - baseLine;
			// Shifting cursor.position and size.y keeps later siblings on the same moved line.
			cursor.position += bracketMargin2;
			baseLine += bracketMargin2;
			size.y += bracketMargin2;
		}

		p1.x += (w2 + bracketWidth + padding + 5 + padding);
		p1.y += (bracketMargin1 + bracketMargin2);

		// RGB_565 has no alpha channel, so each composed bitmap is opaque and fully covers its
		// area.
		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
			// The left-hand content moves down by the same top margin so its line stays aligned
			// with the new one.
			canvas.drawBitmap(b1, 0, bracketMargin2, null);
		}

		// draw the root sign
		drawRootSign(
				canvas, 
				w1, 
				baseLine + h2/2, 
				w2, 
				h2, 
				bracketWidth, 
				paint
				);

		// draw the contents of bitmap 2
		if (b2 != null) {
			canvas.drawBitmap(b2, w1 + bracketWidth + padding, 
					(baseLine + h2/2) - h2, null);
			left[0].set(
					w1 + bracketWidth + padding, 
					(baseLine + h2/2) - h2, 
					w1 + bracketWidth + padding + 
					b2.getWidth(), 
					(baseLine + h2/2) - h2 + 
					b2.getHeight()
					);
		}

		// bounds for the current input. 

		rect.set(
				w1, 
				(baseLine + h2/2) - h2 -2, 
				w1 + w2 + bracketWidth + padding + 5, 
				(baseLine + h2/2)
				);
		return bitmap;
	}

	Bitmap composeBitmapAndText(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			int textSize, String varName, 
			Rect rect, Rect [] left, Point size) {
		Point p1 = bitmapSize(b1);

		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w2 = (int) paint.measureText(varName);

		int w3 = padding;
		int h3 = textSize;
		if (b2 != null) {
			w3 = b2.getWidth();
			h3 = b2.getHeight();
		}

		int w1 = 0, h1 = textSize;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}

		int bracketMargin1 = 0; // increase height

		// The right operand's bottom sits on the line at cursor.position + textSize/2. If it is
		// taller than the space above, the gap is added on top and the cursor is moved down.
		if (cursor.position + textSize/2 < h3) {
			bracketMargin1 = h3 - cursor.position - textSize/2;
			cursor.position += (h3 - cursor.position - textSize/2);
		}

		p1.x += (w2 + w3);
		// The default operand width is padding, so with no operand this adds 3 px only when
		// fontScale is 1.
		if (w3 == padding * fontScale) {
			p1.x += 3;
		}

		p1.y = h1 + bracketMargin1;
		size.y += bracketMargin1;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMargin1, null);
		}

		// The name and operand are drawn only when there is an operand.
		if (b2 != null) {
			canvas.drawText(varName, w1, cursor.position - fm.ascent, paint);
			canvas.drawBitmap(b2, w1 + w2, cursor.position + textSize/2 - h3, null);
			left[0].set(
					w1 + w2, 
					cursor.position + textSize/2 - h3, 
					w1 + w2 + padding + w3, 
					cursor.position + textSize/2
					);
		}
		return bitmap;
	}

	Bitmap composeCenteredText(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			boolean isSum,
			int textSize, String varName,
			Rect rect, Rect [] left, Point size) {
		Point p1 = bitmapSize(b1);

		// integral specific code
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w2 = (int) paint.measureText(varName);

		int w3 = padding;
		int h3 = textSize;
		if (b2 != null) {
			w3 = b2.getWidth();
			h3 = b2.getHeight();
		}

		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}
		
		int bracketMarginTop = 0;
		// The operand is centred on cursor.position + textSize/2. With position 0, textSize 24 and
		// h3 = 40, the centre is 12, so an 8 px top margin is added and the cursor moves to 8.
		if (cursor.position + textSize/2 < h3/2) {
			bracketMarginTop = h3/2 - (cursor.position + textSize/2);
			cursor.position += (h3/2 - (cursor.position + textSize/2));
		}

		int bracketMarginBottom = 0;
		// A bottom margin is added when the left content ends above the operand's lower half.
		if (h1 + bracketMarginTop < 
				cursor.position + textSize/2 + h3/2) {
			bracketMarginBottom = (cursor.position + textSize/2 + h3/2) - 
					(h1 + bracketMarginTop);
		}

		// Reserves one gap for each of the two brackets drawn around the operand.
		int w4 = gap * 2;
		p1.x += (w2 + padding + w3 + padding + w4);
		p1.y += (bracketMarginBottom + bracketMarginTop);
		size.y += bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		canvas.drawText(varName, w1, cursor.position - fm.ascent, paint);
		// The text is drawn first with the plain paint; only the brackets use line thickness and
		// the alternate color.
		paint.setStrokeWidth(getLineThickness());
		paint.setColor(getAltColor());

		drawBracket(canvas, w1 + w2 + padding, cursor.position + textSize/2 - h3/2, h3, paint);

		if (b2 != null) {
			canvas.drawBitmap(b2, w1 + w2 + padding + gap, 
					cursor.position + textSize/2 - h3/2, null);
			left[0].set(
					w1 + w2 + padding + gap, 
					cursor.position + textSize/2 - h3/2, 
					w1 + w2 + padding + gap + w3, 
					cursor.position + textSize/2 + h3/2
					);
		}

		drawRightBracket(canvas, w1 + w2 + padding + gap + w3, 
				cursor.position + textSize/2 - h3/2, h3, paint);
		return bitmap;
	}

	Bitmap renderTextToken(
			Bitmap bitmap, 		// cached bitmap
			String text, 		// full text
			int textPos, 		// cursor position
			LayoutCursor cursor,	// vertical position
			int textSize,		// text size
			Rect bounds, 		// text bounds
			boolean indent		// apply digit grouping
			) 
	{

		Point pt = bitmapSize(bitmap);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics(); 

		Point size = new Point(0, 0);

		String showText;
		// Empty text still gets textSize height, so an empty slot keeps a visible line height.
		if (text.length() <= 0) {
			size.y = textSize;
			size.x = 0;
			showText = text;
		} else {
			/*
			 * 1) Add thousands separators if required.
			 * 2) Remember where the cursor has to be placed.
			 */
			int [] pos = new int [1];
			// Thousands grouping is applied only in render mode 1 with indent set. A leading '-'
			// is stripped first so no separator follows the sign, then put back.
			if (getRenderMode() == 1 && indent) {
				pos[0] = textPos;
				if (text.charAt(0) == '-') {
					showText = groupThousands(
							text.substring(1, text.length()), pos);
					showText = '-' + showText;
				} else {
					showText = groupThousands(text, pos);
				}
				// A textPos of -1 means no cursor in this token, and the grouped index is not
				// taken then.
				if (textPos > -1) {
					textPos = pos[0];
				}
			} else {
				showText = text;
			}

			// measure the text
			size.x = (int) paint.measureText(showText);
			size.y = textSize;
		}

		// padding * fontScale is always added, so even empty text has some width to click and to
		// hold the cursor.
		pt.x += (size.x + padding * fontScale);
		pt.y = (pt.y < size.y) ? size.y : pt.y;

		Bitmap result = Bitmap.createBitmap(pt.x, pt.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(result);

		int width = 0;
		if (bitmap != null) {
			width = bitmap.getWidth();
			canvas.drawBitmap(bitmap, 0, 0, null);
		}

		if (indent == false) {
			canvas.drawText(showText, width, cursor.position - fm.ascent, paint);
		} else {
			if (getRenderMode() == 1) {
				canvas.drawText(showText, width, cursor.position - fm.ascent, paint);
			} else {
				drawAlternatingText(canvas, showText, width, cursor.position - fm.ascent, paint);
			}
		}

		if (textPos > -1) {
			// textPos must not exceed the shown text length, or substring throws.
			String prefix = showText.substring(0, textPos);
			// draw cursor
			Point p1 = new Point(0, 0);
			p1.x = (int) paint.measureText(prefix);
			p1.y = textSize;
			if (prefix.length() == 0) {
				p1.x = 0;
				// At font scale 2 an empty token's cursor sits one padding in from the left.
				if (text.length() == 0 && fontScale == 2) {
					p1.x = padding;
				}
				p1.y = size.y;
			}
			paint.setStrokeWidth(padding);
			paint.setColor(getRed());

			if (text.length() == 0) {
				canvas.drawLine(
						p1.x  + width + padding * fontScale/2, 
						cursor.position - fm.ascent + paint.getStrokeWidth(),
						p1.x + width + padding * fontScale/2, 
						cursor.position + fm.descent - paint.getStrokeWidth(),
						paint);
			} else {
				canvas.drawLine(
						p1.x  + width + padding/2, 
						cursor.position - fm.ascent + paint.getStrokeWidth(),
						p1.x + width + padding/2, 
						cursor.position + fm.descent - paint.getStrokeWidth(),
						paint);
			}

			cursorBounds.set(
					p1.x  + width + padding/2, 
					(int) (cursor.position + fm.descent - paint.getStrokeWidth()),
					p1.x + width + padding/2, 
					(int) (cursor.position - fm.ascent + paint.getStrokeWidth())
					);
		} // done with cursor drawing section

		bounds.set(
				width, 
				(int) (cursor.position + fm.descent - paint.getStrokeWidth()),
				width + size.x + padding + padding/2, 
				(int) (cursor.position - fm.ascent + paint.getStrokeWidth())
				);

		return result;
	}

	Bitmap composeBitmapsWithOperator(
			Bitmap b1, 
			Bitmap [] branchBitmaps, 
			LayoutCursor cursor, 
			int textSize, 
			Rect rect, 
			Rect [] left, 
			Point size) {
		Point p1 = bitmapSize(b1);

		// root sign specific code
		Paint paint = createPaint2(textSize);
		int w2 = padding;
		int h2 = textSize;

		int w3 = padding;
		int h3 = smallTextSize; 

		if (branchBitmaps[1] != null) {
			w3 = branchBitmaps[1].getWidth();
			h3 = branchBitmaps[1].getHeight();
		}

		if (branchBitmaps[0] != null) {
			w2 = branchBitmaps[0].getWidth();
			h2 = branchBitmaps[0].getHeight();
		}

		int bracketWidth   = h3 * 4/8;
		if (h3 >= bigTextSize * 2) {
			bracketWidth = h3 * 4/10;
		}

		int bracketMargin2 = 0;
		int bracketMargin1 = 0;
		int baseLine = cursor.position + textSize/2;

		if ((p1.y - baseLine) < h3/2) {
			bracketMargin2 = h3/2 - (p1.y - baseLine);
		}

		if (baseLine < (h3/2 + 4)) {
			bracketMargin1 = (h3/2 + 4) - baseLine;
			cursor.position += bracketMargin1;
			baseLine += bracketMargin1;
		}

		// From here baseLine is the radicand's bottom edge. The index (branch 0) has its bottom 5
		// px above it, and if the index is taller than the space that leaves, everything is pushed
		// down by the shortfall.
		baseLine +=  h3/2;
		if (h2 > baseLine - 5) {
			bracketMargin1 += (h2 - (baseLine - 5));
			cursor.position += (h2 - (baseLine - 5));
			baseLine += (h2 - (baseLine - 5));
		}

		p1.x += (w2 + w3 + bracketWidth + padding + 5 + padding);
		p1.y += (bracketMargin1 + bracketMargin2);
		// Only the top margin shifts the line; bracketMargin2 adds room below.
		size.y +=  bracketMargin1;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
			canvas.drawBitmap(b1, 0, bracketMargin1, null);
		}

		if (branchBitmaps[0] != null) {
			canvas.drawBitmap(branchBitmaps[0], w1, baseLine - 5 - h2, null);
			left[0].set(w1, baseLine - 5 - h2, w1 + w2, baseLine - 5);
		}

		drawRootSign(canvas, 
				w1 + w2,  // start
				baseLine, // y 
				w3,      
				h3, 
				bracketWidth, 
				paint);

		// draw the contents of bitmap 2
		if (branchBitmaps[1] != null) {
			canvas.drawBitmap(branchBitmaps[1],  
					w1 + w2 + bracketWidth + padding, 
					baseLine - h3, 
					null);
			left[1].set(
					w1 + w2 + bracketWidth + padding, 
					baseLine - h3,
					w1 + w2 + bracketWidth + padding + 
					w3, 
					baseLine 
					);
		}
		return bitmap;
	}

	Bitmap composeTextBetweenBitmaps(
			Bitmap b1, 
			Bitmap [] branchBitmaps, 
			LayoutCursor cursor, 
			int textSize ,
			String varName,
			Rect rect, 
			Rect [] left, 
			Point size) {

		Point p1 = bitmapSize(b1);

		// integral specific code
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w4 = (int) paint.measureText(varName);

		int w2 = padding;
		int h2 = textSize;
		if (branchBitmaps[0] != null) {
			w2 = branchBitmaps[0].getWidth();
			h2 = branchBitmaps[0].getHeight();
		}
		
		int w3 = padding;
		int h3 = textSize;
		if (branchBitmaps[1] != null) {
			w3 = branchBitmaps[1].getWidth();
			h3 = branchBitmaps[1].getHeight();
		}

		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}
		
		int bracketMarginTop = 0;
		
		int max = h3 > h2 ? h3 : h2;
		max = textSize > max ? textSize : max;
		// Both branches and the text share the text baseline cursor.position - fm.ascent, with
		// each branch's bottom on it. The tallest of the three decides the top margin.
		if (cursor.position + textSize < max) {
			bracketMarginTop = max - (cursor.position + textSize);
			cursor.position += (max - (cursor.position + textSize));
		}

		if (w2 == padding * fontScale) {
			p1.x += (w2 + w4 + w3 + 3);
		} else {
			p1.x += (w2 + w4 + w3);
		}

		p1.y = h1 > max ? p1.y : max;
		size.y += bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		// Unless the left branch has only the default width, the name is drawn 3 px to the left so
		// it touches the branch.
		int spaceAdjust = 3;
		if (w2 == padding * fontScale) {
			spaceAdjust = 0;
		}
		if (branchBitmaps[0] != null) {
			canvas.drawBitmap(branchBitmaps[0],
					w1, 
					cursor.position - fm.ascent - h2, null);
			left[0].set(
					w1, 
					(int) (cursor.position - fm.ascent - h2), 
					w1 + w2,
					(int) (cursor.position - fm.ascent)
					);
		}

		canvas.drawText(
				varName, 
				w1 + w2 - spaceAdjust, 
				cursor.position - fm.ascent, 
				paint);

		if (branchBitmaps[1] != null) {
			canvas.drawBitmap(branchBitmaps[1], 
					w1 + w2 + w4 - spaceAdjust, 
					cursor.position - fm.ascent - h3, null);
			left[1].set(
					w1 + w2 + w4 - spaceAdjust, 
					(int) (cursor.position - fm.ascent - h3), 
					w2 + w1 + w4 + w3,
					(int) (cursor.position - fm.ascent)
					);
		}
		return bitmap;
	}

	/**
	 * A missing bitmap counts as size 0 × 0, so empty left content adds nothing.
	 */
	Point bitmapSize(Bitmap b) {
		if (b != null) {
			return new Point(b.getWidth(), b.getHeight());
		} else {
			return new Point(0, 0);
		}
	}

	public EquationRenderer findNodeAt(Point pointInRoot) {
		// find the child whose bounds contain the point
		int nodeId = 0;
		// Index 3 after the loop means no child's bounds hold the point.
		while (nodeId < 3) {
			if (children[nodeId] != null 
					&& bounds[nodeId].
			          contains(pointInRoot.x, pointInRoot.y)) {
				break;
			}
			nodeId++;
		}

		if (nodeId == 3) { // not inside any child
			if (getNext().getLevel() == 5) {
				if (getNext().bounds.centerY() > pointInRoot.y) {			
					current = activeNode = children[0];
					current.moveCursorToStart();
				} else {
					current = activeNode = children[1];
					current.moveCursorToStart();
				}
				return (this);
			}
			if (getNext().getLevel() == 43) {
				if (getNext().bounds.centerY() > pointInRoot.y) {			
					current = activeNode = children[1];
					current.moveCursorToStart();
				} else {
					current = activeNode = children[2];
					current.moveCursorToStart();
				}
				return (this);
			}

			int i = 0;
			while (i < 3) {
				if (children[i] == null) {
					break;
				}
				i++;
			}

			// A click left of the first child places the cursor at its start.
			if (children[0] != null && pointInRoot.x < bounds[0].left) { 
				current = activeNode = children[0]; // you clicked at the start? 
				current.moveCursorToStart();
				return (this);
			}


			// simple node 
			if (pointInRoot.x >= bounds[0].left) {
				current = activeNode = children[0]; // you clicked at the end?
				current.moveCursorToEnd();
			} else {
				current = activeNode = children[0];  // you clicked at the start?
				current.moveCursorToStart();
			}
			return (this);

		} else { // search child nodes
			// Translates the caller's point into the hit child's coordinates in place, so the
			// caller's Point is changed after this call.
			pointInRoot.x -= bounds[nodeId].left;
			pointInRoot.y -= bounds[nodeId].top;
			ExprNode node2 = children[nodeId];
			// Walks the sibling chain backwards via getPrev, matching only on x; the first node
			// whose horizontal span holds the point takes the hit.
			while (node2 != null) {
				if (
						node2.bounds.left <= pointInRoot.x && 
						pointInRoot.x <= node2.bounds.right) { // contained?
					if (node2.getPrimary() != null) { 
						// the node holds a nested expression
						Point pt = new Point(pointInRoot.x, pointInRoot.y - node2.bounds.top);
						EquationRenderer ast = node2.getPrimary().findNodeAt(pt);
						return (ast);
					} else { // contained in operands
						// A hit on an operator or function key puts the cursor at the end of the
						// node after it, since the key itself holds no editable text.
						if (isOperator(node2.getLevel()) 
								|| isOperatorKey(node2.getLevel()) 
								|| isFunctionKey(node2.getLevel())) {
							current = node2.getNext();
							current.moveCursorToEnd();
							return (this);
						}
						activeNode = node2;

						current = node2;
						String s = current.getText();
						Paint paint = new Paint();
						paint.setColor(getOddColor());
						paint.setAntiAlias(true);
						// The node keeps no paint, so the text size is inferred from its height:
						// taller than smallTextSize + padding means the big size.
						if (node2.bounds.height() > smallTextSize + padding) {
							paint.setTextSize(bigTextSize);
						} else {
							paint.setTextSize(smallTextSize);
						}
						paint.setStyle(Paint.Style.STROKE);

						Point pt = new Point(pointInRoot.x - node2.bounds.left, 
								pointInRoot.y - node2.bounds.top);
						current.moveCursorToStart();
						// Moves the cursor right once per character whose prefix width is at most
						// x. With prefix widths 10 and 20 for "12", x = 15 leaves the cursor after
						// "1".
						int i = 1;
						while (i < s.length() + 1) {
							int width = (int) paint.measureText(s.substring(0, i));
							if (pt.x < width) {
								return (this);
							}
							current.moveCursorRight();
							i++;
						}
						current.moveCursorToEnd();
						return (this);
					}
				}
				node2 = node2.getPrev();
			}
			current = activeNode = children[0];
			current.moveCursorToStart();
			return (this);
		}
	}

	EquationRenderer descendToLast (EquationRenderer ast) {
		int i = 0;
		// Runs at most once and picks the highest non-null child; children[0] must be non-null
		// when the other two are null.
		while (i < 3) {
			if (ast.children[2] != null) {
				i = 2;
				break;
			}
			if (ast.children[1] != null) {
				i = 1;
				break;
			}
			i = 0;
			break;
		}

		ExprNode placeHolder = ast.children[i].findLast(ast.children[i]);
		// A nested expression is entered recursively, so the cursor lands in the deepest last
		// node.
		if (placeHolder.getPrimary() != null) {
			ast = descendToLast(placeHolder.getPrimary());
		} else {
			ast.current = placeHolder;
		}
		return (ast);
	}

	public EquationRenderer setExpression(String s) {
		EquationRenderer.cursorMoved = false;
		// The new text becomes a level-1 node after current; text after the cursor moves into a
		// node after it.
		ExprNode placeHolder = new ExprNode(this);
		placeHolder.insertText(s + "");
		placeHolder.setLevel(1);
		placeHolder.clearCursor();
		current.insertAfter(placeHolder);

		String textBeforeCursor = current.getTextBeforeCursor();
		String textAfterCursor = current.getTextAfterCursor();
		current.setText(textBeforeCursor);
		current.clearCursor();

		if (textAfterCursor.length() > 0) {
			ExprNode extra = new ExprNode(this);
			placeHolder.insertAfter(extra);
			extra.setText(textAfterCursor);
			extra.moveCursorToStart();
			current = extra;
		} else {
			// An empty trailing node is always added so the cursor has a place right after the
			// inserted text.
			ExprNode extra = new ExprNode(this);
			placeHolder.insertAfter(extra);
			extra.moveCursorToStart();
			current = extra;
		}
		return (this);
	}
}
