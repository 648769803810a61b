package com.draverio.engineercal;
import java.util.Stack;

/**
 * Expression editor state. Each slot is a chain of SurdBracket nodes linked through getPrev(), and
 * each slot has its own computed value in operands.
 */
public class EquationRenderer {
    static SurdBracket copiedBracket;
    public static boolean shiftPressed = false;
    public static boolean alphaPressed = false;
    public static boolean hypPressed = false;
    public static boolean storePressed = false;
    public static boolean recallPressed = false;
    public static boolean secondPressed = false;
    public static SurdSum defaultMetrics = new SurdSum();
    // angle mode used by the trigonometric functions
    public static int counter = 0;
    static boolean refreshPending = false;
    /**
     * operands[i] receives the value that evaluate computes for the chain ending at children[i].
     * It stays zero when that evaluation fails.
     */
    SurdSum[] operands;
    /**
     * children[i] is the last node of slot i's chain. Evaluation starts here and walks back
     * through getPrev().
     */
    public SurdBracket[] children;
    public SurdBracket cursor;

    /**
     * Evaluates the chain of slot slotID into operands[slotID]. Nested brackets are evaluated
     * first through their own evaluate call. Returns false on incomplete or invalid input: an
     * empty required box, an unknown variable, a malformed number, two operators in a row, an
     * out-of-range factorial argument, or a pending operator. On false, operands[slotID] keeps the
     * zero set here, because values are only added to it after the loop ends.
     */
    boolean evaluate(SlotBank slots, int slotID, double newX) {
        // Clear the slot first, because the final loop adds into it rather than overwriting it.
        this.operands[slotID].setZero();
        SurdBracket current = children[slotID];
        Stack<SlotRef> stack = new Stack<>();
        // Walks the chain from its last node towards its first. So the stack top is always the
        // node handled just before, which is the one reached earlier by getPrev() order.
        for (; current != null; current = current.getPrev()) {
            SurdSum operand = new SurdSum();
            if (current.getPrimary() != null) {
                if (!current.getPrimary().evaluate(slots, newX)) {
                    return false;
                }
                // A box counts as empty when it has no previous node, level 0 and no text. An
                // empty first box means the construct was left unfinished.
                if (current.getPrimary().children[0].getPrev() == null && current.getPrimary().children[0].getLevel() == 0 && current.getPrimary().children[0].getText().length() == 0) {
                    return false;
                }
                switch (current.getLevel()) {
                    case 5: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        operand.set(ops[0].divide(ops[1]));
                        // a following percent sign scales the quotient by 100
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev();
                            break;
                        }
                        // The percent node is also recognised with one empty-text node between it
                        // and this node. In that case both nodes are skipped.
                        if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev().getPrev();
                        }
                        break;
                    }
                    case 6:
                    case 11: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // The cast truncates toward zero. Comparing it back with the double tells
                        // integer exponents apart: 2.5 becomes 2, and 2.0 != 2.5, so 2.5 falls
                        // through to Math.pow.
                        long exponent = (long) ops[1].evaluate();
                        double exponentValue = exponent;
                        // small integer exponents are done by repeated multiplication to keep exact terms
                        if (exponentValue == ops[1].evaluate() && exponent <= 5L && exponent > 0L) {
                            SurdSum product = ops[0];
                            for (long step = 0L; step < exponent - 1L; step += 1L) {
                                product = product.multiplyBy(ops[0]);
                            }
                            operand.set(product);
                            break;
                        }
                        // Example: exponent -2 builds x*x and then stores 1/(x*x), keeping the
                        // SurdSum form of the base.
                        if (exponentValue == ops[1].evaluate() && exponent >= -5L && exponent < 0L) {
                            SurdSum product = ops[0];
                            long positiveExponent = exponent * -1L;
                            for (long step = 0L; step < positiveExponent - 1L; step += 1L) {
                                product = product.multiplyBy(ops[0]);
                            }
                            operand.set(1.0d);
                            operand.set(operand.divide(product));
                            break;
                        }
                        // Used for exponent 0, non-integer exponents and magnitudes above 5. This
                        // loses the SurdSum terms and keeps only the double value.
                        operand.set(Math.pow(ops[0].evaluate(), ops[1].evaluate()));
                        break;
                    }
                    case 7: {
                        operand.set(current.getPrimary().getBoxes()[0].sqrt());
                        break;
                    }
                    case 8: {
                        operand.set(Math.log10(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 9: {
                        operand.set(Math.log(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 12: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // An index of exactly 2 stays in SurdSum arithmetic through sqrt() rather
                        // than collapsing to a double. Any other index goes through Math.pow.
                        double rootIndex = (long) ops[0].evaluate();
                        if (rootIndex == ops[0].evaluate() && rootIndex == 2.0d) {
                            operand.set(ops[1].sqrt());
                            break;
                        }
                        if (ops[1].evaluate() >= 0.0d) {
                            if (ops[0].evaluate() >= 0.0d) {
                                operand.set(Math.pow(ops[1].evaluate(), 1.0d / ops[0].evaluate()));
                                break;
                            }
                            // A negative index gives the reciprocal of the positive-index root.
                            // Example: index -2, radicand 9 gives 1 / 9^0.5 = 1/3.
                            operand.set(1.0d / Math.pow(ops[1].evaluate(), 1.0d / ops[0].evaluate() * -1.0d));
                            break;
                        }
                        // negative radicand: take the root of its magnitude and restore the sign
                        if (ops[0].evaluate() >= 0.0d) {
                            operand.set(Math.pow(ops[1].evaluate() * -1.0d, 1.0d / ops[0].evaluate()));
                        } else {
                            operand.set(1.0d / Math.pow(ops[1].evaluate() * -1.0d, 1.0d / ops[0].evaluate() * -1.0d));
                        }
                        // The sign factor is (-1)^|index|. Example: index 3, radicand -8 gives
                        // 8^(1/3) = 2 times -1 = -2. For a non-integer index, Math.pow(-1, x)
                        // yields NaN.
                        double absIndex = Math.abs(ops[0].evaluate());
                        double magnitude = operand.evaluate();
                        operand.set(Math.pow(-1.0d, absIndex) * magnitude);
                        break;
                    }
                    case 13: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // Change of base, log_b(a) = log10(a) / log10(b). Example: base 2,
                        // argument 8 gives 0.903 / 0.301 = 3. Base 1 divides by log10(1) = 0, so
                        // the result is infinite or NaN under double division.
                        operand.set(Math.log10(ops[1].evaluate()) / Math.log10(ops[0].evaluate()));
                        break;
                    }
                    case 14: {
                        operand.set(Math.exp(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 15: {
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        switch (counter) {
                            case 0: {
                                // Rounding to 10 decimal places lets a value such as
                                // 179.99999999999997 compare equal to 180. Java's % keeps the
                                // dividend's sign, so -450 gives -90 and then -1.
                                double angle = Math.round(ops[0].evaluate() % 360.0d * 1.0E10d) / 1.0E10d;
                                // Exact results at the quarter turns, so the output is never a
                                // tiny non-zero value left by Math.sin. Multiples of 180 give 0,
                                // 90 and -270 give 1, and -90 and 270 give -1.
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            // sineTermsFor receives the unrounded remainder. A
                                            // null return means there is no exact SurdSum form,
                                            // and the double fallback is used.
                                            SurdSum surdVal = sineTermsFor(ops[0].evaluate() % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 1: {
                                // In this mode the input is converted with Math.toDegrees, so the
                                // quarter-turn test always works in degrees whatever the mode. The
                                // fallback still goes through angleToRadians.
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            SurdSum surdVal = sineTermsFor(Math.toDegrees(ops[0].evaluate()) % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 2: {
                                // This mode converts through angleToRadians first and then to
                                // degrees for the same test.
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            SurdSum surdVal = sineTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 16: {
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        switch (counter) {
                            case 0: {
                                double angle = Math.round(ops[0].evaluate() % 360.0d * 1.0E10d) / 1.0E10d;
                                // Cosine is even, so the sign is dropped. -180 becomes 180 and
                                // gives -1, and -90 becomes 90 and gives 0.
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(ops[0].evaluate() % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 1: {
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(Math.toDegrees(ops[0].evaluate()) % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 2: {
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 17: {
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        switch (counter) {
                            case 0: {
                                // Tangent repeats every 180. Example: 225 % 180 = 45, and 270 %
                                // 180 = 90, which hits the undefined branch.
                                double angle = Math.round(ops[0].evaluate() % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(ops[0].evaluate() % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                // At ±90 the tangent is undefined, so both parts are stored as
                                // Surd.NAN instead of Math.tan's huge finite value.
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            case 1: {
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(Math.toDegrees(ops[0].evaluate()) % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            case 2: {
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 18: {
                        operand.set(Math.sinh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 19: {
                        operand.set(Math.cosh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 20: {
                        operand.set(Math.tanh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 21: {
                        operand.set(radiansToAngle(Math.asin(current.getPrimary().getBoxes()[0].evaluate())));
                        break;
                    }
                    case 22: {
                        operand.set(radiansToAngle(Math.acos(current.getPrimary().getBoxes()[0].evaluate())));
                        break;
                    }
                    case 23: {
                        operand.set(radiansToAngle(Math.atan(current.getPrimary().getBoxes()[0].evaluate())));
                        break;
                    }
                    case 24: {
                        operand.set(current.getPrimary().getBoxes()[0]);
                        break;
                    }
                    case 26: {
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // The argument must be an integer between 0 and 150. Otherwise evaluation
                        // fails. 150! is about 5.7e262, which is within double range.
                        int first = (int) ops[0].evaluate();
                        if (first != ops[0].evaluate()) {
                            return false;
                        }
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d) {
                            operand.set(factorial(first));
                            break;
                        }
                        return false;
                    }
                    case 27: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // Both arguments must be integers with 0 <= k <= n <= 150. The k >= 0 part
                        // is checked in the inner test.
                        int n = (int) ops[0].evaluate();
                        int k = (int) ops[1].evaluate();
                        if (n != ops[0].evaluate()) {
                            return false;
                        }
                        if (k != ops[1].evaluate()) {
                            return false;
                        }
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d && n >= k) {
                            if (ops[1].evaluate() >= 0.0d && ops[1].evaluate() <= 150.0d) {
                                operand.set(computeRatio(n, k));
                                break;
                            }
                            return false;
                        }
                        return false;
                    }
                    case 28: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        int n = (int) ops[0].evaluate();
                        int k = (int) ops[1].evaluate();
                        if (n != ops[0].evaluate()) {
                            return false;
                        }
                        if (k != ops[1].evaluate()) {
                            return false;
                        }
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d && n >= k) {
                            if (ops[1].evaluate() >= 0.0d && ops[1].evaluate() <= 150.0d) {
                                operand.set(computeCombination(n, k));
                                break;
                            }
                            return false;
                        }
                        return false;
                    }
                    case 29: {
                        operand.set(Math.abs(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 41: {
                        operand.set(Math.pow(3.141592653589793d, current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 43: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getBoxes();
                        // Combines a whole part with a fraction: (|a*c| + |b|) / |c|. Example:
                        // a=2, b=1, c=3 gives 7/3.
                        operand.set((Math.abs(ops[0].evaluate() * ops[2].evaluate()) + Math.abs(ops[1].evaluate())) / Math.abs(ops[2].evaluate()));
                        // Each negative part flips the sign once, so two negative parts cancel.
                        // Example: a=-2, b=-1, c=3 gives +7/3.
                        if (ops[0].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        if (ops[1].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        if (ops[2].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        // Same percent handling as the division case. When it applies, the value
                        // is scaled by 100 and the percent node is skipped.
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev();
                            break;
                        }
                        if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev().getPrev();
                        }
                        break;
                    }
                    case 150: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        operand.set(current.getPrimary().getBoxes()[2]);
                        break;
                    }
                    case 151: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        operand.set(current.getPrimary().getBoxes()[2]);
                        break;
                    }
                    case 152: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        operand.set(current.getPrimary().getBoxes()[1]);
                        break;
                    }
                    case 153: {
                        operand.set(HyperbolicMath.asinh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 154: {
                        operand.set(HyperbolicMath.acosh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    case 155: {
                        operand.set(HyperbolicMath.atanh(current.getPrimary().getBoxes()[0].evaluate()));
                        break;
                    }
                    default:
                        break;
                }
                // Stepping current onto the percent node here makes the loop's getPrev() move past
                // it. The standalone percent branch therefore never sees it again, and the flag
                // goes to applyOperators instead.
                CalcState state = new CalcState(this);
                boolean percentFlag;
                if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                    current = current.getPrev();
                    percentFlag = true;
                } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                    current = current.getPrev().getPrev();
                    percentFlag = true;
                } else {
                    percentFlag = false;
                }
                // Combines this value with what is on the stack. If state.pending is left set, the
                // expression cannot be completed and evaluation fails.
                operand.set(applyOperators(stack, operand, state, percentFlag));
                if (state.pending) {
                    return false;
                }
                stack.push(new SlotRef(this, operand, 0));
            } else if (current.getLevel() == 40) {
                if (!current.getSecondary().evaluate(slots, newX)) {
                    return false;
                }
                operand.set(current.getSecondary().operands[0]);
                CalcState state = new CalcState(this);
                boolean percentFlag = false;
                if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                    percentFlag = true;
                    current = current.getPrev();
                } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                    percentFlag = true;
                    current = current.getPrev().getPrev();
                }
                operand.set(applyOperators(stack, operand, state, percentFlag));
                if (state.pending) {
                    return false;
                }
                stack.push(new SlotRef(this, operand, 0));
            } else {
                if (current.getLevel() == 1) {
                    // look up the named variable in the slot bank
                    int index;
                    // Linear scan by name. If a name occurs more than once, the first match wins.
                    for (index = 0; index < slots.count && current.getText().compareTo(slots.names[index]) != 0; index++) {}
                    // A name that is missing, or found but not marked used, fails the evaluation.
                    if (index < slots.count && slots.used[index]) {
                        operand.set(slots.slots[index]);
                        CalcState state = new CalcState(this);
                        boolean percentFlag = false;
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            percentFlag = true;
                            current = current.getPrev();
                        } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            percentFlag = true;
                            current = current.getPrev().getPrev();
                        }
                        operand.set(applyOperators(stack, operand, state, percentFlag));
                        if (state.pending) {
                            return false;
                        }
                        stack.push(new SlotRef(this, operand, 0));
                        continue;
                    }
                    return false;
                }
                // Levels 2, 3 and 4 all take their value from newX.
                if (current.getLevel() == 2) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 3) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 4) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 44) {
                    operand.set(defaultMetrics);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 32) {
                    // Sign nodes are folded on the stack top. A 32 after a 33 leaves the 33, and a
                    // 32 after a 32 adds nothing. Only index-0 entries reach the result, so
                    // leftover signs contribute no value.
                    if (!stack.empty()) {
                        if (stack.peek().index == 33) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        } else if (stack.peek().index != 32) {
                            stack.push(new SlotRef(this, new SurdSum(), 32));
                        }
                    } else {
                        stack.push(new SlotRef(this, new SurdSum(), 32));
                    }
                } else if (current.getLevel() == 33) {
                    // A 33 toggles the sign entry on top: 33 becomes 32, and 32 becomes 33.
                    // Example: three 33 nodes in a row leave a single 33, and two leave a 32.
                    if (!stack.empty()) {
                        if (stack.peek().index == 33) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 32));
                        } else if (stack.peek().index == 32) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        } else {
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        }
                    } else {
                        stack.push(new SlotRef(this, new SurdSum(), 33));
                    }
                } else if (current.getLevel() == 34) {
                    // An operator node directly next to another operator on the stack is rejected,
                    // so input such as two binary operators in a row fails.
                    if (!stack.empty() && isOperator(stack.peek().index)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 34));
                } else if (current.getLevel() == 36) {
                    if (!stack.empty() && isOperator(stack.peek().index)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 36));
                } else if (current.getLevel() == 35) {
                    if (!stack.empty() && isOperator(stack.peek().index)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 35));
                } else if (current.getLevel() == 30) {
                    operand.set(3.141592653589793d);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 157) {
                    // a standalone percent sign turns the preceding value into a fraction
                    if (stack.empty()) {
                        // A percent with nothing already on the stack has no value to scale.
                        return false;
                    }
                    if (isOperator(stack.peek().index)) {
                        return false;
                    }
                    // Only a value entry is divided by 100. Example: 50 becomes 0.5. If a sign
                    // entry is on top, nothing changes.
                    if (stack.peek().index == 0) {
                        operand.set(stack.pop().slot.evaluate() / 100.0d);
                        stack.push(new SlotRef(this, operand, 0));
                    }
                } else if (current.getLevel() == 39) {
                    operand.set(Math.exp(1.0d));
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 0 && current.getText().length() > 0) {
                    // reject numbers with more than one decimal point or a lone point
                    int index = current.getText().indexOf(".");
                    if (index >= 0) {
                        String text = current.getText();
                        index++;
                        if (text.indexOf(".", index) >= 0 || current.getText().length() == 1) {
                            return false;
                        }
                    }
                    double arg0;
                    try {
                        arg0 = Double.valueOf(current.getText());
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    // The parsed number is passed directly as a fresh SurdSum. operand only
                    // receives the combined result.
                    operand.set(applyOperators(stack, new SurdSum(arg0), state, percentFlag));
                    if (state.pending) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                }
            }
        }
        // The result is the sum of all value entries still on the stack. Sign and operator entries
        // left over are dropped. Nodes of a level not handled above never reach the stack at all.
        while (!stack.empty()) {
            SlotRef cur = stack.pop();
            if (cur.index == 0) {
                this.operands[slotID].set(this.operands[slotID].add(cur.slot));
            }
        }
        return true;
    }
}
