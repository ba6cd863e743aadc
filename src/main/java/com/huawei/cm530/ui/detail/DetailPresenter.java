/*
 * Gives MainPresenter the detail screen as its callback together with the fixed string
 * "luteResult".
 */
package com.huawei.cm530.ui.detail;

import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

public class DetailPresenter  extends MainPresenter
{

    private final String tag;

    DetailPresenter(DeviceStateCallback context)
    {
        super(context, "luteResult");
        tag = "LuteDetailPresent";
    }
}
