package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;
import java.util.Stack;

// Formula assembly, operator application on the evaluation stack, bracket drawing,
// line parsing from tagged text, variable collection and numeric evaluation.
public class EquationNode {
    //~~~~~~~~~~~~~~~~~~~~~  static variables ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public static boolean flagA = false;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean equalsPressed = false;
    public static boolean cursorMoved = false;
    public static DensityPixels defaultMetrics = new DensityPixels();
    public static int counter = 0;
    public static int gap = 3;

    //~~~~~~~~~~~~~~~~~~~~~ instance variables ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    static ExprNode activeNode;
    Bitmap[] bitmaps;

    public ExprNode activeNode2;  // special node whose level selects how evaluate() works
    public ExprNode current;      // node at the insertion point
    DensityPixels[] boxes;        // evaluated value of each of the three lines
    public ExprNode[] children;   // first node of each of the three lines

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ public methods ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public EquationNode appendFormula(String sCaption, List varList,
                                      String sFormula) {
        cursorMoved = false;
        ExprNode node = new ExprNode(this);
        node.insertText(sCaption + "");
        node.setLevel(40);    // 40 corresponds to FORMULA
        node.setItems(varList);
        node.clearCursor();
        EquationNode secondary = new EquationNode();
        secondary.parseLine(sFormula);
        node.setSecondary(secondary);    // the formula text is the secondary of the new FORMULA node

        current.insertBefore(node);
        // split the current text at the cursor; the part after it goes behind the formula
        String sLeftover = current.getTextBeforeCursor();
        String sRightover = current.getTextAfterCursor();
        current.setText(sLeftover);
        current.clearCursor();
        if (sRightover.length() > 0) {
            ExprNode newNode = new ExprNode(this);
            // In both branches a new node follows the formula and becomes current, so the cursor
            // always lands after the formula; only its text differs.
            node.insertBefore(newNode);
            newNode.setText(sRightover);
            newNode.moveCursorToStart();
            current = newNode;
        } else {
            ExprNode newNode = new ExprNode(this);
            node.insertBefore(newNode);
            newNode.moveCursorToStart();
            current = newNode;
        }
        return this;
    }


    public DensityPixels getResult() {
        return boxes[0];
    }

