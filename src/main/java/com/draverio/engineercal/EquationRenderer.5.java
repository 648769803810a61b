package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Builds equation bitmaps piece by piece. Each render method takes the bitmap drawn so far, copies
 * it in at the left edge, and draws one construct to its right. The copy grows up or down so every
 * part stays centred on the text line at cursor.index + textSize/2.
 */
public class EquationRenderer {

	public final int kind;

	public Rect[] bounds;

	public EquationRenderer parent;

	public ExprNode activeNode2;

	public ExprNode[] children;
	public ExprNode current;

	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean equalsPressed = false;

	public static boolean cursorMoved = false;

	public static DensityPixels defaultMetrics = new DensityPixels();

	public static int counter = 0;

	static boolean collapsed = false;

	/**
	 * Shared by all instances. The render methods take a parameter with the same name, which hides
	 * this field.
	 */
	public static Rect cursorBounds = new Rect(0, 0, 0, 0);

	/**
	 * Shared by all instances. When it is 1, a factorial gets 3 extra pixels of width.
	 */
	public static int fontScale = 1;

	public static int smallTextSize = 12;
	public static int padding = 3; // padding
	public static int gap = 3;
	
	   Bitmap renderPairedBitmaps(Bitmap delim, Bitmap[] bitmaps,
	            LayoutCursor cursor, int textSize, Rect cursorBounds,
	            Rect[] bounds, Point cursorOffset) {
	        Point dim = bitmapSize(delim);
	        Paint p = createPaint(textSize);
	        Paint.FontMetrics fm = p.getFontMetrics();
	        int deltaY = 0;
	        int bh = 0;
	        int d1w = padding;
	        int d1h = padding;
	        int d2w = padding;
	        int d2h = padding;
	        int w = 0;
	        if (bitmaps[0] != null) {
	            d1w = bitmaps[0].getWidth();
	            d1h = bitmaps[0].getHeight();
	        } else
	            d1h = textSize;
	        if (bitmaps[1] != null) {
	            d2w = bitmaps[1].getWidth();
	            d2h = bitmaps[1].getHeight();
	        } else {
	            d2h = textSize;
	        }
	        if (delim != null) {
	            w = delim.getWidth();
	            bh = delim.getHeight();
	        }
	        // If the first operand's top half would start above row 0, everything moves down. For
	        // example, textSize 20, cursor.index 0 and d1h 40 give a centre of 10 against a half
	        // height of 20, so deltaY is 10 and cursor.index becomes 10.
	        if (cursor.index + (textSize / 2) < d1h / 2) {
	            deltaY = (d1h / 2) - (cursor.index + (textSize / 2));
	            cursor.index += (d1h / 2) - (cursor.index + (textSize / 2));
	        }
	        // The second operand sits with its bottom on the text midline below the first
	        // operand's top edge. If its top would go negative, the shift grows again, on top of
	        // the first one.
	        if (cursor.index + (textSize / 2) - d1h / 2 + (textSize / 2) < d2h) {
	            deltaY += d2h
	                    - (cursor.index + (textSize / 2) - d1h / 2 + (textSize / 2));
	            cursor.index += d2h
	                    - (cursor.index + (textSize / 2) - d1h / 2 + (textSize / 2));
	        }

	        // recompute y difference:
	        int deltaY2 = 0;
	        // The previous bitmap's height is in unshifted coordinates, so deltaY is taken off the
	        // cursor before checking whether the first operand hangs below the bottom.
	        if (cursor.index - deltaY + (textSize / 2) + d1h / 2 > bh)
	            deltaY2 = (cursor.index - deltaY + (textSize / 2) + d1h / 2) - bh;
	        dim.x += padding + d1w + padding + (gap * 2) + d2w;
	        if (d2w == padding * fontScale)
	            dim.x += 3;
	        dim.y += deltaY + deltaY2;
	        // Callers read cursorOffset to learn that the content already drawn moved down by
	        // deltaY.
	        cursorOffset.y += deltaY;
	        // RGB_565 has no alpha, so each part is drawn over an opaque background.
	        Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
	                Bitmap.Config.RGB_565);
	        Canvas canvas = new Canvas(bitmap);
	        // The old content is drawn at deltaY so it keeps its place relative to the shifted
	        // cursor line.
	        if (delim != null)
	            canvas.drawBitmap(delim, 0, deltaY, null);
	        else
	            w = 0;
	        
