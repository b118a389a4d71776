// Stand-in for the Firebase JobDispatcher library: the execution window has no effect here; jobs start at once.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /**
     * Both window bounds are ignored.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
