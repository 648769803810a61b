package com.draverio.engineercal;

/**
 * Pairs an equation renderer with a missingOperand flag, which is false at construction.
 */
class CalcState
{
    final EquationRenderer calc;
    boolean missingOperand;
    CalcState(EquationRenderer calc)
    {
        this.calc   = calc;
        this.missingOperand = false;
    }
}
