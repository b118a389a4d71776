// Stand-in for the Firebase JobDispatcher library: no Play-services scheduler here; the driver only holds the context.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    /**
     * Read by FirebaseJobDispatcher to start services.
     */
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
