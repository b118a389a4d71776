// Stand-in for the Firebase JobDispatcher library: a job is its service; the timing settings have no effect here.
package com.firebase.jobdispatcher;

public class Job {
    final Class<? extends JobService> service;

    private Job(Class<? extends JobService> service) {
        this.service = service;
    }

    public static class Builder {
        private Class<? extends JobService> service;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /**
         * These setters discard their arguments; only setService reaches the built Job, unlike the
         * library.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Job build() {
            return new Job(service);
        }
    }
}
