/*
 * Off and on, as the 0 and 1 that setSwitchState requests send under "state".
 */
package com.belmeno.mgpa.superframe;

public enum SwitchState {
    OFF(0),
    ON(1);

    private final int state;

    SwitchState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
