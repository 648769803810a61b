package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * One editable frame of the equation, with up to three sub-frames in children[0..2]. Each
 * sub-frame is a linked list of ExprNode walked with getNext and getPrev, and bitmaps[i] holds
 * that sub-frame's rendered image. A frame owned by a node of an outer frame links back through
 * parent and activeNode2.
 */
public class EquationNode {
    /**
     * Set during rendering to the text node that reported a cursor position. It is shared by all
     * frames.
     */
    static ExprNode activeNode;
    public static boolean firstFlag = false;
    public static boolean secondFlag = false;
    public static boolean thirdFlag = false;
    public static boolean fourthFlag = false;
    public static boolean equalsPressed = false;
    public static boolean cursorMoved = false;
    public static DensityPixels defaultMetrics = new DensityPixels();
    public static int counter = 0;
    // nesting depth of renderNodes calls
    static int counter2 = 0;
    static boolean collapsed = false;
    /**
     * Text size used for the smaller sub-frames of some node kinds.
     */
    public static int smallTextSize = 12;
    public static int padding = 3;
    public final int kind;
    public Rect[] bounds;
    Bitmap[] bitmaps;
    DensityPixels[] boxes;
    public ExprNode[] children;
    /**
     * The node in this frame that holds the cursor. moveLeft dereferences it without a check, so
     * it must be set before moveLeft or moveCursor is called.
     */
    public ExprNode current;
    public EquationNode parent;
    /**
     * The node in the parent frame whose primary frame is this one. It is used to hand the cursor
     * back to the parent and to choose the font size in renderNodes.
     */
    public ExprNode activeNode2;

    /**
     * Moves the cursor one step right and returns the frame that holds it afterwards. That is this
     * frame, a nested frame entered through enterFirstChild, or the frame given by normalizeCursor
     * on the parent. The cursor leaves the current node only when current.moveCursorRight()
     * returns true; otherwise this frame is returned unchanged.
     */
    public EquationNode moveRight() {

        EquationNode temp = this;

        if (current != null
                && current.moveCursorRight()) {

            if (current.getNext() != null) {
                current.clearCursor();

                // A node that owns a nested frame is entered at that frame's start. Function keys
                // are the exception: they have a primary but are treated as a single flat token.
                if (current.getNext().getPrimary() != null && !isFunctionKey(current.getNext().getLevel())) {
                    temp = enterFirstChild(current.getNext().getPrimary());
                    temp.current.moveCursorToStart();
                } else {
                    if (isOperator(current.getNext().getLevel()) || isOperatorKey(current.getNext().getLevel()) || isFunctionKey(current.getNext().getLevel())) {
                        // step over the operator node
                        current = current.getNext();
                        // After stepping over an operator, getNext() is dereferenced without a
                        // check, so an operator must always be followed by another node in its
                        // list.
                        if (current.getNext().getPrimary() != null && !isFunctionKey(current.getNext().getLevel())) {
                            temp = enterFirstChild(current.getNext().getPrimary());
                            temp.current.moveCursorToStart();
                            return temp;
                        }
                    }
                    current = current.getNext();
                    current.moveCursorToStart();
                }
            } else {
                // end of this frame: continue in the next sub-frame
                if (children[0] == current.findFirst(current)) {
                    // findFirst returns the head of the list that current is in. Comparing that
                    // head with each sub-frame's head tells which sub-frame the cursor is in.
                    if (children[1] != null) {
                        current.clearCursor();
                        current = children[1];
                        if (current.getPrimary() != null && !isFunctionKey(current.getLevel())) {
                            temp = enterFirstChild(current.getNext().getPrimary());
                            temp.current.moveCursorToStart();
                            return temp;
                        }
                        if (isOperator(current.getLevel()) || isOperatorKey(current.getLevel()) || isFunctionKey(current.getLevel())) {
                            current = current.getNext();
                            if (current.getNext().getPrimary() != null && !isFunctionKey(current.getNext().getLevel())) {
                                temp = enterFirstChild(current.getNext().getPrimary());
                                temp.current.moveCursorToStart();
                                return temp;
                            }
                        }
                        current.moveCursorToStart();
                        return temp;
                    }
                } else if (children[1] == current.findFirst(current) && children[2] != null) {
                    current.clearCursor();
                    current = children[2];
                    if (current.getPrimary() != null && !isFunctionKey(current.getLevel())) {
                        temp = enterFirstChild(current.getNext().getPrimary());
                        temp.current.moveCursorToStart();
                        return temp;
                    }
                    if (isOperator(current.getLevel()) || isOperatorKey(current.getLevel()) || isFunctionKey(current.getLevel())) {
                        current = current.getNext();
                        if (current.getNext().getPrimary() != null && current.getNext().getLevel() != 1 && current.getNext().getLevel() != 40 && current.getLevel() == 44 && current.getLevel() == 2
                                && current.getLevel() == 3 && current.getLevel() == 4) {
                            temp = enterFirstChild(current.getNext().getPrimary());
                            temp.current.moveCursorToStart();
                            return temp;
                        }
                    }
                    current.moveCursorToStart();
                    return temp;
                }

                // There is no later sub-frame to move into, so the cursor leaves this frame for
                // the enclosing one.
                if (parent != null) {
                    // move up one level
                    current.clearCursor();
                    // The parent's cursor is put back on the node that owns this frame before
                    // normalizeCursor chooses the final position.
                    parent.current = activeNode2;
                    temp = normalizeCursor(parent);
                    temp.current.moveCursorToStart();
                }
            }
        }

        return temp;
    }


