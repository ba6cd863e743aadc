/*
 * Holds double- and triple-click set results, per-side component configs, a function list and an
 * error code. Each value is read and written through a matching getter and setter with no checks.
 */
package com.huawei.accessory.protocol.mbb;

import java.util.List;

public class BTClickInformation {
    /**
     * Fields start with a capital letter while setter parameters start lowercase, which is why the
     * setters assign without this. Giving a parameter the field's exact name would make the
     * assignment target the parameter and leave the field unchanged.
     */
    private int DoubleClick_set_result ;
    private int TripleClick_set_result ;
    private int DoubleClickleft_component_config;
    private int DoubleClickright_component_config;
    private int TripleClickleft_component_config;
    private int TripleClickright_component_config;
    /**
     * Defaults to null and is stored by reference: the getter returns the very list passed to the
     * setter, so later edits to that list show here.
     */
    private List<Integer> DoubleClick_function_list;

    /**
     * errorCode and the other int fields read 0 until set.
     */
    private int errorCode;

    public int getDoubleClick_set_result() {
        return DoubleClick_set_result;
    }

    public void setDoubleClick_set_result(int doubleClick_set_result) {
        DoubleClick_set_result = doubleClick_set_result;
    }

    public int getTripleClick_set_result() {
        return TripleClick_set_result;
    }

    public void setTripleClick_set_result(int tripleClick_set_result) {
        TripleClick_set_result = tripleClick_set_result;
    }

    public int getDoubleClickleft_component_config() {
        return DoubleClickleft_component_config;
    }

    public void setDoubleClickleft_component_config(int doubleClickleft_component_config) {
        DoubleClickleft_component_config = doubleClickleft_component_config;
    }

    public int getDoubleClickright_component_config() {
        return DoubleClickright_component_config;
    }

    public void setDoubleClickright_component_config(int doubleClickright_component_config) {
        DoubleClickright_component_config = doubleClickright_component_config;
    }

    public int getTripleClickleft_component_config() {
        return TripleClickleft_component_config;
    }

    public void setTripleClickleft_component_config(int tripleClickleft_component_config) {
        TripleClickleft_component_config = tripleClickleft_component_config;
    }

    public int getTripleClickright_component_config() {
        return TripleClickright_component_config;
    }

    public void setTripleClickright_component_config(int tripleClickright_component_config) {
        TripleClickright_component_config = tripleClickright_component_config;
    }


    public List<Integer> getDoubleClick_function_list() {
        return DoubleClick_function_list;
    }

    public void setDoubleClick_function_list(List<Integer> doubleClick_function_list) {
        DoubleClick_function_list = doubleClick_function_list;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
