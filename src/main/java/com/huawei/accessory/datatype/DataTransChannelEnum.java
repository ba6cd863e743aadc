/*
 * Two constants, SPP then BLE, so their ordinals are 0 and 1.
 */
package com.huawei.accessory.datatype;

public enum DataTransChannelEnum {

	/**
	 * 经典蓝牙连接通道
	 */
	SPP,
	/**
	 * 低功耗蓝牙连接通道
	 */
	BLE
	
	
	
}
