/*
 * Receives the outcome of a sent command: success with the received buffer, failure, or parsing of
 * the result bytes.
 */
package com.ixvitro.comm.thread.data;

/**
 * 
 * 描述: 命令回调函数对象
 */
public interface IMessageCallBack {

    /**
     * 
     * 描述:消息发送成功后的处理调用
     */
    public void doSendSuccess(byte[] mRecvBuffer);

    /**
     * 
     * 描述: 消息发送失败的处理调用
     */
    public void doSendFailure();

    public void handleResult(byte[] mRecvBuffer) throws ConvertDataException;





}
