/*
 * Pairs an ActivityFinishClickListener owner with a ViewCallbackHandler that the constructor
 * builds with this holder as its argument.
 */
package app.devices;

import app.protect.ViewCallbackHandler;

public final class ControllerHolder {

    public final ActivityFinishClickListener owner;
    public final ViewCallbackHandler helper;

    public ControllerHolder(ActivityFinishClickListener owner) {
        this.owner = owner;
        this.helper = new ViewCallbackHandler(this);
    }
}
