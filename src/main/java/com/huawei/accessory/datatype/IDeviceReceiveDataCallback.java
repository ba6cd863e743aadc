/*
 * One-method callback that hands over raw bytes, without any sender address.
 */
package com.huawei.accessory.datatype;

/**
 * 接收数据的接口
 */
public interface IDeviceReceiveDataCallback {

	
	
	public void deviceReceiveData(byte[] data);
	
}
