package com.telbenex.wallpaper.market.userbehavior;

import android.os.RemoteException;

import com.telbenex.userbehavior.IUserBehaviorLogService;

public class RemoteLogStub extends IUserBehaviorLogService.Stub {
    @Override
    public void logUserBehavior(boolean sent, String model, String[] args) throws RemoteException {
        UserBehaviorLog.report(sent, model, args);
    }
}
