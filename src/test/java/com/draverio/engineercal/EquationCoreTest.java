/*
 * Drives EquationRenderer directly, without an activity, by pressing key codes, then checks
 * evaluated values, exact surd results, markup round trips, cursor movement across nodes, layout
 * positions and thousands grouping. Robolectric with native graphics is used because renderNodes
 * draws with Android graphics.
 */
package com.draverio.engineercal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquationCoreTest {
    /**
     * Key codes in the form pressKey and moveCursor take; digits are passed as their characters.
     */
    private static final int RIGHT = 2, LEFT = 1, ADD = 32, SUB = 33, MUL = 34;

    /**
     * Each test starts from a fresh renderer whose first node comes from ensureFirstChild.
     */
    private static EquationRenderer root() {
        EquationRenderer r = new EquationRenderer();
        r.ensureFirstChild();
        return r;
    }

    // Presses the keys in turn on the frame holding the cursor; returns that frame.
    private static EquationRenderer keys(EquationRenderer f, int... ks) {
        // pressKey may return a different frame from the one pressed, and each following key goes
        // to the frame it returned.
        for (int k : ks) f = f.pressKey(k);
        return f;
    }

    private static double value(EquationRenderer r) {
        assertTrue(r.evaluate(new SlotBank(), 0));
        return r.getResult().evaluate();
    }

    // Texts of a line, left to right.
    private static String line(ExprNode n) {
        StringBuilder s = new StringBuilder();
        // getPrev steps right in reading order, so starting from children[0] prints the line left
        // to right.
        for (; n != null; n = n.getPrev()) s.append('[').append(n.getText()).append(']');
        return s.toString();
    }

    @Test
    public void arithmeticKeepsPrecedenceAndSigns() {
        EquationRenderer r = root();
        // 2+3*4 must give 14, not 20, so multiplication binds tighter than addition.
        keys(r, '2', ADD, '3', MUL, '4');
        assertEquals(14, value(r), 0);
        r = root();
        // 2*-3 checks that a minus sign right after an operator negates the number.
        keys(r, '2', MUL, SUB, '3');
        assertEquals(-6, value(r), 0);
    }

    @Test
    public void squareRootStaysExact() {
        EquationRenderer r = root();
        keys(r, 7, '8');
        assertEquals(Math.sqrt(8), value(r), 1e-12);
        // √8 must come back as the single exact term 2√2 rather than as a decimal.
        SurdSum v = r.getResult();
        assertEquals(1, v.countTerms());
        assertEquals(2, v.getTerm(0).getCoefficient(), 0);
        assertEquals(2, v.getTerm(0).getRadicand(), 0);
    }

    @Test
    public void sineFollowsAngleMode() {
        // angleUnit is static, so the finally block restores it for the other tests.
        try {
            EquationRenderer.angleUnit = 0;
            EquationRenderer r = root();
            keys(r, 15, '3', '0');
            assertEquals(0.5, value(r), 1e-15);
            EquationRenderer.angleUnit = 1;
            // The expression already entered is evaluated again, and 30 is now read in the other
            // unit.
            assertEquals(Math.sin(30), value(r), 1e-12);
        } finally {
            EquationRenderer.angleUnit = 0;
        }
    }

    @Test
    public void sumIntegralAndDerivative() {
        EquationRenderer r = root();
        EquationRenderer f = keys(r, 150, '1').moveCursor(RIGHT);
        keys(f, '4').moveCursor(RIGHT).insertSumVariable("\u039D");
        // The sum runs from 1 to 4, giving 1+2+3+4 = 10.
        assertEquals(10, value(r), 0);

        r = root();
        f = keys(r, 151, '0').moveCursor(RIGHT);
        keys(f, '1').moveCursor(RIGHT).insertIntegralVariable("x");
        keys(f, 6, '2');
        // The integral is numeric, so the check only asks for 1/3 within 1e-10.
        assertEquals(1.0 / 3, value(r), 1e-10);

        r = root();
        f = keys(r, 152, '3').moveCursor(RIGHT);
        keys(f.insertDerivativeVariable("t"), 6, '2');
        // The derivative is also numeric, so only a 1e-6 match is required.
        assertEquals(6, value(r), 1e-6);
    }

    @Test
    public void emptyBoxFailsEvaluation() {
        EquationRenderer r = root();
        keys(r, 5);
        // A box left empty must make evaluate return false rather than produce a value.
        assertFalse(r.evaluate(new SlotBank(), 0));
    }

    @Test
    public void markupRoundTrip() {
        // lastAnswer is static, so it is saved here and restored in finally.
        SurdSum ans = EquationRenderer.lastAnswer;
        try {
            EquationRenderer.lastAnswer = new SurdSum(2.5);
            EquationRenderer r = root();
            keys(keys(r, 44, MUL, 7, '9').moveCursor(RIGHT), ADD, '1');
            assertEquals(8.5, value(r), 0);
            String markup = r.toMarkup();
            // The answer is written into the markup by its value, so the parsed copy gives 8.5
            // without relying on lastAnswer.
            assertTrue(markup, markup.contains("<0>2.5</0>"));
            EquationRenderer back = new EquationRenderer();
            back.parseLine(markup);
            assertEquals(8.5, value(back), 0);
            EquationRenderer again = new EquationRenderer();
            again.parseLine(back.toMarkup());
            // A second round trip must give identical markup, so parsing and writing stay stable.
            assertEquals(back.toMarkup(), again.toMarkup());
        } finally {
            EquationRenderer.lastAnswer = ans;
        }
    }

    @Test
    public void leftAndRightCrossOperatorsAndEveryNodeRenders() {
        EquationRenderer r = root();
        keys(r, '1', '2', ADD, '3');
        // Two LEFT presses from after "3" pass over the operator to the end of "12".
        EquationRenderer f = r.moveCursor(LEFT).moveCursor(LEFT);
        assertEquals("12", f.current.getText());
        assertEquals(2, f.current.getCursor());
        f = f.moveCursor(RIGHT);
        assertEquals("3", f.current.getText());
        assertEquals(0, f.current.getCursor());

        r.renderNodes(24);
        // children[0] is the leftmost node, and two getPrev steps pass the operator node to reach
        // "3".
        ExprNode twelve = r.children[0], three = twelve.getPrev().getPrev();
        assertTrue(three.bounds.left > twelve.bounds.right);

        // The cursor sits after six digits; two commas come before it in the grouped text, so it
        // moves from 6 to 8.
        int[] cursor = {6};
        assertEquals("1,234,567,890", EquationRenderer.groupThousands("1234567890", cursor));
        assertEquals(8, cursor[0]);
    }

    @Test
    public void insertVariableKeepsTextAfterCursor() {
        EquationRenderer r = root();
        // Inserting at cursor 2 of "1234" splits the node: "12" stays, "A" becomes its own node,
        // and "34" follows holding the cursor.
        keys(r, '1', '2', '3', '4').moveCursor(LEFT).moveCursor(LEFT).insertVariable("A");
        assertEquals("[12][A][34]", line(r.children[0]));
        assertEquals("34", r.current.getText());

        ExprNode n = r.current;
        n.insertText("56");
        assertEquals("5634", n.getText());
        assertEquals(2, n.getCursor());
    }
}
