/*
 * Callback for a bound service's two events: connect, which passes the component name and binder,
 * and disconnect.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * @ClassName: IRegisterServiceConnectCallback
 * @Description: 用于监听服务的链接状态
 */
public interface IRegisterServiceConnectCallback {

    public void onRegisterServiceConnect(ComponentName name, IBinder service);

    public void onRegisterServiceDisconnect();
}
