// Stand-in for the Firebase JobDispatcher library: the parameters of a started job; they carry nothing here.
package com.firebase.jobdispatcher;

/**
 * No tag or extras, unlike the library's.
 */
public final class JobParameters {
    JobParameters() {
    }
}
