/*
 * Service-side binder that passes each logUserBehavior call from a bound client straight to
 * UserBehaviorLog.report in the service's process.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.os.RemoteException;

import com.telbenex.userbehavior.IUserBehaviorLogService;

public class RemoteLogStub extends IUserBehaviorLogService.Stub {
    @Override
    public void logUserBehavior(boolean raw, String model, String[] args) throws RemoteException {
        UserBehaviorLog.report(raw, model, args);
    }
}
