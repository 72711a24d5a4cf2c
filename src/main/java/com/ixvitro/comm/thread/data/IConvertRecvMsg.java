package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 
 * 描述:转换接受到的字节消息体;
 */
public interface IConvertRecvMsg {


    /**
     * 
     * 描述: 通过字节转换器进行转换
     * @param dataParser  字节数组转换器
     * @throws ConvertDataException
     */
    void convertByDp(DataParser dataParser) throws ConvertDataException;
}
