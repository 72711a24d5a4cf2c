/*
 * Plain holder for one attachment's header and content together with their lengths; the header
 * length starts at 4.
 */
package com.ixvitro.bossmailQNew.socket.data;

public class MessageAttach
{
    public int attachHeadLen = 4; // 附件头长度

    public String attachHead; // 附件头

    public int attachContentLen; // 附件内容长度

    public String content; // 附件内容
}
