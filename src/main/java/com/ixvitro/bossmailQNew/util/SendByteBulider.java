/*
 * Appends message fields back to back into one growing byte array, with no alignment or length
 * prefix. Numbers go through the DataUtil encoders, strings end with one zero byte, and getBytes
 * returns everything written so far.
 */
package com.ixvitro.bossmailQNew.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 发送的byte数组的builder
 */
public class SendByteBulider {

    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private DataOutputStream oos = new DataOutputStream(baos);

    public void addNode(short node) throws IOException {
        oos.write(DataUtil.toHL(node));
    }
    
    /**
     * The long is cast to int first, so only its low 32 bits are encoded; addNode3 does the same.
     */
    public void addNode(long node) throws IOException{
        oos.write(DataUtil.toHL((int)node));
    }
    
    public void addNode3(long node) throws IOException {
        oos.write(DataUtil.toHL3((int)node));
    }
    
    public void addNodeL(long node) throws IOException{
        oos.write(DataUtil.toHL2(node));
    }
    
    /**
     * A null or empty string still writes the zero terminator, so the field is never dropped.
     */
    public void addNode(String node) throws IOException {
        if(node != null && !node.equals("")){
           oos.write(node.getBytes()); 
        }
        oos.write(new byte[1]); 
    }
    
    public void addNode(byte[] datas) throws IOException {
        oos.write(datas);
    }
    
    
    public byte[] getBytes() {
        return baos.toByteArray();
    }

}
