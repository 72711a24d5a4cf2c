/*
 * Relays the binding state of a bound service to one statically held
 * IRegisterServiceConnectCallback and records it in VoipModel's register-service flag. Android
 * calls onServiceConnected and onServiceDisconnected. Each one forwards to the callback when one
 * is set, then updates the flag.
 */
package com.ixvitro.bossmailQNew.activity.voip.conn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvitro.bossmailQNew.activity.voip.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.callback.IRegisterServiceConnectCallback;

/**
 * @ClassName: MyVoipRegisterServiceConnection
 * @Description: 监听VoipRegisterService服务的链接状态
 */
public class MyVoipRegisterServiceConnection implements ServiceConnection {

    /**
     * Static, so every instance of this connection reports to the same callback. A later set
     * replaces it, and setting null detaches it.
     */
    private static IRegisterServiceConnectCallback iRegisterServiceConnectCallback;

    /*
     * @Description voip在启动service时，监听service的状态
     *
     */
    public static void setiRegisterServiceConnectCallback(IRegisterServiceConnectCallback iRegisterServiceConnectCallback) {
        MyVoipRegisterServiceConnection.iRegisterServiceConnectCallback = iRegisterServiceConnectCallback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        if (iRegisterServiceConnectCallback != null) {
            iRegisterServiceConnectCallback.onRegisterServiceConnect(name, service);
        }

        // The flag is set after the callback has run, so a callback that reads VoipModel still
        // sees the previous value.
        VoipModel.getInstance().setIsRegisterServiceRegister(true);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        if (iRegisterServiceConnectCallback != null) {
            iRegisterServiceConnectCallback.onRegisterServiceDisconnect();
        }

        VoipModel.getInstance().setIsRegisterServiceRegister(false);

    }
}
