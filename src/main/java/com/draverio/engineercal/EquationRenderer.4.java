package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Lays out equation pieces into bitmaps. Each render method stacks one construct to the right of
 * the bitmap built so far and writes child hit boxes into the given Rects.
 */
public class EquationRenderer {

    public final int kind;
    public ExprNode current;
    public ExprNode activeNode2;
    public ExprNode[] children;
    public static boolean flagA = false;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public Rect[] bounds;
    Bitmap[] bitmaps;
    DensityPixels[] boxes;
    public static boolean equalsPressed = false;
    static ExprNode activeNode = null;
    public static boolean cursorMoved = false;
    public static DensityPixels defaultMetrics = new DensityPixels();
    static boolean collapsed = false;
    public static int fontScale = 1;
    public static int bigTextSize = 24;
    public static int smallTextSize = 12;
    /**
     * An empty slot's bitmap is padding * fontScale wide. drawEmptyBoxes and renderFraction
     * recognise empty slots by that exact width, so changing how empty slots are sized breaks
     * both.
     */
    public static int padding = 3;
    public static int gap = 3;

    // outline empty slots so they still show up
    boolean drawEmptyBoxes(Bitmap[] slots, EquationRenderer node)
    {
        Paint paint = new Paint();
        paint.setColor(-16776961); // blue
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getLineThickness());
        Paint.FontMetrics m = paint.getFontMetrics();
        boolean drawn = false;
        for (int i = 0; i < 3; i++)
        {
            if (slots[i] != null && node.children[i].getCursor() < 0 && node.children[i].getLevel() == 0
                    && node.children[i].getText().length() == 0)
            {
                Canvas canvas = new Canvas(slots[i]);
                if (slots[i].getWidth() == padding * fontScale)
                {
                    int w = slots[i].getWidth();
                    int h = slots[i].getHeight();
                    // The box is inset by the font descent at top and bottom so it sits inside the
                    // slot's height.
                    canvas.drawLine(0, m.descent, w, m.descent, paint);
                    canvas.drawLine(w, m.descent, w, h - m.descent, paint);
                    canvas.drawLine(w, h - m.descent, 0, h - m.descent, paint);
                    canvas.drawLine(0, h - m.descent, 0, m.descent, paint);
                    drawn = true;
                }
            }
        }
        return drawn;
    }

    /**
     * Draws b1 between two vertical bars, centred on lc.top + fontSize/2. With no b1, a
     * padding-wide, fontSize-tall space is reserved. lc.top and ptm.y are shifted in place.
     */
    Bitmap renderVerticalBars(Bitmap b, Bitmap b1, LayoutCursor lc, int fontSize, Rect boundsm0, Rect[] boundsm, Point ptm)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        Point combined = bitmapSize(b);
        Paint paint = createPaint(fontSize);
        paint.getFontMetrics();

        if (b1 != null)
        {
            w1 = b1.getWidth();
            h1 = b1.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (b != null)
        {
            w0 = (int) (b.getWidth());
            h0 = (int) (b.getHeight());
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;
        // If the child's upper half sticks out above the row, everything moves down by offh. For
        // example, fontSize 24, lc.top 0 and h1 40 give centre 12 and half-height 20, so offh is 8
        // and lc.top becomes 8.
        if ((lc.top + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.top + (fontSize/2)));
            lc.top += ((h1/2) - (lc.top + (fontSize/2)));
        }
        // lc.top has already been shifted, so this checks whether the lower half of the child
        // still fits below the existing bitmap. Any shortfall goes into offv.
        if ((h0 + offh) < (lc.top + (fontSize/2) + (h1/2)))
            offv = ((lc.top + (fontSize/2)) + (h1/2) - (h0 + offh));

        // Width added is two paddings before the child, the child, then two paddings after it.
        combined.x += (padding + padding) + w1 + padding + padding;
        combined.y += offh + offv;
        ptm.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (b != null)
            canvas.drawBitmap(b, 0, offh, null);

        // add a left line
        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());
        canvas.drawLine(w0+padding, lc.top+(fontSize/2)-(h1/2),
                w0+padding, lc.top+(fontSize/2)+(h1/2), paint);

        if (b1 != null)
        {
            canvas.drawBitmap(b1, w0+padding+padding, lc.top+(fontSize/2)-(h1/2), null);
            boundsm[0].left = w0 + padding + padding;
            boundsm[0].right = w0 + padding + padding + w1;
            boundsm[0].top = lc.top+(fontSize/2)-(h1/2);
            boundsm[0].bottom = lc.top + (fontSize/2) + (h1/2);
        }

        // add a right line
        canvas.drawLine(w0+padding+padding+w1+padding, lc.top + (fontSize/2) - (h1/2),
                w0+padding+padding+w1+padding, lc.top+(fontSize/2)+(h1/2), paint);

        return rendered;
    }

    /**
     * Numerator b1[0] sits above the centre line, the bar is 2 px below it, and the denominator
     * b1[1] starts 4 px below it. An empty side reserves zero width and fontSize height.
     */
    Bitmap renderFraction(Bitmap b, Bitmap[] b1, LayoutCursor lc, int fontSize, Rect boundsm0, Rect[] boundsm, Point ptm)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        int w2, h2;
        Point combined = bitmapSize(b);
        Paint paint = createPaint2(fontSize);

        if (b1[0] != null)
        {
            w1 = b1[0].getWidth();
            h1 = b1[0].getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = 0;
            h1 = fontSize;
        }

        if (b1[1] != null)
        {
            w2 = b1[1].getWidth();
            h2 = b1[1].getHeight();
        }
        else
        {
            w2 = 0;
            h2 = fontSize;
        }

        if (b != null)
        {
            w0 = (int) (b.getWidth());
            h0 = (int) (b.getHeight());
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offfv = 0;
        // Extra room below the centre for the denominator plus the 2 px bar offset.
        if (h0 - (lc.top + (fontSize/2)) < (h2+2))
        {
            offv = (h2 + 2 - ((h0 - (lc.top + (fontSize/2)))));
        }

        // Shifts everything down so the numerator's full height fits above the centre. For
        // example, fontSize 24, lc.top 0 and h1 30 give offfv 18.
        if ((lc.top + (fontSize/2)) < h1)
        {
            offfv = (h1 - (lc.top + (fontSize/2)));
            lc.top += offfv;
        }

        int widest = w1 > w2 ? w1 : w2;

        combined.x = widest + (padding + padding) + (combined.x);

        // both slots empty: leave a little extra room
        if (w1 == padding*fontScale && w2 == padding*fontScale)
            combined.x += padding;
        // The extra 4 covers the bar and the gap above the denominator.
        combined.y = offv + offfv + combined.y + 4;
        ptm.y += offfv;

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (b != null)
            canvas.drawBitmap(b, 0, offfv, null);

        // Both parts are centred horizontally in a slot two paddings wider than the wider part.
        // For example, widths 20 and 10 give slot 26, so the narrower part starts 8 px right of
        // w0.
        int slot = widest + padding + padding;
        // draw the first bitmap
        if (b1[0] != null)
        {
            canvas.drawBitmap(b1[0], (slot-w1)/2 + w0, lc.top+(fontSize/2)-h1, null);
            boundsm[0].left = (slot-w1)/2 + w0;
            boundsm[0].top = lc.top+(fontSize/2)-h1;
            boundsm[0].right = boundsm[0].left + w1;
            boundsm[0].bottom = lc.top+(fontSize/2);
        }

        // now draw the bar
        if (w1 > w2)
            canvas.drawLine(w0, lc.top + (fontSize/2)+2, w0+w1+padding, lc.top + (fontSize/2)+2, paint);
        else if (w1 == w2)
            canvas.drawLine(w0, lc.top + (fontSize/2)+2, w0+w2+padding+padding, lc.top + (fontSize/2)+2, paint);
        else
            canvas.drawLine(w0, lc.top + (fontSize/2)+2, w0+w2+padding, lc.top + (fontSize/2)+2, paint);

        if (b1[1] != null)
        {
            canvas.drawBitmap(b1[1], (slot-w2)/2 + w0, lc.top+(fontSize/2)+2+2, null);
            boundsm[1].left = (slot-w2)/2 + w0;
            boundsm[1].top = lc.top+(fontSize/2)+2+2;
            boundsm[1].right = boundsm[1].left + w2;
            boundsm[1].bottom = lc.top + (fontSize/2)+2+2 + h2;
        }

        // The whole fraction's box spans from the top of the numerator to the bottom of the
        // denominator.
        boundsm0.left = w0;
        boundsm0.top = lc.top + (fontSize/2) - h1;
        boundsm0.right = padding+padding + (w1 > w2 ? w1 : w2) + w0;
        boundsm0.bottom = lc.top + (fontSize/2) + 2 + 2 + h2;

        return rendered;
    }

    Bitmap renderBracketed(Bitmap b, Bitmap b1, LayoutCursor lc, int fontSize, Rect boundsm0, Rect[] boundsm, Point ptm)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        Point combined = bitmapSize(b);
        Paint paint = createPaint(fontSize);
        paint.getFontMetrics();

        if (b1 != null)
        {
            w1 = b1.getWidth();
            h1 = b1.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (b != null)
        {
            w0 = (int) (b.getWidth());
            h0 = (int) (b.getHeight());
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;

        if ((lc.top + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.top + (fontSize/2)));
            lc.top += ((h1/2) - (lc.top + (fontSize/2)));
        }
        if ((h0 + offh) < (lc.top + (fontSize/2) + (h1/2)))
            offv = ((lc.top + (fontSize/2)) + (h1/2) - (h0 + offh));

        // The brackets take a gap each, and a padding sits on each side of the child.
        combined.x += padding + w1 + padding + gap + gap;
        combined.y += offh + offv;
        ptm.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (b != null)
            canvas.drawBitmap(b, 0, offh, null);

        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());

        drawBracket(canvas, w0+padding, lc.top + (fontSize/2)-(h1/2), h1, paint);

        if (b1 != null)
        {
            canvas.drawBitmap(b1, w0+padding+gap, lc.top+(fontSize/2)-(h1/2), null);
            boundsm[0].left = w0 + padding + gap;
            boundsm[0].top = lc.top+(fontSize/2)-(h1/2);
            boundsm[0].right = boundsm[0].left + 2 + w1;
            boundsm[0].bottom = lc.top + (fontSize/2);
        }

        // add a right bracket
        drawRightBracket(canvas, (w0+padding+gap)+w1, lc.top + (fontSize/2) - (h1/2), h1, paint);

        return rendered;
    }

    Bitmap renderLabeledBracket(Bitmap b, Bitmap b1, LayoutCursor lc, boolean OK, int fontSize,
            String label, Rect boundsm0, Rect[] boundsm, Point ptm)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        int w2, w3;
        Point combined = bitmapSize(b);
        Paint paint = createPaint(fontSize);
        Paint.FontMetrics m = paint.getFontMetrics();

        // The label is measured at fontSize and the "-1" at smallTextSize. The size must be
        // restored before drawing, because both measurements come from the same Paint.
        w2 = (int) paint.measureText(label);
        paint.setTextSize(smallTextSize);
        Paint.FontMetrics m1 = paint.getFontMetrics();
        w3 = (int) paint.measureText("-1");
        paint.setTextSize(fontSize);

        if (b1 != null)
        {
            w1 = b1.getWidth();
            h1 = b1.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (b != null)
        {
            w0 = (int) (b.getWidth());
            h0 = (int) (b.getHeight());
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;

        if ((lc.top + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.top + (fontSize/2)));
            lc.top += ((h1/2) - (lc.top + (fontSize/2)));
        }
        if ((h0 + offh) < (lc.top + (fontSize/2) + (h1/2)))
            offv = ((lc.top + (fontSize/2)) + (h1/2) - (h0 + offh));

        combined.x += w2 + w3 + padding + w1 + padding + gap + gap;
        combined.y += offh + offv;
        ptm.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (b != null)
            canvas.drawBitmap(b, 0, offh, null);

        // add a label with a small "-1" after it
        canvas.drawText(label, w0, lc.top - m.ascent, paint);
        paint.setTextSize(smallTextSize);
        canvas.drawText("-1", w0+w2, lc.top - m1.ascent, paint);

        paint.setTextSize(fontSize);

        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());

        // The bracket starts after the label and its "-1", so w2 + w3 is added to every x position
        // that follows.
        drawBracket(canvas, w0+(w2+w3)+padding, lc.top + (fontSize/2)-(h1/2), h1, paint);

        if (b1 != null)
        {
            canvas.drawBitmap(b1, w0+(w2+w3)+padding+gap, lc.top+(fontSize/2)-(h1/2), null);
            boundsm[0].left = w0 + (w2+w3) + (padding) + gap;
            boundsm[0].top = lc.top+(fontSize/2)-(h1/2);
            boundsm[0].right = boundsm[0].left + w1;
            boundsm[0].bottom = lc.top + (fontSize/2) + (h1/2);
        }

        // add a right bracket
        drawRightBracket(canvas, (w0+(w2+w3)+padding + gap + w1), lc.top + (fontSize/2) - (h1/2), h1, paint);

        return rendered;
    }

    /**
     * Descends into the first usable child until it reaches a node without a primary. A leading
     * function key is skipped by taking children[1] instead. children[0] must be non-null.
     */
    EquationRenderer enterFirstChild(EquationRenderer primary)
    {
        if (!isFunctionKey(primary.children[0].getLevel()))  // skip a leading function key
            primary.current = primary.children[0];
        else
            primary.current = primary.children[1];
        if (primary.current.getPrimary() != null)
            return enterFirstChild(primary.current.getPrimary());
        else
            return primary;
    }

    /**
     * Walks from children[0] back along getPrev and hit-tests on x only. A text node gets the
     * cursor, an operator sends the cursor to the end of the following node, and a node with a
     * primary is searched recursively. If that search returns null, the walk continues.
     */
    public EquationRenderer findNodeAt2(Point pt)
    {
        ExprNode thisOne = children[0];
        ExprNode lastOne = null;
        boolean done = false;
        ExprNode e;
        EquationRenderer foundNode = this;
        while (!done)
        {
            if (thisOne != null)
            {
                if ((thisOne.bounds.left <= pt.x) && (pt.x <= thisOne.bounds.right))
                {
                    if (thisOne.getPrimary() == null)
                    {
                        if (!this.isOperator(thisOne.getLevel()) &&
                            !this.isOperatorKey(thisOne.getLevel()) && !this.isFunctionKey(thisOne.getLevel()))
                        {
                            current.clearCursor();
                            activeNode = thisOne;
                            current = thisOne;

                            // scan through the text to find the cursor position
                            Paint paint = new Paint();
                            paint.setColor(getOddColor());
                            paint.setAntiAlias(true);
                            paint.setTextSize(bigTextSize);
                            paint.setStyle(Paint.Style.STROKE);

                            String text = current.getText();
                            int width = 0;
                            Point relPt;

                            relPt = new Point(pt.x - thisOne.bounds.left, pt.y - thisOne.bounds.top);
                            current.moveCursorToStart();
                            int i;
                            // Moves the cursor right once per prefix that still ends at or left of
                            // the tap. For example, with text "123" and a tap between the widths
                            // of "1" and "12", the cursor lands after one character.
                            for (i = 1; i < text.length()+1; i++)
                            {
                                width = (int) (paint.measureText(text.substring(0, i)));

                                if (relPt.x < (width)) // got it!
                                    {break;}
                                else
                                    current.moveCursorRight();
                            }
                            // The tap was beyond the whole text.
                            if (i == text.length()+1)
                                current.moveCursorToEnd();

                            return foundNode;
                        }
                        else // its an operator
                        {
                            current.clearCursor();
                            current = thisOne.getNext(); current.moveCursorToEnd();

                            return foundNode;
                        }
                    }
                    else // enter the thing - its a Split
                    {
                        current.clearCursor();
                        // y is made relative to the child box, but x stays unchanged because child
                        // bounds share this x origin.
                        Point innerPt = new Point(pt.x, pt.y - thisOne.bounds.top);
                        EquationRenderer innerNode = thisOne.getPrimary().findNodeAt(innerPt);
                        if (innerNode != null)
                            return innerNode;
                    }
                }

                e = thisOne;
                thisOne = thisOne.getPrev();
                lastOne = e;
            }
            else
                done = true;
        }

        // it ran out of stuff
        if (lastOne != null && (pt.x > lastOne.bounds.right))
        {
            if (lastOne.getPrimary() != null)
            {
                foundNode = enterFirstChild(lastOne.getPrimary());
                foundNode.current.moveCursorToStart();
                return foundNode;
            }
            else
            {
                current = lastOne;
                current.moveCursorToEnd();
                return foundNode;
            }
        }
        return foundNode;
    }

    /**
     * Inserts text as a level-2 node at the cursor. Nothing happens unless an ancestor's next node
     * is level 150 before one that is null, 151 or 152 is met.
     */
    public EquationRenderer insertText(String text)
    {
        cursorMoved = false;

        EquationRenderer foundNode;

        foundNode = this;
        while (foundNode != null)
        {
            if (foundNode.getNext() == null
                    || (foundNode.getNext().getLevel() == 152) || foundNode.getNext().getLevel() == 151)
                return this;  // ignore it
            if (foundNode.getNext().getLevel() == 150)
            {
                break;
            }
            foundNode = foundNode.getParent();
        }

        if (foundNode != null)
        {
            // Under a level-150 node, insertion is refused while the cursor is in the first or
            // second child.
            if (activeNode2.getLevel() == 150)
            {
                int i;
                ExprNode p = current.findFirst(current);
                for (i = 0; i < 3; i++)
                {
                    if (children[i] == p)
                        break;
                }
                if (i == 0 || i == 1)
                {
                    // ignore it
                    return this;
                }
            }
            ExprNode newSign = new ExprNode(this);
            newSign.insertText("" + text);
            newSign.setLevel(2);
            newSign.clearCursor();
            current.insertBefore(newSign);

            // Splits current at the cursor. Current keeps the text before it, and a new node holds
            // the text after it, or nothing if the cursor was at the end. That leaves an editable
            // node with the cursor at its start after the new sign.
            String t = current.getTextBeforeCursor();
            String ns = current.getTextAfterCursor();
            current.setText(t);
            current.clearCursor();
            if (ns.length() > 0) // i'm in the middle
            {
                ExprNode newGuy = new ExprNode(this);
                newSign.insertBefore(newGuy);
                newGuy.setText(ns);
                newGuy.moveCursorToStart();
                current = newGuy;
            }
            else
            {
                ExprNode newGuy = new ExprNode(this);
                newSign.insertBefore(newGuy);
                newGuy.moveCursorToStart();
                current = newGuy;
            }
        }

        return this;
    }

    public void clearPoints()
    {
        // Only the first box is reset.
        boxes[0].setZero();
    }

    /**
     * Draws ")" as three strokes: in by gap, down, and back. It extends gap pixels right of i and
     * spans height.
     */
    void drawRightBracket(Canvas canvas, int i, int j, int height, Paint p)
    {
        canvas.drawLine(i, j, i+gap, j+gap, p);
        canvas.drawLine(i+gap, j+gap, i+gap, j + height-gap, p);
        canvas.drawLine(i+gap, j + height-gap, i, j + height, p);
    }

    public boolean isOperator(int level)
    {
        // Level 37 is not included.
        if (level == 32 || level == 33 || level == 34 || level == 35 || level == 36 || level == 38)
            return true;
        return false;
    }

    /**
     * n! / (k! (n-k)!). For example, n 5 and k 2 give 120 / (2 * 6) = 10.
     */
    double computeCombination(int n, int k)
    {
        double combination;
        return combination = (factorial(n) / (factorial(k) * factorial(n-k)));
    }

    double computeRatio(int n, int k)
    {
        // n! / (n-k)!. For example, n 5 and k 2 give 120 / 6 = 20.
        return (factorial(n) / factorial(n-k));
    }
}
