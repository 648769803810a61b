package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class EquationNode {

    public static boolean flagA    = false;
    public static boolean flagB    = false;
    public static boolean flagC    = false;
    public static boolean flagD    = false;
    public static boolean equalsPressed = false;

    public static boolean cursorMoved = false;

    public static DensityPixels defaultMetrics = new DensityPixels();

    static ExprNode activeNode;
    static boolean collapsed;

    /**
     * These layout sizes are static and shared by every node, so changing one affects all
     * rendering.
     */
    public static int fontScale = 1;
    public static int smallTextSize = 12;
    public static int padding = 3;
    public static int gap = 3;
    public ExprNode activeNode2;

    public final int          kind;
    public Rect[]               bounds;
    public ExprNode[]           children;
    public EquationNode         parent;
    public ExprNode current;
    Bitmap[] bitmaps;

    Bitmap renderFraction2(Bitmap num, Bitmap[] den, LayoutCursor parentCursor,
                           int dpi, Rect r, Rect[] bounds, Point c) {
        Point cursor = bitmapSize(num);
        Paint p = createPaint2(dpi);

        // When den[0] is missing it takes no width and is sized as smallTextSize. Missing stacked
        // parts take no width and have dpi height.
        int denW0 = 0, denH0 = smallTextSize;
        if (den[0] != null) { denW0 = den[0].getWidth(); denH0 = den[0].getHeight(); }

        int denW1 = 0, denH1 = dpi;
        if (den[1] != null) { denW1 = den[1].getWidth(); denH1 = den[1].getHeight(); }

        int denW2 = 0, denH2 = dpi;
        if (den[2] != null) { denW2 = den[2].getWidth(); denH2 = den[2].getHeight(); }

        int stackW = denW1 > denW2 ? denW1 : denW2;
        int numW = 0, numH = 0;
        if (num != null) { numW = num.getWidth(); numH = num.getHeight(); }
        int offY = 0;
        // Grow the bitmap downward when the part of num below the bar is shorter than den[2] plus
        // its 2px gap. For example, numH 20, baseline 5 and dpi 10 leave 10; with denH2 14 the
        // need is 16, so offY is 6.
        if (numH - (parentCursor.baseline + dpi / 2) < denH2 + 2)
            offY = denH2 + 2 - (numH - (parentCursor.baseline + dpi / 2));
        int barOffY = 0;
        if (parentCursor.baseline + dpi / 2 < denH1) {
            barOffY = denH1 - parentCursor.baseline - dpi / 2;
            // This writes back into the caller's cursor, so the caller's baseline moves down by
            // the same amount as the drawing. For example, baseline 4 and dpi 10 give a bar at 9;
            // with denH1 15, barOffY is 6 and the baseline becomes 10.
            parentCursor.baseline += denH1 - parentCursor.baseline - dpi / 2;
        }
        cursor.x += denW0 + padding * 2 + stackW;
        if (denW1 == padding * fontScale && denW2 == padding * fontScale)
            cursor.x += padding;
        cursor.y += barOffY + offY + 2 + 2;
        // Shift the caller's point down by the same top offset so it stays aligned with the moved
        // content.
        c.y += barOffY;

        // RGB_565 has no alpha channel, so the composite is opaque, and the sub-bitmaps drawn onto
        // it overwrite the background.
        Bitmap result = Bitmap.createBitmap(cursor.x, cursor.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);

        if (num != null)
            ctx.drawBitmap(num, 0, barOffY, null);

        if (den[0] != null) {
            ctx.drawBitmap(den[0], numW, parentCursor.baseline + dpi / 2 + 2 - denH0 / 2, null);
            bounds[0].set(numW, parentCursor.baseline + dpi / 2 + 2 - denH0 / 2,
                    numW + denW0, parentCursor.baseline + dpi / 2 + 2 + 2 + denH0 / 2);
        }

        int stackX = numW + denW0;
        int stackBoxW = padding * 2 + stackW;

        if (den[1] != null) {
            // Centre den[1] in the stack box. For example, stackX 40, stackBoxW 30 and denW1 10
            // place it at x 50.
            ctx.drawBitmap(den[1], stackX + (stackBoxW - denW1) / 2,
                    parentCursor.baseline + dpi / 2 - denH1, null);
            bounds[1].set(stackX + (stackBoxW - denW1) / 2, parentCursor.baseline + dpi / 2 - denH1,
                    stackX + (stackBoxW - denW1) / 2 + denW1, parentCursor.baseline + dpi / 2);
        }

        // The bar extends past the wider of the two stacked parts. It gets a full 2*padding only
        // when both are equally wide.
        if (denW1 > denW2)
            ctx.drawLine(stackX, parentCursor.baseline + dpi / 2 + 2,
                    stackX + denW1 + padding, parentCursor.baseline + dpi / 2 + 2, p);
        else if (denW1 == denW2)
            ctx.drawLine(stackX, parentCursor.baseline + dpi / 2 + 2,
                    stackX + denW2 + padding * 2, parentCursor.baseline + dpi / 2 + 2, p);
        else
            ctx.drawLine(stackX, parentCursor.baseline + dpi / 2 + 2,
                    stackX + denW2 + padding, parentCursor.baseline + dpi / 2 + 2, p);

        if (den[2] != null) {
            ctx.drawBitmap(den[2], stackX + (stackBoxW - denW2) / 2,
                    parentCursor.baseline + dpi / 2 + 2 + 2, null);
            bounds[2].set(stackX + (stackBoxW - denW2) / 2, parentCursor.baseline + dpi / 2 + 2 + 2,
                    stackX + (stackBoxW - denW2) / 2 + denW2,
                    parentCursor.baseline + dpi / 2 + 2 + 2 + denH2);
        }

        // r covers den[0] and the stack, not num, from the top of den[1] to the bottom of den[2].
        r.set(numW, parentCursor.baseline + dpi / 2 - denH1,
                numW + denW0 + padding * 2 + (denW1 > denW2 ? denW1 : denW2),
                parentCursor.baseline + dpi / 2 + 2 + 2 + denH2);
        return result;
    }

    EquationNode normalizeCursor(EquationNode currentSubNode) {
        ExprNode cn = currentSubNode.current;
        if (cn.getPrev() != null) {
            if (cn.getPrev().getPrimary() != null)
                currentSubNode = enterFirstChild(cn.getPrev().getPrimary());
            else
                currentSubNode.current = cn.getPrev();
            return currentSubNode;
        }
        // This is an identity test against the head of each slot. Only a cursor in slot 0 or slot
        // 1 can advance to the next slot. Anything else, or an empty next slot, climbs to the
        // parent.
        if (currentSubNode.children[0] == cn.findFirst(cn)) {
            if (currentSubNode.children[1] != null) {
                currentSubNode.current = currentSubNode.children[1];
                if (currentSubNode.current.getPrimary() != null)
                    currentSubNode = enterFirstChild(currentSubNode.current.getPrimary());
                return currentSubNode;
            }
        } else if (currentSubNode.children[1] == cn.findFirst(cn)) {
            if (currentSubNode.children[2] != null) {
                currentSubNode.current = currentSubNode.children[2];
                if (currentSubNode.current.getPrimary() != null)
                    currentSubNode = enterFirstChild(currentSubNode.current.getPrimary());
                return currentSubNode;
            }
        }
        if (currentSubNode.parent != null) {
            // Before climbing, restore the parent's current to this node's activeNode2 so that
            // navigation resumes in the parent at the right spot. The recursion stops at a node
            // with no parent, which is returned unchanged.
            currentSubNode.parent.current = currentSubNode.activeNode2;
            currentSubNode = normalizeCursor(currentSubNode.parent);
        }
        return currentSubNode;
    }

    public EquationNode insertLiteral(String text) {
        cursorMoved = false;
        EquationNode curSubNode = this;
        // Walk up the parents until one whose next node has level 151. The insert is refused,
        // returning this unchanged, if the chain ends or meets level 150 or 152 first.
        while (curSubNode != null) {
            if (curSubNode.getNext() == null)
                return this;
            if (curSubNode.getNext().getLevel() == 152 || curSubNode.getNext().getLevel() == 150)
                return this;
            if (curSubNode.getNext().getLevel() == 151)
                break;
            curSubNode = curSubNode.getParent();
        }
        if (curSubNode != null) {
            // Under a level-151 holder, inserts go only into slot 2 or into a position not found
            // among the three slots. Slots 0 and 1 are refused.
            if (activeNode2.getLevel() == 151) {
                ExprNode ap = current.findFirst(current);
                int i = 0;
                while (i < 3 && children[i] != ap) i++;
                if (i == 0 || i == 1)
                    return this;
            }
            ExprNode newNode = new ExprNode(this);
            newNode.insertText("" + text);
            newNode.setLevel(3);
            newNode.clearCursor();
            current.insertBefore(newNode);
            // split the current text at the cursor around the new node
            String pre = current.getTextBeforeCursor();
            String post = current.getTextAfterCursor();
            current.setText(pre);
            current.clearCursor();
            if (post.length() > 0) {
                ExprNode postNode = new ExprNode(this);
                newNode.insertBefore(postNode);
                postNode.setText(post);
                postNode.moveCursorToStart();
                current = postNode;
            } else {
                ExprNode ep = new ExprNode(this);
                newNode.insertBefore(ep);
                ep.moveCursorToStart();
                current = ep;
            }
        }
        return this;
    }

    public boolean isOperatorKey(int kc) {
        if (kc == 39) return true;
        if (kc == 30) return true;
        if (kc == 157) return true;
        return false;
    }

    Bitmap renderLog(Bitmap num, Bitmap den, LayoutCursor cursor,
                     int dpi, Rect r, Rect[] bounds, Point c) {
        Point cursorPos = bitmapSize(num);
        Paint p = createPaint(dpi);
        Paint.FontMetrics fm = p.getFontMetrics();
        int logW = (int) p.measureText("log");
        int denW = padding, denH = dpi;
        if (den != null) { denW = den.getWidth(); denH = den.getHeight(); }
        int numW = 0, numH = 0;
        if (num != null) { numW = num.getWidth(); numH = num.getHeight(); }
        int ascOff = 0;
        // Raise the baseline so the upper half of den, centred on baseline+dpi/2, fits. For
        // example, baseline 2, dpi 10 and denH 20 give ascOff 3 and baseline 5. This also changes
        // the caller's cursor.
        if (cursor.baseline + dpi / 2 < denH / 2) {
            ascOff = denH / 2 - (cursor.baseline + dpi / 2);
            cursor.baseline += (denH / 2) - (cursor.baseline + dpi / 2);
        }
        // Extend the bottom until the lower half of den fits below the centre line.
        int offY = numH + ascOff < cursor.baseline + dpi / 2 + denH / 2
                ? (cursor.baseline + dpi / 2 + denH / 2) - (numH + ascOff) : 0;
        cursorPos.x += logW + padding + denW + padding + gap * 2;
        cursorPos.y += offY + ascOff;
        c.y += ascOff;
        Bitmap result = Bitmap.createBitmap(cursorPos.x, cursorPos.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (num != null)
            ctx.drawBitmap(num, 0, ascOff, null);
        else
            numW = 0;
        ctx.drawText("lo", numW, cursor.baseline - fm.ascent, p);
        // The "g" is drawn higher by the font descent so that its tail stays level with "lo".
        ctx.drawText("g",  (int) p.measureText("lo") + numW, cursor.baseline - fm.ascent - fm.descent, p);
        // Stroke and colour change only after the text is drawn, so the brackets use them and the
        // text keeps the original paint.
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        drawBracket(ctx,
                padding + (numW + logW), cursor.baseline + dpi / 2 - denH / 2,
                denH, p);
        if (den != null) {
            ctx.drawBitmap(den, numW + logW + padding + gap, cursor.baseline + dpi / 2 - denH / 2, null);
            bounds[0].set(numW + logW + padding + gap, cursor.baseline + dpi / 2 - denH / 2,
                    numW + logW + padding + gap + denW, cursor.baseline + dpi / 2 - denH / 2 + denH);
        }
        drawRightBracket(ctx,
                numW + logW + padding + gap + denW, cursor.baseline + dpi / 2 - denH / 2,
                denH, p);
        // The reported box starts after num and spans the text, brackets and den, centred on
        // baseline+dpi/2.
        r.set(numW, cursor.baseline + dpi / 2 - denH / 2,
                numW + logW + padding + denW + padding + gap * 2,
                cursor.baseline + dpi / 2 + denH / 2);
        return result;
    }

    Bitmap renderLogWithBase(Bitmap num, Bitmap[] den, LayoutCursor cursor,
                             int dpi, Rect r, Rect[] bounds, Point c) {
        Point cursorPos = bitmapSize(num);
        Paint p = createPaint(dpi);
        Paint.FontMetrics fm = p.getFontMetrics();
        int logW = (int) p.measureText("log");
        int denW0 = padding, denH0 = dpi;
        if (den[0] != null) { denW0 = den[0].getWidth(); denH0 = den[0].getHeight(); }
        int denW1 = padding, denH1 = dpi;
        if (den[1] != null) { denW1 = den[1].getWidth(); denH1 = den[1].getHeight(); }
        int numW = 0, numH = 0;
        if (num != null) { numW = num.getWidth(); numH = num.getHeight(); }
        int ascOff = 0;
        if (cursor.baseline + dpi / 2 < denH1 / 2) {
            ascOff = denH1 / 2 - (cursor.baseline + dpi / 2);
            cursor.baseline += (denH1 / 2) - (cursor.baseline + dpi / 2);
        }
        int offY = 0;
        if (numH + ascOff - (cursor.baseline + dpi / 2) < denH1 / 2)
            offY = denH1 / 2 - (numH + ascOff - (cursor.baseline + dpi / 2));
        // room needed below for the base, which is drawn as a subscript
        int baseOff;
        // Space needed below for the base, which is drawn with its top at the raised "g" position.
        // offY then takes the larger of the bracket need and this need.
        if (numH - (cursor.baseline - fm.ascent - fm.descent) < denH0)
            baseOff = (int) (denH0 - (numH - (cursor.baseline - fm.ascent - fm.descent)));
        else
            baseOff = 0;
        if (offY <= baseOff)
            offY = baseOff;
        cursorPos.x += logW + 1 + denW0 + 3 + denW1 + padding + gap * 2;
        // A base exactly padding*fontScale wide gets 3 extra pixels of width here and 6 extra
        // pixels of bracket offset below. These two must change together.
        if (denW0 == padding * fontScale)
            cursorPos.x += 3;
        cursorPos.y += ascOff + offY;
        // Round the height up to an even number, for example 31 to 32.
        cursorPos.y += cursorPos.y % 2;
        c.y += ascOff;
        Bitmap result = Bitmap.createBitmap(cursorPos.x, cursorPos.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (num != null)
            ctx.drawBitmap(num, 0, ascOff, null);
        else
            numW = 0;
        ctx.drawText("lo", numW, cursor.baseline - fm.ascent, p);
        ctx.drawText("g",  (int) p.measureText("lo") + numW, cursor.baseline - fm.ascent - fm.descent, p);
        if (den[0] != null) {
            ctx.drawBitmap(den[0], numW + logW + 1, cursor.baseline - fm.ascent - fm.descent, null);
            bounds[0].set(numW + logW + 1, (int) (cursor.baseline - fm.ascent - fm.descent),
                    numW + logW + 1 + denW0, (int) (denH0 + (cursor.baseline - fm.ascent - fm.descent)));
        }
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        int bracketX = numW + logW + denW0;
        if (denW0 == padding * fontScale)
            bracketX += 6;
        drawBracket(ctx,
                bracketX, cursor.baseline + dpi / 2 - denH1 / 2,
                denH1, p);
        if (den[1] != null) {
            ctx.drawBitmap(den[1], gap + bracketX, cursor.baseline + dpi / 2 - denH1 / 2, null);
            bounds[1].set(gap + bracketX, cursor.baseline + dpi / 2 - denH1 / 2,
                    gap + bracketX + denW1, cursor.baseline + dpi / 2 + denH1 / 2);
        }
        drawRightBracket(ctx,
                gap + bracketX + denW1, cursor.baseline + dpi / 2 - denH1 / 2,
                denH1, p);
        return result;
    }

    /**
     * Place the cursor at the end of the deepest last item, trying slots 2, 1 and 0 in that order.
     * Slot 0 is used without a null check. The returned node is the innermost one reached.
     */
    EquationNode descendToChild(EquationNode currentSubNode) {
        ExprNode n;
        if      (currentSubNode.children[2] != null) n = currentSubNode.children[2];
        else if (currentSubNode.children[1] != null) n = currentSubNode.children[1];
        else                                          n = currentSubNode.children[0];
        ExprNode ep = n.findLast(n);
        if (ep.getPrimary() != null)
            currentSubNode = descendToChild(ep.getPrimary());
        else {
            currentSubNode.current = ep;
            // The cursor is moved to the end before deleteBackward, so the edit applies at the
            // tail of that text.
            currentSubNode.current.moveCursorToEnd();
            currentSubNode.current.deleteBackward();
        }
        return currentSubNode;
    }

    public EquationNode insertFunction(String func) {
        cursorMoved = false;
        EquationNode curSubNode = this;
        // This mirrors insertLiteral, except that the required next level is 152 and the levels
        // that abort are 150 and 151.
        while (curSubNode != null) {
            if (curSubNode.getNext() == null)
                return this;
            if (curSubNode.getNext().getLevel() == 151 || curSubNode.getNext().getLevel() == 150)
                return this;
            if (curSubNode.getNext().getLevel() == 152)
                break;
            curSubNode = curSubNode.getParent();
        }
        if (curSubNode != null) {
            // Under a level-152 holder, only slot 0 refuses the insert, unlike insertLiteral,
            // which also refuses slot 1.
            if (activeNode2.getLevel() == 152) {
                ExprNode np = current.findFirst(current);
                int j = 0;
                while (j < 3 && children[j] != np) j++;
                if (j == 0)
                    return this;
            }
            ExprNode newNode = new ExprNode(this);
            newNode.insertText("" + func);
            newNode.setLevel(4);
            newNode.clearCursor();
            current.insertBefore(newNode);
            // split the current text at the cursor around the new node
            String pre = current.getTextBeforeCursor();
            String post = current.getTextAfterCursor();
            current.setText(pre);
            current.clearCursor();
            if (post.length() > 0) {
                ExprNode postNode = new ExprNode(this);
                newNode.insertBefore(postNode);
                postNode.setText(post);
                postNode.moveCursorToStart();
                current = postNode;
            } else {
                ExprNode ep = new ExprNode(this);
                newNode.insertBefore(ep);
                ep.moveCursorToStart();
                current = ep;
            }
        }
        return this;
    }

    public boolean isFunctionKey(int kc) {
        if (kc == 1)  return true;
        if (kc == 40) return true;
        if (kc == 44) return true;
        if (kc == 2)  return true;
        if (kc == 3)  return true;
        if (kc == 4)  return true;
        return false;
    }

    Bitmap renderLn(Bitmap num, Bitmap den, LayoutCursor cursor,
                    int dpi, Rect r, Rect[] bounds, Point c) {
        Point cursorPos = bitmapSize(num);
        Paint p = createPaint(dpi);
        Paint.FontMetrics fm = p.getFontMetrics();
        int lnW = (int) p.measureText("ln");
        int denW = padding, denH = dpi;
        if (den != null) { denW = den.getWidth(); denH = den.getHeight(); }
        int numW = 0, numH = 0;
        if (num != null) { numW = num.getWidth(); numH = num.getHeight(); }
        int ascOff = 0;
        if (cursor.baseline + dpi / 2 < denH / 2) {
            ascOff = denH / 2 - (cursor.baseline + dpi / 2);
            cursor.baseline += (denH / 2) - (cursor.baseline + dpi / 2);
        }
        int offY = numH + ascOff < cursor.baseline + dpi / 2 + denH / 2
                ? (cursor.baseline + dpi / 2 + denH / 2) - (numH + ascOff) : 0;
        cursorPos.x += lnW + padding + denW + padding + gap * 2;
        cursorPos.y += offY + ascOff;
        c.y += ascOff;
        Bitmap result = Bitmap.createBitmap(cursorPos.x, cursorPos.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (num != null)
            ctx.drawBitmap(num, 0, ascOff, null);
        else
            numW = 0;
        ctx.drawText("ln", numW, cursor.baseline - fm.ascent, p);
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        drawBracket(ctx,
                padding + (numW + lnW), cursor.baseline + dpi / 2 - denH / 2,
                denH, p);
        if (den != null) {
            ctx.drawBitmap(den, numW + lnW + padding + gap, cursor.baseline + dpi / 2 - denH / 2, null);
            bounds[0].set(numW + lnW + padding + gap, cursor.baseline + dpi / 2 - denH / 2,
                    numW + lnW + padding + gap + denW, cursor.baseline + dpi / 2 + denH / 2);
        }
        drawRightBracket(ctx,
                numW + lnW + padding + gap + denW, cursor.baseline + dpi / 2 - denH / 2,
                denH, p);
        return result;
    }

}
