// Stand-in for the Firebase JobDispatcher library: scheduling a job starts its JobService at once.
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        // Ignores tag, trigger and recurrence; runs the job once per call.
        driver.context.startService(new Intent(driver.context, job.service));
    }
}
