/*
 * Bytes arrive alone or with a strMacAddr string, and implementers must supply both overloads.
 */
package com.huawei.accessory.datatype;

public interface ReceiveDataInterface {
	
	public void receiveData(byte[] data);
	
	public void receiveData(byte[] data, String strMacAddr);

}
