package com.dalnotix.android;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side stand-in for Firebase's token service, which can't be reached here: the app's own
 * FirebaseInstanceId.getInstance() runs, and getInstanceId() answers with a fixed instance id and
 * registration token, as Firebase does once it has one. Use with
 * {@code @Config(shadows = ShadowFirebaseInstanceId.class)}.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** The registration token that Firebase hands the app. */
    public static final String TOKEN = "fcm-token-robolectric";

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "fcm-instance-robolectric";
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
