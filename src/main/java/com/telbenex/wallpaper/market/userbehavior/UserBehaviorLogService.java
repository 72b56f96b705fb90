/*
 * Bound service that returns a new RemoteLogStub from each onBind, so calls made through
 * LogServiceClient end in UserBehaviorLog.report inside this service's process.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UserBehaviorLogService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteLogStub();
    }
}
