/*
 * Shows a sound quality mode as a button card with an on or off icon. The presenter is created on
 * the first visibility change with this card as its view. onResume asks the presenter to refresh,
 * which needs that visibility change to have happened first. State values reported through
 * setSoundQualityState pick the icon and are also written into the card info, which setCardInfo
 * must have supplied beforehand.
 */
package com.huawei.productfeature.eqadjust.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.productfeature.R;
import com.huawei.productfeature.cardlayout.model.SoundQualityInfo;
import com.huawei.productfeature.qualitymode.QualityModePresenter;
import com.huawei.productfeature.qualitymode.sound.SoundQualityView;

/**
 * Sound quality card view
 *
 */
public class SoundQualityCard extends CarButtonWidget implements CardCallback, SoundQualityView {
    private static final String TAG = "SoundQualityCard";

    private QualityModePresenter controller;

    private SoundQualityInfo cardInfo;

    public SoundQualityCard(Context context) {
        super(context);
    }

    public SoundQualityCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        controller.onStateChanged();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onVisibilityChanged(boolean isConnected) {
        initController();
        // An expanded card info shows the card as connected whatever the real link state is.
        if (cardInfo != null && cardInfo.isExpanded2()) {
            setConnectState(true);
        } else {
            setConnectState(isConnected);
        }
        // Disconnecting hides the update mark; reconnecting does not show it again here.
        if (!isConnected) {
            setIsShowUpdate(false);
        }
    }

    @Override
    public void onDestroy() {
    }

    private void initController() {
        if (controller != null) {
            return;
        }

        controller = new QualityModePresenter(this);
    }

    @Override
    public void setCardInfo(CardInfo cardInfo) {
        // Other card info types are ignored and keep any earlier value.
        if (cardInfo instanceof SoundQualityInfo) {
            SoundQualityInfo soundQualityInfo = (SoundQualityInfo) cardInfo;
            this.cardInfo = soundQualityInfo;
        }
    }

    @Override
    public void setSoundQualityState(int state) {
        LogUtils.logInfo(TAG, "Sound Quality state is " + state);
        // A state of -1 leaves the icon and status untouched.
        if (state == -1) {
            return;
        }

        switch (state) {
            case 0:
                setSoundStatus(true);
                cardInfo.setIconRes(R.mipmap.ic_hd_audio);
                setFIcon(R.mipmap.ic_hd_audio);

                break;
            case 1:
            // States 1 and 2 both show the off icon; for example, state 2 sets the status to false
            // and stores the off icon in the card info.
            case 2:
                setSoundStatus(false);
                cardInfo.setIconRes(R.mipmap.ic_hd_audio_off);
                setFIcon(R.mipmap.ic_hd_audio_off);

                break;
            default:
                LogUtils.logError(TAG, "not support the state :" + state);
                break;
        }
    }

    /**
     * Public, as CardCallback declares it: the page passes configuration changes on to its cards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
