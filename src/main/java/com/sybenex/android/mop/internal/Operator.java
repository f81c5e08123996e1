/*
 * Nothing here calls perform or passes data along; each subclass must read getNextOperator and
 * call its perform itself.
 */
package com.sybenex.android.mop.internal;

/**
 * One step of a chain. A step does its work in perform and hands its results on to the next step;
 * the last step has no next operator.
 */
public abstract class Operator {

    /**
     * Null until set, which marks the end of the chain.
     */
    private Operator mNextOperator;

    public abstract void perform(Object... data);

    public Operator getNextOperator() {
        return mNextOperator;
    }

    /**
     * Returns next, so a chain reads a.setNextOperator(b).setNextOperator(c).
     */
    public Operator setNextOperator(Operator next) {
        mNextOperator = next;
        return next;
    }
}
