// Stand-in for the Facebook Audience Network SDK: the error every load reports, as no ad server answers.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the SDK's AdError.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
