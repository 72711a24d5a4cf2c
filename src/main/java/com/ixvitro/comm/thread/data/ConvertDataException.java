/*
 * Signals a failure while turning received bytes into message fields; being an IOException, it is
 * caught by IOException handlers.
 */
package com.ixvitro.comm.thread.data;

import java.io.IOException;

/**
 * 
 * 描述: 字节转换异常
 */
public class ConvertDataException extends IOException {


    private static final long serialVersionUID = -1470591784471633999L;

    public ConvertDataException(String message) {
        super(message);
    }

    public ConvertDataException() {
        super();

    }

}
