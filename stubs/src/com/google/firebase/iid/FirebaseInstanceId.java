// Stands in for com.google.firebase.iid.FirebaseInstanceId of Firebase Instance ID (not served): an instance id and token made once and kept in the app's preferences, handed out as a completed Task.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (!prefs.contains("id")) {
            // The id and token are made here from random UUIDs with no network call, whereas the
            // Firebase class gets its token from the Firebase servers.
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit()
                    .putString("id", id)
                    .putString("token", id + ":" + UUID.randomUUID().toString().replace("-", ""))
                    .putLong("creation_time", System.currentTimeMillis())
                    .commit();
        }
        return Tasks.forResult(new InstanceIdResult(prefs.getString("id", null),
                prefs.getString("token", null)));
    }

    public long getCreationTime() {
        return prefs.getLong("creation_time", 0);
    }
}