    /**
     * Renders the three sub-frames in order and rebuilds bitmaps[i] for each one. Within a
     * sub-frame the nodes are folded left to right: each render call takes the bitmap built so far
     * and returns the widened one. The returned flag holds only the value set by the last nested
     * renderNodes or drawEmptyFrames call, because each call overwrites the previous result.
     */
    public boolean renderNodes(int defaultFontSize) {
        boolean isElementDeleted = false;
        Point maxPoint = new Point(0, 0);
        counter2++;
        for (int i = 0; i < 3; i++) {

            // Each sub-frame gets a fresh layout cursor, so positions start again from zero for
            // every sub-frame.
            LayoutCursor cursor = new LayoutCursor(this, 0);
            new Point(0, 0);
            // Clearing this makes the first node of the sub-frame start from a null bitmap. An
            // empty sub-frame, where children[i] is null, is left with a null bitmap.
            bitmaps[i] = null;
            ExprNode j = children[i];
            int currentFontSize = defaultFontSize;

            // some sub-frames of these node kinds use the small text size
            if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(12)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(13)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(27))) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(28))) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(43)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(150)) && (i == 0 || i == 1)) {
                currentFontSize = smallTextSize;
            } else if (activeNode2 != null && activeNode2.getText().equalsIgnoreCase(String.valueOf(151)) && (i == 0 || i == 1)) {
                currentFontSize = smallTextSize;
            }

                while (j != null) {
                    Bitmap temp = null;
                    // Reset for every node so that the vertical offset reported by one structured
                    // node is never applied again for the next one.
                    maxPoint.set(0, 0);


                    // primary children exists.
                    if (j.getPrimary() != null) {
                        // The nested frame is rendered before its bitmaps are read below, so
                        // getBitmaps() returns images at this frame's font size. It also
                        // overwrites isElementDeleted, and drawEmptyFrames in each case overwrites
                        // it again.
                        isElementDeleted = j.getPrimary().renderNodes(currentFontSize);

                        switch (j.getLevel()) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // The cursor value is not used here; these levels are drawn as
                                // plain text with no cursor offset (-1).
                                j.getCursor();
                                temp = renderTextToken(bitmaps[i],
                                        j.getText(), -1, cursor, currentFontSize, j.bounds,
                                        false);
                                break;
                            case 5:
                                Bitmap frac[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(frac, j.getPrimary());
                                temp = renderFraction(bitmaps[i], frac, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 6:
                                //second index is the exponential
                                Bitmap exp[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(exp, j.getPrimary());
                                temp = renderPairedBitmaps(bitmaps[i], exp, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 7:
                                Bitmap base10Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base10Sci, j.getPrimary());
                                // Only the first sub-frame's bitmap of the nested frame is used
                                // for this level.
                                temp = composeBitmapPair(bitmaps[i], base10Sci[0], cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 8:
                                Bitmap base2[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base2, j.getPrimary());
                                temp = renderLog(bitmaps[i], base2[0], cursor, currentFontSize,
                                        j.bounds, j.getPrimary().bounds, maxPoint);
                                break;
                            case 9:
                                Bitmap base[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base, j.getPrimary());
                                temp = renderLn(bitmaps[i], base[0], cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 11:
                                Bitmap Yroot[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(Yroot, j.getPrimary());
                                temp = renderPairedBitmaps(bitmaps[i], Yroot, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 12:
                                Bitmap base11Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base11Sci, j.getPrimary());
                                temp = composeBitmapGroup(bitmaps[i], base11Sci, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 13:
                                Bitmap base12Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base12Sci, j.getPrimary());
                                temp = renderLogWithBase(bitmaps[i], base12Sci, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 14:
                                Bitmap base13Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base13Sci, j.getPrimary());
                                temp = composeBitmapAndText(bitmaps[i], base13Sci[0], cursor,
                                        currentFontSize, "e", j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 15:
                                Bitmap base14Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base14Sci, j.getPrimary());
                                // The bracket flag depends only on the head node of the nested
                                // frame's second sub-frame.
                                boolean closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base14Sci[0], cursor,
                                        closedBracket, currentFontSize, "sin", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 16:
                                Bitmap base15Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base15Sci, j.getPrimary());
                                boolean closedBracket1 = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base15Sci[0], cursor,
                                        closedBracket1, currentFontSize, "cos", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 17:
                                Bitmap base16Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base16Sci, j.getPrimary());
                                boolean closedBracket2 = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base16Sci[0], cursor,
                                        closedBracket2, currentFontSize, "tan", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 18:
                                Bitmap base18Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base18Sci, j.getPrimary());
                                boolean closedBracket3 = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base18Sci[0], cursor,
                                        closedBracket3, currentFontSize, "sinh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 19:
                                Bitmap base19Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base19Sci, j.getPrimary());
                                boolean closedBracket4 = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base19Sci[0], cursor,
                                        closedBracket4, currentFontSize, "cosh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 20:
                                Bitmap base20Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base20Sci, j.getPrimary());
                                boolean closedBracket5 = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = composeCenteredText(bitmaps[i], base20Sci[0], cursor,
                                        closedBracket5, currentFontSize, "tanh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 21:
                                Bitmap base21Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base21Sci, j.getPrimary());
                                // This reuses the closedBracket variable declared in case 15.
                                // Locals declared in a switch share one scope, and it is assigned
                                // here before use.
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], base21Sci[0], cursor,
                                        closedBracket, currentFontSize, "sin", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 22:
                                Bitmap base22Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base22Sci, j.getPrimary());
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], base22Sci[0], cursor,
                                        closedBracket, currentFontSize, "cos", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 23:
                                Bitmap base23Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base23Sci, j.getPrimary());
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], base23Sci[0], cursor,
                                        closedBracket, currentFontSize, "tan", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 24:
                                Bitmap brac[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(brac, j.getPrimary());
                                temp = renderBracketed(bitmaps[i], brac[0], cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 26:
                                Bitmap factorial[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(factorial, j.getPrimary());
                                temp = renderFactorial(bitmaps[i], factorial[0],
                                        cursor, currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 27:
                                Bitmap per[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(per, j.getPrimary());
                                temp = composeTextBetweenBitmaps(bitmaps[i], per, cursor, currentFontSize, "P",
                                        j.bounds, j.getPrimary().bounds, maxPoint);
                                break;
                            case 28:
                                Bitmap comb[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(comb, j.getPrimary());
                                temp = composeTextBetweenBitmaps(bitmaps[i], comb, cursor, currentFontSize, "C",
                                        j.bounds, j.getPrimary().bounds, maxPoint);
                                break;
                            case 29:
                                Bitmap abs[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(abs, j.getPrimary());
                                temp = renderVerticalBars(bitmaps[i], abs[0], cursor, currentFontSize,
                                        j.bounds, j.getPrimary().bounds, maxPoint);
                                break;
                            case 41:
                                Bitmap base17Sci[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(base17Sci, j.getPrimary());
                                temp = composeBitmapAndText(bitmaps[i], base17Sci[0], cursor,
                                        currentFontSize, "\u03C0", j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 43:
                                Bitmap stacked[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(stacked, j.getPrimary());
                                temp = composeStackedBitmaps(bitmaps[i], stacked, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 44:
                                j.getCursor();
                                temp = renderTextToken(bitmaps[i],
                                        "Ans", -1, cursor, currentFontSize, j.bounds,
                                        false);
                                break;
                            case 150:
                                Bitmap summation[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(summation, j.getPrimary());
                                temp = renderSummation(bitmaps[i], summation, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 151:
                                Bitmap integral[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(integral, j.getPrimary());
                                temp = renderIntegral(bitmaps[i], integral, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 152:
                                Bitmap prime[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(prime, j.getPrimary());
                                temp = renderPrime(bitmaps[i], prime, cursor,
                                        currentFontSize, j.bounds, j.getPrimary().bounds,
                                        maxPoint);
                                break;
                            case 153:
                                Bitmap sinh[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(sinh, j.getPrimary());
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], sinh[0], cursor,
                                        closedBracket, currentFontSize, "sinh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 154:
                                Bitmap cosh[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(cosh, j.getPrimary());
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], cosh[0], cursor,
                                        closedBracket, currentFontSize, "cosh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            case 155:
                                Bitmap tanh[] = j.getPrimary().getBitmaps();
                                isElementDeleted = drawEmptyFrames(tanh, j.getPrimary());
                                closedBracket = (j.getPrimary() != null
                                        && j.getPrimary().children[1] != null && j.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                temp = renderLabeledBracket(bitmaps[i], tanh[0], cursor,
                                        closedBracket, currentFontSize, "tanh", j.bounds,
                                        j.getPrimary().bounds, maxPoint);
                                break;
                            default:
                                break;
                        }

                        // The left edge is the width of the bitmap built from the earlier nodes,
                        // so the bounds span from where this node starts to the new total width.
                        // For example, a previous width of 40 and a result 70 wide and 30 high
                        // give Rect(40, 0, 70, 30).
                        j.bounds = new Rect(bitmaps[i].getWidth(), 0,
                                temp.getWidth(), temp.getHeight());
                    }
                    // function keys are drawn as name(arg1,arg2,...)
                    else if (j.getLevel() == 40) {
                        j.getCursor();
                        String tempStr;
                        List funcSymbol = j.getItems();
                        String funcName = j.getText();
                        // The node text and its items form a call string. For example, text "f"
                        // with items [x, 2] gives "f(x,2)", and null or empty items give "f()".
                        tempStr = funcName + "(";
                        if (funcSymbol != null)
                            for (int ind = 0; ind < funcSymbol.size(); ind++) {
                                tempStr += funcSymbol.get(ind);
                                if (ind != funcSymbol.size() - 1)
                                    tempStr += ",";
                            }
                        tempStr += ")";

                        temp = renderTextToken(bitmaps[i], tempStr, -1,
                                cursor, currentFontSize, j.bounds, false);
                    } else {
                        String textToken = j.getText();
                        // This always stays false. Only level-0 tokens are drawn right-aligned, as
                        // handled below.
                        boolean alignRight = false;

                            switch (j.getLevel()) {
                                case 30:
                                    textToken = "\u03C0";
                                    break;
                                case 32:
                                    textToken = "+";
                                    break;
                                case 33:
                                    textToken = "-";
                                    break;
                                case 34:
                                    textToken = "\u00D7";
                                    break;
                                case 35:
                                    textToken = "\u00F7";
                                    break;
                                case 36:
                                    textToken = "%";
                                    break;
                                case 37:
                                    textToken = ".";
                                    break;
                                case 38:
                                    textToken = "=";
                                    // Rendering an equals token sets this static flag as a side
                                    // effect. Nothing here resets it.
                                    equalsPressed = true;
                                    break;
                                case 39:
                                    textToken = "e";
                                    break;
                                case 157:
                                    textToken = "%";
                                    break;
                                default:
                                    break;
                            }


                        // A value above -1 means this node holds the cursor, and -1 means it does
                        // not.
                        int cursorOffset = j.getCursor();


                            if (cursorOffset > -1)
                                activeNode = j;


                        if (j.getLevel() == 0) {
                            temp = renderTextToken(bitmaps[i],
                                    textToken, cursorOffset, cursor, currentFontSize,
                                    j.bounds, true);
                        } else {

                            temp = renderTextToken(bitmaps[i],
                                    textToken, cursorOffset, cursor, currentFontSize,
                                    j.bounds, alignRight);
                        }
                    }


                    // shift the nodes already laid out by the vertical offset of this one
                    if (maxPoint.y > 0) {
                        // Only nodes earlier in the same sub-frame are shifted, walking back from
                        // the previous node to the list head. Later nodes are laid out after this
                        // point and pick up the offset through maxPoint.
                        ExprNode k = j.getPrev();
                        while (k != null) {
                            k.bounds.offset(0, maxPoint.y);
                            k = k.getPrev();
                        }
                    }

                    // A null result leaves bitmaps[i] null, so the next node in the sub-frame
                    // starts a new bitmap.
                    bitmaps[i] = null;
                    if (temp != null)
                        bitmaps[i] = temp;

                    j = j.getNext();

            }

        }

        // This is decremented only on a normal return. An exception thrown while rendering leaves
        // the depth count raised.
        counter2--;
        return isElementDeleted;

    }

    /**
     * Moves the cursor one step left and returns the frame that holds it afterwards, as moveRight
     * does. A node that owns a nested frame is entered at its end through descendToLast.
     */
    public EquationNode moveLeft() {

        EquationNode temp = this;
        if (current.moveCursorLeft()) {

            if (current.getPrev() != null) {
                current.clearCursor();
                current = current.getPrev();
                if (current.getPrimary() != null && !isFunctionKey(current.getLevel())) {
                    temp = descendToLast(current.getPrimary());
                    temp.current.moveCursorToEnd();
                } else {
                    // The previous node is dereferenced without a check after stepping over an
                    // operator, so an operator must never be the first node of a list.
                    if (isOperator(current.getLevel()) || isOperatorKey(current.getLevel()) || isFunctionKey(current.getLevel())) {
                        // step over the operator node
                        current = current.getPrev();
                    }
                    current.moveCursorToEnd();
                }

            } else {

                // start of this frame: continue in the previous sub-frame
                if (current == children[1]) {
                    current.clearCursor();
                    current = children[0];

                    // Moves to the tail of the previous sub-frame so that the cursor lands at its
                    // end.
                    current = current.findLast(current);

                    if (current.getPrimary() != null && !isFunctionKey(current.getLevel())) {
                        temp = descendToLast(current.getPrimary());
                        temp.current.moveCursorToEnd();
                        return temp;
                    }
                    // Unlike the step above, a function key at the tail is not skipped here.
                    if (isOperator(current.getLevel()) || isOperatorKey(current.getLevel())) {
                        current = current.getPrev();
                    }
                    // When the tail is a level-1 node or a function key, no position is set here
                    // and control falls through to the step that leaves the frame below.
                    if (current.getLevel() != 1 && !isFunctionKey(current.getLevel())) {
                        current.moveCursorToEnd();
                        return temp;
                    }
                } else if (current == children[2]) {
                    current.clearCursor();
                    current = children[1];

                    current = current.findLast(current);

                    if (current.getPrimary() != null && !isFunctionKey(current.getLevel())) {
                        temp = descendToLast(current.getPrimary());
                        temp.current.moveCursorToEnd();
                        return temp;
                    }
                    if (isOperator(current.getLevel()) || isOperatorKey(current.getLevel())) {
                        current = current.getPrev();
                    }
                    if (!isFunctionKey(current.getLevel())) {
                        current.moveCursorToEnd();
                        return temp;
                    }
                }

                // Leaving the frame depends on activeNode2, and parent is used before its own
                // check, so a frame that has an activeNode2 must also have a parent.
                if (activeNode2 != null) {
                    current.clearCursor();
                    parent.current = activeNode2;
                    // move up one level
                    if (parent != null) {
                        temp = parent;
                        // The cursor goes to the node just before the owner, so it sits to the
                        // left of the structure. This requires that the owner is never the first
                        // node in the parent's list.
                        temp.current = activeNode2.getPrev();

                        if (isOperator(temp.current.getLevel()) || isOperatorKey(temp.current.getLevel()) || isFunctionKey(temp.current.getLevel()))
                            temp.current = temp.current.getPrev();

                        temp.current.moveCursorToEnd();
                    }
                }

            }

        }
        return temp;
    }

    /**
     * Keys 1 and 3 move left, and keys 2 and 4 move right. Any other key returns null, so callers
     * must handle a null frame. cursorMoved is cleared here and is not set again by this method.
     */
    public EquationNode moveCursor(int CursorKey) {
        cursorMoved = false;
        EquationNode temp = null;
        switch (CursorKey) {
            case 1:
                temp = moveLeft();
                break;
            case 2:
                temp = moveRight();
                break;
            case 3:
                temp = moveLeft();
                break;
            case 4:
                temp = moveRight();
                break;
            default:
                break;
        }
        return temp;
    }

    /**
     * Returns the array itself, holding the images from the last renderNodes call. Entries can be
     * null for empty sub-frames.
     */
    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public DensityPixels[] getBoxes() {
        return boxes;
    }

}
