/*
 * Relays a bound service's connect and disconnect events to one statically held
 * IVoipServiceConnectCallback and mirrors them in VoipModel's voip-service flag. Each event
 * forwards to the callback first, then updates the flag.
 */
package com.ixvitro.bossmailQNew.activity.voip.conn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvitro.bossmailQNew.activity.voip.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipServiceConnectCallback;

/**
 * @ClassName: MyVoipServiceConnection
 * @Description: 监听VoipService服务的链接状态
 */
public class MyVoipServiceConnection implements ServiceConnection {

    /**
     * Static, so every instance of this connection shares one callback. A later set replaces it,
     * and null detaches it.
     */
    private static IVoipServiceConnectCallback voipServiceConnCallback;

    /*
     * @Description voip在启动service时，监听service的状态
     *
     */
    public static void setVoipServiceConnCallback(IVoipServiceConnectCallback voipServiceConnCallback) {
        MyVoipServiceConnection.voipServiceConnCallback = voipServiceConnCallback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {


        if (voipServiceConnCallback != null) {
            voipServiceConnCallback.onServiceConnect(name, service);
        }

        // This runs after the callback, so during the callback VoipModel still reports the old
        // value.
        VoipModel.getInstance().setIsRegisterVoipService(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        if (voipServiceConnCallback != null) {
            voipServiceConnCallback.onServiceDisconnect();
        }

        VoipModel.getInstance().setIsRegisterVoipService(false);
    }
}
