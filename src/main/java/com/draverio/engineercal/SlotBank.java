package com.draverio.engineercal;

/*
 *
 * 변수 저장고
 *
 *
 */

public class SlotBank
{
    /**
     * The constructor and clear set count to 0.
     */
    public int count = 0;		// 변수의 개수
    public String names[] = new String[255];
    public SurdSum slots[] = new SurdSum[255];
    public boolean used[] = new boolean[255];

    public SlotBank()
    {
        for (int i=0; i<255; i++)
        {
            used[i] = false;
            slots[i] = new SurdSum();
        }

        count = 0;
    }

    // 모든 변수를 초기화한다.
    public void clear()
    {
        // The SurdSum objects are reused and zeroed, not replaced, so existing references to a
        // slot stay valid.
        for (int i=0; i<255; i++)
        {
            used[i] = false;
            slots[i].setZero();
        }
        count = 0;
    }

}
