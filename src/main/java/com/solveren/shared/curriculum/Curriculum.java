/*
 * Lists the curricula, each flagged structured or not through isStructured; all constants pass
 * true except COACH and FREE.
 */
package com.solveren.shared.curriculum;

public enum Curriculum 
{
    NDPP(true),
    OP(true),
    HTN(true),
    PHTN(true),
    VIP(true),
    DBM(true),
    DBMKO(true),
    CDH(true),
	HW(true),
	NDPPV2(true),
    COACH(false),
    FREE(false);

    private boolean isStructured;

    Curriculum (boolean isStructured) 
    {
        this.isStructured = isStructured;
    }

    public boolean isStructured() 
    {
        return this.isStructured;
    }
}