    // Applies the operator on top of the stack to total; with bUseFactor100 the
    // value is treated as a percentage.
    // Codes: 34 multiply, 35 divide, 36 remainder, 33 unary minus, 32 sign marker,
    // 0 bare number.
    DensityPixels applyOperators(Stack stk, DensityPixels total, EvalState state, boolean bUseFactor100) {
        if (!stk.empty()) {
            // Each call handles only the top operator, plus at most one operator beneath a sign.
            if (((StackEntry) stk.peek()).operator == 34) {
                stk.pop();
                if (stk.empty()) {
                    // An operator with no left operand sets state.pending and replaces total with
                    // a fresh value.
                    state.pending = true;
                    total = new DensityPixels();
                } else {
                    // The left operand comes from the stack and total is the right one. With
                    // bUseFactor100, 50 × 20% gives 50·20/100 = 10.
                    total = ((StackEntry) stk.pop()).value.multiply(total);
                    if (bUseFactor100) {
                        total = total.divide(100.0);
                    }
                }
            } else if (((StackEntry) stk.peek()).operator == 36) {
                stk.pop();
                if (stk.empty()) {
                    state.pending = true;
                    total = new DensityPixels();
                } else {
                    // Remainder ignores bUseFactor100 and writes into total in place instead of
                    // replacing it.
                    total.setValue(((StackEntry) stk.pop()).value.getValue() % total.getValue());
                }
            } else if (((StackEntry) stk.peek()).operator == 35) {
                stk.pop();
                if (stk.empty()) {
                    state.pending = true;
                    total = new DensityPixels();
                } else {
                    // Left operand divided by total. As a percentage, 50 / 20% gives 50/20·100 =
                    // 250.
                    total = ((StackEntry) stk.pop()).value.divide(total);
                    if (bUseFactor100) {
                        total = total.multiply(100.0);
                    }
                }
            } else if (((StackEntry) stk.peek()).operator == 33) {
                stk.pop();
                // Negation changes total in place. Afterwards the operator below is applied just
                // as in the plain case.
                total.setValue(total.multiply(-1.0));    // flip sign on number
                if (!stk.empty()) {                      // may not be anything below
                    if (((StackEntry) stk.peek()).operator == 34) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total = ((StackEntry) stk.pop()).value.multiply(total);
                            if (bUseFactor100) {
                                total = total.divide(100.0);
                            }
                        }
                    } else if (((StackEntry) stk.peek()).operator == 36) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total.setValue(((StackEntry) stk.pop()).value.getValue() % total.getValue());
                        }
                    } else if (((StackEntry) stk.peek()).operator == 35) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total = ((StackEntry) stk.pop()).value.divide(total);
                            if (bUseFactor100) {
                                total = total.multiply(100.0);
                            }
                        }
                    } else if (((StackEntry) stk.peek()).operator == 0 && bUseFactor100) {
                        // percentage of the number beneath, which stays on the stack
                        total.setValue(((StackEntry) stk.peek()).value.getValue() * total.getValue() / 100.0);
                    }
                } else if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            } else if (((StackEntry) stk.peek()).operator == 32) {
                // A sign marker takes the same path as unary minus but leaves the sign unchanged.
                stk.pop();
                if (!stk.empty()) {
                    if (((StackEntry) stk.peek()).operator == 34) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total = ((StackEntry) stk.pop()).value.multiply(total);
                            if (bUseFactor100) {
                                total = total.divide(100.0);
                            }
                        }
                    } else if (((StackEntry) stk.peek()).operator == 36) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total.setValue(((StackEntry) stk.pop()).value.getValue() % total.getValue());
                        }
                    } else if (((StackEntry) stk.peek()).operator == 35) {
                        stk.pop();
                        if (stk.empty()) {
                            state.pending = true;
                            total = new DensityPixels();
                        } else {
                            total = ((StackEntry) stk.pop()).value.divide(total);
                            if (bUseFactor100) {
                                total = total.multiply(100.0);
                            }
                        }
                    } else if (((StackEntry) stk.peek()).operator == 0 && bUseFactor100) {
                        // The number beneath is read with peek, not popped, so it stays for the
                        // following operator. With 200 beneath and 10 on top the result is 20.
                        total.setValue(((StackEntry) stk.peek()).value.getValue() * total.getValue() / 100.0);
                    }
                } else if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            } else if (((StackEntry) stk.peek()).operator == 0) {
                // Two numbers in a row multiply: 2 then 3 gives 6. As a percentage, 50 then 20
                // gives 10.
                total = ((StackEntry) stk.pop()).value.multiply(total);
                if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            }
        } else if (bUseFactor100) {
            // nothing on the stack: a bare percentage such as 13% => 0.13
            total = total.divide(100.0);
        }
        return total;
    }

    // draws an opening bracket with cut corners of size gap
    void drawBracket(Canvas g, int xpos, int ypos, final int baseY,
                     Paint paint) {
        final int offset = gap;
        // Top cut corner, vertical stroke, bottom cut corner. With gap 3, each corner spans 3
        // units in x and y.
        g.drawLine(xpos + offset, ypos, xpos, ypos + offset, paint);
        g.drawLine(xpos, ypos + offset, xpos, ypos + baseY - offset, paint);
        g.drawLine(xpos, ypos + baseY - offset, xpos + offset, ypos + baseY, paint);
    }


    // reads the nodes of line i up to the closing "/line" tag
    void readLine(LineTokenizer lt, int i) {
        int node_type;
        String s;
        ExprNode currentExprNode;
        while (!(lt.atEnd())) {
            s = lt.nextToken();
            if (s.compareTo("/line") == 0) {
                break;
            }
            // Every token other than "/line" must be a numeric node type; anything else throws
            // NumberFormatException.
            node_type = Integer.valueOf(s);

            currentExprNode = new ExprNode(this);
            currentExprNode.clearCursor();
            currentExprNode.setLevel(node_type);
            if (node_type == 0 ||
                    node_type == 1 ||
                    node_type == 2 ||
                    node_type == 3 ||
                    node_type == 4) {
                // text-like node: the next token is its text
                currentExprNode.insertText(lt.nextToken());
                currentExprNode.clearCursor();
                if (node_type == 3) {
                    // These flags are static, shared by every instance, and only set here.
                    flagB = true;
                } else if (node_type == 2) {
                    flagA = true;
                } else if (node_type == 4) {
                    flagC = true;
                }
            } else if (node_type == 40) {
                // FORMULA: caption, then its own nested block
                currentExprNode.insertText(lt.nextToken());
                currentExprNode.clearCursor();
                currentExprNode.setSecondary(new EquationNode(this, currentExprNode));
                currentExprNode.getSecondary().skipUntilClose(s, lt);
            } else if (isOperator(node_type) || isOperatorKey(node_type)) {
                // operators carry no nested block
            } else {
                currentExprNode.setPrimary(new EquationNode(this, currentExprNode));
                // The closing tag is "/" plus this node's type token, so a node of type 7 closes
                // at "/7".
                currentExprNode.getPrimary().skipUntilClose(s, lt);
            }

            // The first node read becomes the head of line i.
            if (children[i] == null) {
                children[i] = currentExprNode;
                current = currentExprNode;
                continue;
            }
            // Later nodes are linked behind the previous one through getPrev, which is the
            // direction collectVariables walks.
            current.insertBefore(currentExprNode);
            current = current.getPrev();
        }
    }

    // reads "line" blocks until the closing tag "/" + s
    void skipUntilClose(String s, LineTokenizer lt) {
        int k = -1;
        while (!lt.atEnd()) {
            String token = lt.nextToken();
            if (token.compareTo("line") == 0) {
                // k starts at -1, so the first "line" block fills children[0]. Tokens other than
                // "line" and the close tag are skipped.
                k++;
                readLine(lt, k);
                continue;
            }
            if (token.compareTo("/" + s) == 0) {
                break;
            }
        }
    }


    public void collectVariables(List vector) {
        for (int i = 0; i < 3; i++) {
            new LayoutCursor(this, 0);
            ExprNode node = children[i];

            while (node != null) {
                // A node with a nested block is searched recursively, and its own level is not
                // checked.
                if (node.getPrimary() != null) {
                    node.getPrimary().collectVariables(vector);
                } else if (node.getLevel() == 1) {
                    // a variable
                    if (!(vector.contains(node.getText()))) {
                        vector.add(node.getText());
                    }
                } else if (node.getLevel() == 40) {
                    List v = node.getItems();
                    if (v != null) {
                        for (int iVar = 0; iVar < v.size(); iVar++) {
                            if (!(vector.contains(v.get(iVar)))) {
                                vector.add(v.get(iVar));
                            }
                        }
                    }
                }
                node = node.getPrev();
            }
        }
    }


    public boolean isDigit(int c) {
        // ASCII digits only.
        return ((c >= '0') && (c <= '9'));
    }

    public boolean evaluate(VariableSet varset, double x) {
        for (int i = 0; i < 3; i++) {
            // Lines run in order 0, 1, 2, so the limit lines pass through the plain branch before
            // the sum, root or derivative line reads them.
            if (activeNode2 != null && activeNode2.getLevel() == 150 && i == 2) {
                // sum over an integer range given by the limits
                DensityPixels[] dpLimits = getBoxes();
                long a = (long) dpLimits[0].getValue();
                long b = (long) dpLimits[1].getValue();
                // Both limits must be whole numbers; a limit such as 2.5 makes the whole
                // evaluation return false. If a is greater than b the loop never runs and the sum
                // is 0.
                if (a != dpLimits[0].getValue() ||
                        b != dpLimits[1].getValue()) {
                    return false;
                }
                double newVal = 0;
                for (long i0 = a; i0 <= b; i0++) {
                    if (!evaluate(varset, i, i0)) {
                        return false;
                    }
                    // evaluate(varset, i, i0) overwrites boxes[i] on every pass, so the running
                    // sum is kept apart and written back only after the loop.
                    newVal += boxes[i].getValue();
                }
                boxes[i].setValue(newVal);
            } else if (activeNode2 != null && activeNode2.getLevel() == 151 && i == 2) {
                DensityPixels[] dpLimits = getBoxes();
                final double xStart = dpLimits[0].getValue();
                final double xFinish = dpLimits[1].getValue();
                final int e1 = 5;
                final double eDx = 0.00000000000001D;
                final double tol = 0.0000000001D;
                final int nSolution = 2;
                final int nTry = 20;
                RootFinder rf = new RootFinder(e1, eDx, tol, nSolution, nTry);
                rf.prepare(this, varset, i);
                double r0 = rf.solve(50000, xStart, xFinish);
                // The solver output is stored before its status is checked, so boxes[i] holds it
                // even when false is returned.
                boxes[i].setValue(r0);
                if (rf.status == 2) {
                    // flagD is static and is only set here, never cleared by this class.
                    flagD = true;
                }
                if (rf.status == 0) {
                    return false;
                }
            } else if (activeNode2 != null && activeNode2.getLevel() == 152 && i == 1) {
                // five-point central difference derivative
                DensityPixels[] dpLimits = getBoxes();
                double xBase = dpLimits[0].getValue();
                final int nPts = 4;
                double[] a = new double[nPts];
                for (int j = 0; j < nPts; j++) {
                    a[j] = 0;
                }
                final double h = 0.001;
                // Each call overwrites boxes[i], so its value is copied into a[] before the next
                // sample point is evaluated.
                if (!evaluate(varset, i, xBase + h)) {
                    return false;
                }
                a[0] = boxes[i].getValue();
                if (!evaluate(varset, i, xBase - h)) {
                    return false;
                }
                a[1] = boxes[i].getValue();
                if (!evaluate(varset, i, 2.0 * h + xBase)) {
                    return false;
                }
                a[2] = boxes[i].getValue();
                if (!evaluate(varset, i, xBase - 2.0 * h)) {
                    return false;
                }
                a[3] = boxes[i].getValue();
                final double dx = 12 * h;
                // Five-point central difference, f' ≈ (8(f(x+h) − f(x−h)) − (f(x+2h) − f(x−2h))) /
                // 12h. For f = x² at x = 1: 8·0.004 − 0.008 = 0.024, and 0.024 / 0.012 gives 2.
                double YPrime = (8 * (a[0] - a[1]) - (a[2] - a[3])) / dx;
                boxes[i].setValue(YPrime);
            } else {
                if (!evaluate(varset, i, x)) {
                    return false;
                }
            }
        }
        return true;
    }
}
