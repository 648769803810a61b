package com.draverio.engineercal;

/*
 *
 * 누산기와 그 번호를 묶어 나타낸다.
 *
 */

class SlotRef
{
    final EquationRenderer owner;

    public SurdSum value;	// 누산기
    /**
     * The level of the node this entry stands for: 0 for a value, 32 or 33 for a sign, 34, 35 or
     * 36 for an operator.
     */
    int level;

    SlotRef(EquationRenderer owner, SurdSum value, int level)
    {
        this.owner = owner;
        this.value = value;
        this.level = level;
    }

}
