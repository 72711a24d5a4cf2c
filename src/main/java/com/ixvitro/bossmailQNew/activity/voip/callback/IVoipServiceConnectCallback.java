/*
 * The same connect and disconnect callback pair, which MyVoipServiceConnection uses to relay its
 * binding state.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * @ClassName: IVoipServiceConnectCallback
 * @Description: 用于监听服务的链接状态
 */
public interface IVoipServiceConnectCallback {

    public void onServiceConnect(ComponentName name, IBinder service);

    public void onServiceDisconnect();
}