	        p.setStrokeWidth(getLineThickness());
	        p.setColor(getAltColor());
	        drawBracket(canvas, w + padding, cursor.index + (textSize / 2) - d1h
	                / 2, d1h, p);
	        if (bitmaps[0] != null) {
	            canvas.drawBitmap(bitmaps[0], w + padding + gap, cursor.index
	                    + (textSize / 2) - d1h / 2, null);
	            // Bounds are only updated for operands that exist, and bounds must hold at least
	            // two Rects. Callers use them to find which operand was hit.
	            bounds[0].set(w + padding + gap, cursor.index + (textSize / 2)
	                    - d1h / 2, w + padding + gap + d1w, cursor.index
	                    + (textSize / 2) + d1h / 2);
	        }
	        drawRightBracket(canvas, w + padding + gap + d1w, cursor.index
	                + (textSize / 2) - d1h / 2, d1h, p);

	        if (bitmaps[1] != null) {
	            canvas.drawBitmap(bitmaps[1], w + padding + gap + d1w + gap + padding, cursor.index
	                    + (textSize / 2) - d1h / 2 + (textSize / 2) - d2h, null);
	            bounds[1].set(w + padding + gap + d1w
	                    + gap + padding, cursor.index + (textSize / 2)
	                    - d1h / 2 + (textSize / 2) - d2h, w + padding + gap
	                    + d1w + gap + d2w, cursor.index + (textSize / 2) - d1h
	                    / 2 + (textSize / 2));
	        }
	        return bitmap;
	    }

	/**
	 * Moves the editing position to the next node in this tree. At the end of a tree it resumes in
	 * the parent at activeNode2 and recurses upward. It returns the tree that now holds the
	 * cursor, which may differ from the one passed in.
	 */
	EquationRenderer advanceNode(EquationRenderer tree) {
		ExprNode current = tree.current;
		if (current.getNext() != null) {
			ExprNode next = current.getNext();
			if ((next.getPrimary() != null)
					|| isOperator(next.getLevel())
					|| isOperatorKey(next.getLevel())) {
				if (next.getPrev().getLevel() != 11
						&& next.getPrev().getLevel() != 6) {
					next.getPrev().remove();
					tree = descendToChild(next.getPrimary());
				} else {
					next.getPrev().remove();
					tree.current = next.getPrev();
					tree.current.moveCursorToEnd();
				}
			} else {
				// A plain next node takes the cursor. The text of its previous node is then
				// appended to it and the previous node is removed.
				tree.current = next;
				if (tree.current.getPrev().getPrimary() != null)
					tree.current.getPrev().remove();
				tree.current.moveCursorToEnd();
				tree.current
						.setText(tree.current.getText()
								+ tree.current.getPrev().getText());
				tree.current.getPrev().remove();
			}
		} else if (tree.parent != null) {
			// go up a level and advance
			tree.parent.current = tree.activeNode2;
			tree = advanceNode(tree.parent);
		}
		return tree;
	}

	/**
	 * Only input whose first token is "line" is read; empty input does nothing.
	 */
	public void parseLine(String input) {
		TagParser tp = new TagParser(this, input);
		if (!tp.atEnd()) {
			String s1 = tp.nextToken();
			if (s1.compareTo("line") == 0)
				readLine(tp, 0);
		}
	}
	
