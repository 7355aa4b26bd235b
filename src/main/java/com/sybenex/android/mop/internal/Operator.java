/*
 * A chain is a linked list through nextOperator, and the last step's next is null.
 */
package com.sybenex.android.mop.internal;

/**
 * One step of a chain of steps: a.setNext(b).setNext(c) runs a, then b, then c, each step handing
 * on to nextOperator when it is done.
 */
public abstract class Operator {
    protected Operator nextOperator;

    /**
     * Receives the arguments for this step; passing control on means calling nextOperator.perform
     * explicitly.
     */
    public abstract void perform(Object... objects);

    /**
     * Returns next, so that the calls chain.
     */
    public Operator setNext(Operator next) {
        // Replaces any earlier next. Because the call returns next rather than this, the caller
        // must keep a reference to the head to start the chain.
        nextOperator = next;
        return next;
    }
}
