/*
 * Wraps a single function-setting result code, where 0 to 3 encode left or right ear success or
 * failure. isSuccess folds the two success codes into one flag, and toString maps each code to a
 * Chinese label.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 功能设置结果
 */
public class FunctionSetResult {

    /**
     * 左耳设置成功结果码
     */
    public static final int RESULT_LEFT_SUCCESS = 0;

    /**
     * 左耳设置失败结果码
     */
    public static final int RESULT_LEFT_FAIL = 1;

    /**
     * 右耳设置成功结果码
     */
    public static final int RESULT_RIGHT_SUCCESS = 2;

    /**
     * 右耳设置失败结果码
     */
    public static final int RESULT_RIGHT_FAIL = 3;

    /**
     * 设置结果
     */
    private int result = -1;

    /**
     * Only codes 0 and 2 count as success, so the initial -1 and any unknown code both read as
     * failure.
     */
    public boolean isSuccess() {
        return result ==  RESULT_LEFT_SUCCESS || result == RESULT_RIGHT_SUCCESS;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Any code outside 0 to 3, including the unset -1, falls to the default unknown-error
        // label.
        String functionResult;
        switch (result) {
            case RESULT_LEFT_SUCCESS:
                functionResult = "左成功";
                break;
            case RESULT_LEFT_FAIL:
                functionResult = "左失败";
                break;
            case RESULT_RIGHT_SUCCESS:
                functionResult = "右成功";
                break;
            case RESULT_RIGHT_FAIL:
                functionResult = "右失败";
                break;
            default:
                functionResult = "未知错误";
                break;
        }
        return functionResult;
    }
}
