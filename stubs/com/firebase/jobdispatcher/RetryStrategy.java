// Stand-in for the Firebase JobDispatcher library: the retry strategy has no effect here; jobs are not retried.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
