/*
 * Declares a byte-array compression operation that may throw IOException.
 */
package com.ixvitro.bossmailQNew.util;

import java.io.IOException;

/**
 * 压缩接口
 */
public interface ICompress {
	public byte[] compress(byte[] data) throws IOException;
}
