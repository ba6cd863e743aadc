/*
 * Turns the left and right values of long-press, double-click and ANC settings into report codes.
 * Each public method takes a connection flag and a settings object, reads both sides, and calls
 * one private mapper per side, left first. Each mapper looks its value up in a fixed switch. It
 * either passes the key "oper_key" with an eight-digit code to BiReporter.appendServiceDate or,
 * for a value it does not list, only writes an info log. No state is kept, so the public methods
 * can be called in any order.
 */
package com.huawei.accessory.utils;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;

/**
 * Every code has the shape 06, then a connection digit, then a two-digit kind, then three value
 * digits. The connection digit is 1 when isConnected equals "1" and 2 otherwise. The kind is 01
 * for double click, 02 for long press and 07 for ANC. The last three digits are the value itself
 * on the left, or 100 plus the value on the right. For example, a connected right long press of 3
 * gives 06102103. To add a value, give it a case in both the left and right mapper of that kind
 * and fill both branches, or one side will only log.
 */
public class KeyDottingReporter {

    /***
     * 长按统计
     *
     * @param isConnected 是否连接
     * @param lpFunction  长按数据
     */
    public static void reportLongPress(String isConnected, LongPressFunction lpFunction) {
        // A null settings object ends the call silently: nothing is reported or logged for either
        // side.
        if (lpFunction == null) {
            return;
        }
        // Both sides are read before either is reported, and the left value always goes out before
        // the right.
        int leftFt = lpFunction.getLeft();
        int rightFt = lpFunction.getRight();
        // Each mapper call has exactly one effect, a report or a log line, so this method yields
        // two effects in total.
        dottingLeftLongPress(isConnected, leftFt);
        // The right side is still reported when the left value was unlisted and only logged.
        dottingRightLongPress(isConnected, rightFt);
    }

    /***
     * 双击统计
     *
     * @param isConnected 是否连接
     * @param dbFunction  双击数据
     */
    public static void reportDoubleClick(String isConnected, DoubleClickFunction dbFunction) {
        // As with long press, null returns with no report and no log.
        if (dbFunction == null) {
            return;
        }
        // A side whose value is outside 0–9 and 255 is logged, not reported, while the other side
        // still reports normally.
        int lefFt = dbFunction.getLeft();
        int rightFt = dbFunction.getRight();
        dottingLeftDoubleClick(isConnected, lefFt);
        // Left is sent before right, in the same order as long press.
        dottingRightDoubleClick(isConnected, rightFt);
    }

    /***
     * Anc 统计
     *
     * @param isConnected 是否连接
     * @param ancControl  Anc数据
     */
    public static void reportAncControl(String isConnected, ANCControlInfo ancControl) {
        // Null ANC info returns without reporting either side.
        if (ancControl == null) {
            return;
        }
        // Only 1, 2, 3, 4, 6, 7, 9, 11 and 255 produce an ANC code. So 0, 5, 8, 10, and anything
        // above 11 other than 255, are only logged.
        int leftFt = ancControl.getLeftAncControl();
        int rightFt = ancControl.getRightAncControl();
        dottingLeftAnc(isConnected, leftFt);
        // The right mapper runs whatever the left outcome was.
        dottingRightAnc(isConnected, rightFt);
    }

