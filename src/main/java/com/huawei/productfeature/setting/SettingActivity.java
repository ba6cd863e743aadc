/*
 * Builds a settings page whose cards come from the launching intent. initView sets up the app
 * bar's back icon and title, then reads the integer list "Supported_Functions_List". For each
 * recognised id it creates a card, appends it to the vertical list and registers it with the base
 * activity. The page closes itself when that list is missing. initListener uses backIcon, which
 * only initView assigns, so it must run after initView.
 */
package com.huawei.productfeature.setting;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.productfeature.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.productfeature.healthalerts.HealthAlertsCard;
import com.huawei.productfeature.weardetection.WearDetectionCard;

import java.util.ArrayList;

public class SettingActivity extends BaseFeatureActivity {
    private LinearLayout cardList;
    private ImageView backIcon;

    @Override
    protected void initListener() {
        backIcon.setOnClickListener(view->onBackClicked(view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        ViewGroup mainGroup = findViewById(R.id.main_appbar);
        // The back icon lives in a ViewStub inside the app bar. Inflating replaces the stub in the
        // hierarchy, so this can only be done once per stub.
        ViewStub backStub = mainGroup.findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View backView = backStub.inflate();
        backIcon = backView.findViewById(R.id.hwappbarpattern_navigation_icon);
        backIcon.setImageResource(R.drawable.ic_public_back);
        backIcon.setVisibility(View.VISIBLE);

        TextView titleView = mainGroup.findViewById(R.id.hwappbarpattern_title);
        titleView.setText(R.string.accessory_setting);

        cardList = findViewById(R.id.ll_list);
        if(getIntent() != null){
            ArrayList<Integer> functionIdArray = getIntent().getIntegerArrayListExtra("Supported_Functions_List");
            // With no list extra there is nothing to show, so the page closes before adding any
            // card.
            if(functionIdArray == null){
                finish();
                return;
            }
            // Ids are handled in list order, so cards appear in that order. Unknown ids are
            // skipped, and a repeated id adds another card.
            for(int i = 0; i < functionIdArray.size(); ++i){
                switch (functionIdArray.get(i)) {
                    case 1:
                        WearDetectionCard wearDetectionCard = new WearDetectionCard(this, null);
                        addCard(wearDetectionCard);
                        registerCard(wearDetectionCard);
                        break;
                    case 2:
                        HealthAlertsCard healthAlertsCard = new HealthAlertsCard(this, null);
                        addCard(healthAlertsCard);
                        registerCard(healthAlertsCard);
                        // This extra can only turn the switch on: it marks the new card's switch
                        // as successfully set to on. When it is absent or false, the card keeps
                        // its initial state.
                        if(getIntent().getBooleanExtra("HealthAlerts_Status", false))
                            healthAlertsCard.setSwitchState(true, true);
                        break;
                }
            }
        }
    }

    private void addCard(View card){
        cardList.addView(card);
        // Every card after the first gets 24 dp of top padding, so gaps appear only between cards.
        // For example, with two cards only the second is padded.
        if(cardList.indexOfChild(card) != 0){
            card.setPadding(0, DensityUtils2.dpToPx(24f), 0, 0);
        }
    }

    /**
     * 回退点击
     * @param view view
     */
    private void onBackClicked(View view) {
        finish();
    }
}
