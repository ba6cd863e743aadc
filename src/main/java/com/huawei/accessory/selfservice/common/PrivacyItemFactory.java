/*
 * Builds privacy-statement links. Each LinkSpec carries display text, a colour resource id and an
 * Intent that opens UserPrivacyStatementActivity. The statement type and title are passed as
 * extras under the keys "textType" and "title".
 */
package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.content.Intent;

import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.ui.remotedetection.UserPrivacyStatementActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.LinkSpec;

/**
 * 隐私声明链接工厂
 *
 */

public class PrivacyItemFactory {
    /**
     * 创建LinkSpec对象
     *
     * @param context     上下文
     * @param type        类型
     * @param title       标题
     * @param linkSpecTxt LinkSpec 内容
     * @return LinkSpec对象
     */
    public static LinkSpec createPrivacyItem(Context context, int type, String title, String linkSpecTxt) {
        LinkSpec linkSpec;
        linkSpec = new LinkSpec();
        // A colour resource id is stored here, not a resolved colour value.
        linkSpec.setColor(R.color.smarthome_functional_blue);
        linkSpec.setContent(linkSpecTxt);
        // The Intent is built by createPrivacyIntent, which can also be called alone when no link
        // object is needed.
        linkSpec.setIntent(createPrivacyIntent(context, type, title));
        return linkSpec;
    }

    /**
     * 创建打开隐私声明页面的Intent
     */
    public static Intent createPrivacyIntent(Context context, int type, String title) {
        Intent intent = new Intent(context, UserPrivacyStatementActivity.class);
        intent.putExtra("textType", type);
        intent.putExtra("title", title);
        return intent;
    }
}