    /**
     * Maps a left double-click value to a code ending in the value padded to three digits. Values
     * 0–9 give 000–009 and 0xff gives 255, under 06101 when connected and 06201 otherwise. The
     * mapper returns nothing and keeps no state; its only effect is the single BiReporter or log
     * call chosen by ft.
     */
    private static void dottingLeftDoubleClick(String isConnected, int ft) {
        // Example: ft = 3 with isConnected "1" gives 06101003. The same value with "0", null or
        // "true" gives 06201003, because only the exact string "1" selects the connected code.
        switch (ft) {
            case 0:
                // With the literal first, a null isConnected selects the else branch instead of
                // throwing NullPointerException.
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101000");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201000");
                }
                // Every case ends with break. Without it a value would fall through and also send
                // the next value's code; for example, 0 would send the code for 1 as well.
                break;
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101001");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201001");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101002");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201002");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101003");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201003");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101004");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201004");
                }
                break;
            case 5:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101005");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201005");
                }
                break;
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101006");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201006");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101007");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201007");
                }
                break;
            case 8:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101008");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201008");
                }
                break;
            // 9 is the last numeric double-click case, so 10 and above reach default unless they
            // equal 255.
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101009");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201009");
                }
                break;
            // 0xff is the int 255, so this case matches only that value; -1 or 256 fall to
            // default.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101255");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201255");
                }
                break;
            // Unlisted values, such as 10 or a negative number, send nothing to BiReporter. The
            // log text names leftDoubleClickDotting(), not this method, under the tag
            // BigDateDottingTools.
            default:
                LogUtils.logInfo("BigDateDottingTools", "leftDoubleClickDotting() have not dotting");
                break;
        }
    }

    /**
     * Right double click uses the same prefixes as the left but adds 100 to the value, so 0–9 give
     * endings 100–109.
     */
    private static void dottingRightDoubleClick(String isConnected, int ft) {
        switch (ft) {
            // Example: ft = 0 gives 06101100 when connected and 06201100 when not.
            case 0:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101100");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201100");
                }
                break;
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101101");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201101");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101102");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201102");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101103");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201103");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101104");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201104");
                }
                break;
            case 5:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101105");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201105");
                }
                break;
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101106");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201106");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101107");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201107");
                }
                break;
            case 8:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101108");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201108");
                }
                break;
            // 9 is the last numeric right double-click case; its ending is 109.
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101109");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201109");
                }
                break;
            // 255 plus 100 gives the ending 355, so connected right 0xff is 06101355 and not
            // connected is 06201355.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06101355");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06201355");
                }
                break;
            // The log text names rightDoubleClickDotting(). Nothing is reported for values outside
            // 0–9 and 255.
            default:
                LogUtils.logInfo("BigDateDottingTools", "rightDoubleClickDotting() have not dotting");
                break;
        }
    }

    /**
     * Long press covers a wider range than double click: 0–16 and 0xff. Codes go under 06102 when
     * connected and 06202 otherwise, with the value itself as the last three digits.
     */
    private static void dottingLeftLongPress(String isConnected, int ft) {
        switch (ft) {
            // Example: ft = 0 connected gives 06102000, and not connected gives 06202000.
            case 0:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102000");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202000");
                }
                break;
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102001");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202001");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102002");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202002");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102003");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202003");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102004");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202004");
                }
                break;
            case 5:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102005");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202005");
                }
                break;
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102006");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202006");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102007");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202007");
                }
                break;
            case 8:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102008");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202008");
                }
                break;
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102009");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202009");
                }
                break;
            // From 10 on the value fills two digits, so 10 gives 06102010 connected and 06202010
            // not.
            case 10:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102010");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202010");
                }
                break;
            case 11:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102011");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202011");
                }
                break;
            case 12:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102012");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202012");
                }
                break;
            case 13:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102013");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202013");
                }
                break;
            case 14:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102014");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202014");
                }
                break;
            case 15:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102015");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202015");
                }
                break;
            // 16 is the highest numeric long-press value listed; it gives 06102016 or 06202016.
            case 16:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102016");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202016");
                }
                break;
            // 0xff gives 06102255 or 06202255. Every value from 17 up to 254 reaches default.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102255");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202255");
                }
                break;
            // Logged as leftLongPressDotting(); no report is sent.
            default:
                LogUtils.logInfo("BigDateDottingTools", "leftLongPressDotting() have not dotting");
                break;
        }
    }

    /**
     * Right long press takes 0–16 and 0xff like the left, with 100 added to the value. For
     * example, 5 gives 06102105 connected and 06202105 not.
     */
    private static void dottingRightLongPress(String isConnected, int ft) {
        switch (ft) {
            case 0:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102100");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202100");
                }
                break;
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102101");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202101");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102102");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202102");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102103");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202103");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102104");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202104");
                }
                break;
            case 5:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102105");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202105");
                }
                break;
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102106");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202106");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102107");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202107");
                }
                break;
            case 8:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102108");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202108");
                }
                break;
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102109");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202109");
                }
                break;
            // 10 plus 100 gives 110, so 06102110 connected and 06202110 not.
            case 10:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102110");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202110");
                }
                break;
            case 11:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102111");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202111");
                }
                break;
            case 12:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102112");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202112");
                }
                break;
            case 13:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102113");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202113");
                }
                break;
            case 14:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102114");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202114");
                }
                break;
            case 15:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102115");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202115");
                }
                break;
            // 16 plus 100 gives 116, so 06102116 or 06202116.
            case 16:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102116");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202116");
                }
                break;
            // 0xff becomes 355 here, giving 06102355 or 06202355.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06102355");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06202355");
                }
                break;
            // Values outside 0–16 and 255 are logged as rightLongPressDotting() and not reported.
            default:
                LogUtils.logInfo("BigDateDottingTools", "rightLongPressDotting() have not dotting");
                break;
        }
    }

    /**
     * Left ANC lists only 1, 2, 3, 4, 6, 7, 9, 11 and 0xff, under 06107 when connected and 06207
     * otherwise, with the value as the last three digits. Unlike the key mappers, 0 has no case
     * here.
     */
    private static void dottingLeftAnc(String isConnected, int ft) {
        switch (ft) {
            // Example: 1 with isConnected "1" gives 06107001; with any other string or null it
            // gives 06207001.
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107001");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207001");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107002");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207002");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107003");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207003");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107004");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207004");
                }
                break;
            // 5 is not in the list, so it goes to default; likewise 8 and 10 further down.
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107006");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207006");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107007");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207007");
                }
                break;
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107009");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207009");
                }
                break;
            // 11 is the highest numeric ANC value listed, so 12 up to 254 fall to default.
            case 11:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107011");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207011");
                }
                break;
            // 0xff gives 06107255 or 06207255.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107255");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207255");
                }
                break;
            // Logged as leftANCDotting() with no report.
            default:
                LogUtils.logInfo("BigDateDottingTools", "leftANCDotting() have not dotting");
                break;
        }
    }

    /**
     * Right ANC accepts the same nine values as the left and adds 100 to each. For example, 11
     * gives 06107111 connected and 06207111 not.
     */
    private static void dottingRightAnc(String isConnected, int ft) {
        switch (ft) {
            case 1:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107101");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207101");
                }
                break;
            case 2:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107102");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207102");
                }
                break;
            case 3:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107103");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207103");
                }
                break;
            case 4:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107104");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207104");
                }
                break;
            // The jump from 4 to 6 matches the left mapper, so a value of 5 is logged on both
            // sides.
            case 6:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107106");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207106");
                }
                break;
            case 7:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107107");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207107");
                }
                break;
            case 9:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107109");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207109");
                }
                break;
            case 11:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107111");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207111");
                }
                break;
            // 0xff maps to 06107355 or 06207355.
            case 0xff:
                if ("1".equals(isConnected)) {
                    BiReporter.appendServiceDate("oper_key", "06107355");
                } else {
                    BiReporter.appendServiceDate("oper_key", "06207355");
                }
                break;
            // Logged as rightANCDotting(); nothing reaches BiReporter.
            default:
                LogUtils.logInfo("BigDateDottingTools", "rightANCDotting() have not dotting");
                break;
        }
    }
}
