/*
 * Android bound service that hands clients the IBinder of a ServiceBinder, creating it on the
 * first bind and releasing it when clients unbind.
 */
package com.huawei.remoteplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.dmpbase.PlayerLog;

public class RemoteService extends Service {

    private static final String TAG = "RemoteService";

    private ServiceBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        PlayerLog.i(TAG, "onBind");
        // The binder is created lazily and reused for later onBind calls until onUnbind clears it.
        if (binder == null) {
            binder = new ServiceBinder(this);
        }
        return binder.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PlayerLog.i(TAG, "onUnbind");
        super.onUnbind(intent);

        if (binder != null) {
            binder.releaseBinder();
            binder = null;
        }
        // Returning true asks the system to call onRebind when new clients bind after all have
        // unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        PlayerLog.i(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        PlayerLog.i(TAG, "onCreate：");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        PlayerLog.i(TAG, "onDestroy：");
        super.onDestroy();
    }
}
