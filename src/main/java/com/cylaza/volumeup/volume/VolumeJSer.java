/*
 * JobDispatcher job whose only work is to start VolumeSer through ConfigHelper. onStartJob returns
 * false because nothing is left running after it returns, and onStopJob returns false so a stopped
 * job is not retried.
 */
package com.cylaza.volumeup.volume;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class VolumeJSer extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        ConfigHelper.startVolumeWork(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
