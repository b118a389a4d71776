// Stand-in for the Google consent SDK: no consent server here; the status stays as set in the app.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
