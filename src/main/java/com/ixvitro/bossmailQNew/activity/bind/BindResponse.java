package com.ixvitro.bossmailQNew.activity.bind;

/**
 * Reply of the bind/unbind HTTP calls: the JSON fields "ret" (0 = success, otherwise an error code),
 * "msg" and "data".
 */
public class BindResponse {
    private int ret;
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BindResponse [ret=" + ret + ", msg=" + msg + ", data=" + data + "]";
    }
}
