package com.draverio.engineercal;

/*
 *
 * 누산기와 그 번호를 묶어 나타낸다.
 *
 */

class SlotRef
{
    final EquationRenderer owner;

    public SurdSum slot;	// 누산기
    /**
     * This is the slot's number, so callers need not search for it.
     */
    int index;

    SlotRef(EquationRenderer that, SurdSum s, int i)
    {
        this.owner = that;
        slot = s;
        index = i;
    }

}
