// Stand-in for the Bmob cloud SDK's entry point (an SMS sign-in service that can't be had here):
// it only remembers the application id the app hands it.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    static String applicationId;

    public static void initialize(Context context, String applicationId) {
        Bmob.applicationId = applicationId;
    }
}
