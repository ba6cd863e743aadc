/*
 * Converts float to int by cast, truncating toward zero: -2.9f gives -2.
 */
package com.huawei.accessory.utils;

public  class MathUtils<T>{

    public static int toInt(float f){
        return (int) f;
    }
}