Bitmap renderFactorial(Bitmap node, Bitmap child,
        LayoutCursor cursor, int textSize,
        Rect cursorBounds, Rect[] bounds, Point cursorOffset)
{
Point dim = bitmapSize(node);
Paint paint = createPaint(textSize);
Paint.FontMetrics fm = paint.getFontMetrics();
int wf=(int) paint.measureText("!");
int deltaY = 0;
int bh= 0;
int wc=padding;
int hc= padding;
int w=0;
if (child!=null)
{
wc =child.getWidth();
hc=child.getHeight();
}
else
  hc = textSize;
if (node!=null)
{
w=node.getWidth();
bh=node.getHeight();
}
// Same upward shift as for a paired construct, with one bracketed child of height hc.
if (cursor.index+(textSize/2) <hc/2)
{
 deltaY = (hc/2)-(cursor.index+(textSize/2));
 cursor.index +=(hc/2)-(cursor.index+(textSize/2));
}
// extend node by adding nextlines:
int deltaY2 = 0;
// Here bh is compared after adding deltaY, so the check is made in the shifted coordinates.
if (bh+deltaY <cursor.index+(textSize/2)+hc/2)
{
	deltaY2 =(cursor.index+(textSize/2)+hc/2)-(bh+deltaY);
}
dim.x+= wf + padding+wc+padding+(gap*2);
if (fontScale==1)dim.x+=3;
dim.y += deltaY + deltaY2;
cursorOffset.y+=deltaY;
Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y, Bitmap.Config.RGB_565);
Canvas canvas = new Canvas(bitmap);
if (node!=null)canvas.drawBitmap(node,0,deltaY,null);
else w=0;
// The stroke and colour are saved so the brackets use the alternate colour and the "!" is drawn
// with the paint's own colour.
float lw=paint.getStrokeWidth();
int col=paint.getColor();
paint.setStrokeWidth(getLineThickness());
paint.setColor(getAltColor());
drawBracket(canvas,w+ padding,cursor.index+ (textSize/2)-hc/2,hc,paint);
if (child!=null)
{
canvas.drawBitmap(child,w+ padding+gap,cursor.index+ (textSize/2)-hc/2,null);
bounds[0].set(w+padding+gap, cursor.index+(textSize/2)-hc/2,w+padding+gap+wc,cursor.index+(textSize/2)+hc/2);
}
drawRightBracket(canvas,w+ padding+gap+wc,cursor.index+ (textSize/2)-hc/2,hc,paint);
paint.setColor(col);
paint.setStrokeWidth(lw);
// Ascent is negative, so cursor.index - ascent puts the baseline one ascent below the cursor
// line's top.
canvas.drawText("!",w+(padding+gap+wc+gap),cursor.index-fm.ascent,paint);
return bitmap;
}

	Bitmap renderIntegral(Bitmap integral, Bitmap[] bitmaps,
			LayoutCursor cursor, int textSize, Rect cursorBounds,
			Rect[] bounds, Point cursorOffset) {
		Point dim = bitmapSize(integral);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int deltaY = 0;
		int bh = 0;
		int w1 = padding;
		int w2 = padding;
		int w3 = padding;
		int h1 = smallTextSize;
		int h2 = smallTextSize;
		int h;
		int wi = (int) paint.measureText("\u222B");
		paint.setTextSize(smallTextSize);
		paint.setTextSize(textSize);

		int w = 0;
		if (bitmaps[0] != null) {
			w1 = bitmaps[0].getWidth();
			h1 = bitmaps[0].getHeight();
		}
		if (bitmaps[1] != null) {
			w2 = bitmaps[1].getWidth();
			h2 = bitmaps[1].getHeight();
		}
		if (bitmaps[2] != null) {
			w3 = bitmaps[2].getWidth();
			h = bitmaps[2].getHeight();
		} else
			h = textSize;
		if (integral != null) {
			w = integral.getWidth();
			bh = integral.getHeight();
		} else
			bh = textSize;
		// The upper limit is drawn with its bottom at cursor.index + smallTextSize. If its top
		// would go above row 0, the content moves down.
		if ((cursor.index + smallTextSize) < h2) {
			deltaY = h2 - (cursor.index + smallTextSize);
			cursor.index += deltaY;
		}
		if ((cursor.index + (textSize / 2)) < h / 2) {
			deltaY = ((h / 2) - (cursor.index + (textSize / 2)));
			cursor.index += deltaY;
		}
		int deltaY2 = 0;
		// The lower limit starts at the text baseline. If its bottom passes the old height, the
		// bitmap grows downward.
		if (cursor.index - fm.ascent + h1 > bh)
			deltaY2 = (int) (cursor.index - fm.ascent + h1 - bh);
		if (bh + deltaY2 < (cursor.index + (textSize / 2)) + h / 2) {
			deltaY2 += (cursor.index + (textSize / 2)) + h / 2 - (bh + deltaY2);
		}
		// The limits share one column, as wide as the wider of the two.
		int bw = w1;
		if (w2 > bw)
			bw = w2;
		// Width is the old content plus the symbol, the limit column, the integrand, and padding
		// and a gap on each side of it.
		dim.x = w + wi + bw + w3 + (padding + gap) * 2;
		dim.y = bh + deltaY + deltaY2;
		cursorOffset.y += deltaY;
		Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (integral != null)
			canvas.drawBitmap(integral, 0, deltaY, null);
		else
			w = 0;
		if (bitmaps != null) {
			canvas.drawText("\u222B", w, cursor.index - fm.ascent, paint);
			paint.setTextSize(textSize);
			paint.setStrokeWidth(getLineThickness());
			paint.setColor(getAltColor());
			drawBracket(canvas,
					padding + (w + wi + bw),
					cursor.index + (textSize / 2) - (h / 2), h, paint);
			canvas.drawBitmap(bitmaps[0], w + wi, cursor.index - fm.ascent,
					null);
			canvas.drawBitmap(bitmaps[1], w + wi, cursor.index - h2 + smallTextSize,
					null);
			canvas.drawBitmap(bitmaps[2], w + wi + bw + padding + gap,
					cursor.index + (textSize / 2) - (h / 2), null);
			bounds[0].set((wi + bw - w1) / 2 + w, (int) (cursor.index - fm.ascent), (wi + bw - w1)
					/ 2 + w + w1, (int) (cursor.index - fm.ascent + h1));

			bounds[1].set((wi + bw - w2) / 2 + w, cursor.index - h2 + smallTextSize,
					(wi + bw - w2) / 2 + w + w2, cursor.index + smallTextSize);

			bounds[2].set(w + wi + bw + padding + gap, cursor.index + (textSize / 2) - (h / 2), w
					+ wi + bw + padding + gap + w3,
					cursor.index + (textSize / 2) + (h / 2));
			drawRightBracket(canvas, w + wi + bw + padding + gap + w3, cursor.index + (textSize / 2)
							- (h / 2), h, paint);
		}
		return bitmap;
	}


