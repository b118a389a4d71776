// Stand-in for the Firebase JobDispatcher library: the job lifetime has no effect here.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
