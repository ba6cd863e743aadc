/*
 * Public mutable fields with no checks; both ids start at 0.
 */
package com.huawei.accessory.datatype;

/**
 * 这个对象是记录服务id和命令id的对象
 */
public class DataHeader {
	
    public int serviceId = 0;
    public int commandId = 0;
    
}