Bitmap renderPrime(Bitmap integral, Bitmap[] bitmaps,
        LayoutCursor cursor, int textSize,
        Rect cursorBounds, Rect[] bounds, Point cursorOffset)
{
Point dim = bitmapSize(integral);
Paint paint = createPaint(textSize);
Paint.FontMetrics fm = paint.getFontMetrics();
int deltaY = 0;
int bh= 0;
int w1=padding;
int w2=0;
int h1=padding;
int h2=padding;
int wi=(int)paint.measureText("f\'");

int w=0;
if (bitmaps[0]!=null)
{
w1 =bitmaps[0].getWidth();
h1=bitmaps[0].getHeight();
}
else
  h1 = textSize;
if (bitmaps[1]!=null)
{
w2 =bitmaps[1].getWidth();
h2=bitmaps[1].getHeight();
}
else
  h2 = textSize;
if (integral!=null)
{
w=integral.getWidth();
bh=integral.getHeight();
}
// The taller of the two bracketed arguments decides how far the content shifts and grows.
int bw=h1;
if (h2>bw)
	bw = h2;
if (cursor.index+(textSize/2) <bw/2)
{
 deltaY = (bw/2)-(cursor.index+(textSize/2));
 cursor.index +=(bw/2)-(cursor.index+(textSize/2));
}
// extend node by adding next lines:
int deltaY2 = 0;
if (bh+deltaY <cursor.index+(textSize/2)+bw/2)
{
	deltaY2 =(cursor.index+(textSize/2)+bw/2)-(bh+deltaY);
}
// Each bracket group adds padding, the argument width and two gaps. The f' label goes before the
// first group.
dim.x+= wi + padding+w1+padding+(gap*2);
dim.x+=padding+w2+(gap*2);
dim.y += deltaY + deltaY2;
cursorOffset.y+=deltaY;
Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y, Bitmap.Config.RGB_565);
Canvas canvas = new Canvas(bitmap);
if (integral!=null)canvas.drawBitmap(integral,0,deltaY,null);
else w=0;
canvas.drawText("f\'",w,cursor.index-fm.ascent,paint);
paint.setStrokeWidth(getLineThickness());
paint.setColor(getAltColor());
drawBracket(canvas,w+ wi+ padding,cursor.index+ (textSize/2)-h1/2,h1,paint);
if (bitmaps!=null)
{
canvas.drawBitmap(bitmaps[0],w+wi+ padding+gap,cursor.index+ (textSize/2)-h1/2,null);
bounds[0].set(w+wi+padding+gap, cursor.index+(textSize/2)-h1/2,w+wi+padding+gap+w1,cursor.index+(textSize/2)+h1/2);
}
drawRightBracket(canvas,w+wi+ padding+gap+w1,cursor.index+ (textSize/2)-h1/2,h1,paint);
int x=w+wi+ padding+gap+w1+gap;
drawBracket(canvas,x+ padding,cursor.index+ (textSize/2)-h2/2,h2,paint);
if (bitmaps!=null)
{
canvas.drawBitmap(bitmaps[1],x+ padding+gap,cursor.index+ (textSize/2)-h2/2,null);
bounds[1].set(x+padding+gap, cursor.index+(textSize/2)-h2/2,x+padding+gap+w2,cursor.index+(textSize/2)+h2/2);
}
drawRightBracket(canvas,x+ padding+gap+w2,cursor.index+ (textSize/2)-h2/2,h2,paint);
return bitmap;
}

	Bitmap renderSummation(Bitmap summation, Bitmap[] bitmaps,
			LayoutCursor cursor, int textSize, Rect cursorBounds,
			Rect[] bounds, Point cursorOffset) {
		Point dim = bitmapSize(summation);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int deltaY = 0;
		int bh = 0;
		int w1 = padding;
		int w2 = padding;
		int w3 = padding;
		int h2 = smallTextSize;
		int h4 = smallTextSize;
		int h;
		int wi = (int) paint.measureText("\u03a3");
		paint.setTextSize(smallTextSize);
		// small width of N=
		int wsml = (int) paint.measureText("\u039D=");
		paint.setTextSize(textSize);
		int w = 0;
		if (bitmaps[0] != null) {
			w1 = bitmaps[0].getWidth() + wsml;
			h2 = bitmaps[0].getHeight();
		}
		if (bitmaps[1] != null) {
			w2 = bitmaps[1].getWidth();
			h4 = bitmaps[1].getHeight();
		}
		if (bitmaps[2] != null) {
			w3 = bitmaps[2].getWidth();
			h = bitmaps[2].getHeight();
		} else
			h = textSize;
		if (summation != null) {
			w = summation.getWidth();
			bh = summation.getHeight();
		} else
			bh = textSize;
		// Vertical extent is the lower bound, the upper bound and one text line for the sigma,
		// stacked. It is never less than the summand height. For example, 12 + 12 + 20 = 44.
		int bw = h2 + h4 + textSize;
		if (bw <= h)
			bw = h;
		if (cursor.index + (textSize / 2) < bw / 2) {
			deltaY = (bw / 2) - (cursor.index + (textSize / 2));
			cursor.index += (bw / 2) - (cursor.index + (textSize / 2));
		}
		// extend by adding nextlines:
		int deltaY2 = 0;
		if (bh + deltaY < (cursor.index + (textSize / 2)) + bw / 2) {
			deltaY2 = (cursor.index + (textSize / 2)) + bw / 2 - (bh + deltaY);
		}
		// The sigma and both bounds are centred in a column as wide as the widest of them.
		int bw2 = 0;
		if (w1 > wi)
			bw2 = w1;
		else
			bw2 = wi;
		if (w2 > bw2)
			bw2 = w2;
		dim.x = w + bw2 + w3 + (padding + gap) * 2;
		dim.y = bh + deltaY + deltaY2;
		cursorOffset.y += deltaY;
		Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (summation != null)
			canvas.drawBitmap(summation, 0, deltaY, null);
		else
			w = 0;
		if (bitmaps != null) {
			canvas.drawText("\u03a3", w + (bw2 - wi) / 2, cursor.index - fm.ascent,
					paint);
			paint.setColor(getAltColor());
			paint.setTextSize(smallTextSize);
			canvas.drawText("\u039D=", w + (bw2 - w1) / 2, cursor.index - fm.ascent + smallTextSize,
					paint);
			paint.setTextSize(textSize);
			paint.setStrokeWidth(getLineThickness());
			drawBracket(canvas,
					padding + (w + bw2),
					cursor.index + (textSize / 2) - (h / 2), h, paint);
			canvas.drawBitmap(bitmaps[0],
					w + (bw2 - w1) / 2 + wsml,
					cursor.index - fm.ascent, null);
			canvas.drawBitmap(bitmaps[1],
					w + (bw2 - w2) / 2,
					cursor.index - h4 + fm.descent / 2, null);
			canvas.drawBitmap(bitmaps[2], w + bw2 + padding + gap,
					cursor.index + (textSize / 2) - (h / 2), null);
			bounds[0].set(w+ (bw2 - w1) / 2+wsml, (int)(cursor.index - fm.ascent),
                    w+(bw2 - w1) / 2 + w1+wsml,
                    (int)(cursor.index - fm.ascent + h2));

			bounds[1].set(w+(bw2 - w2) / 2, (int)(cursor.index - h4 + fm.descent/2),
                    w+(bw2 - w2) / 2 + w2,
                    cursor.index + h4);

			bounds[2].set(w + bw2 + padding + gap,
					cursor.index + (textSize / 2) - (h / 2), w + bw2 + padding
							+ gap + w3, cursor.index + (textSize / 2) + (h / 2));
			drawRightBracket(canvas,
					w + bw2 + padding + gap + w3,
					cursor.index + (textSize / 2) - (h / 2), h, paint);
		}
		return bitmap;
	}

/**
 * Creates the first child on first use and puts the cursor at its start. If the child already
 * exists, current is left unchanged.
 */
public void ensureFirstChild()
{
if (children[0]==null)
{
children[0] = new ExprNode(this);
current = children[0];
current.moveCursorToStart();
}

}
EquationRenderer getParent()
{
return parent;
}
	/**
	 * advanceNode uses this node as the point to resume from in the parent.
	 */
	ExprNode getNext()
	{
	return activeNode2;
	}
}
