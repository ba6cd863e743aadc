/*
 * Entry screen of the hearing custom settings flow: it scales the hearing image to its layout,
 * builds a StartPresenter over the model for the "mac" argument and starts the permission check at
 * once. Tapping start only proceeds when the audio recording and both storage permissions are
 * granted; then it reports an analytics key and asks the presenter to move to the ready page.
 * Permission results feed back into the same check, and a denial without a rationale leads to a
 * dialog that can open the app's system settings.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.image.ViewImageResizer;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * Start page of the hearing custom settings; asks for the audio and storage permissions.
 */
public class HearingStartFragment extends BaseFragment {

    private HwButton startButton;
    private ConstraintLayout rootLayout;
    private ImageView hearingImage;

    private StartPresenter presenter;

    private int permissionIndex = 0;
    /**
     * Order matters: index 0 is the audio permission, which checkAndRequestPermissions requests
     * under code 1; any other index is handled by a storage request under code 2.
     */
    private String[] permissionList = new String[]{
        "android.permission.RECORD_AUDIO",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"};

    @Override
    protected void initViews(View v) {
        startButton = v.findViewById(R.id.bt_start);
        hearingImage = v.findViewById(R.id.iv_hearing_start);
        rootLayout =  v.findViewById(R.id.cl_main);
        ViewImageResizer.scaleImageToView(rootLayout, hearingImage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_start;
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments() must not be null here. A missing "mac" gives an empty string to
        // HearingCustomSettingsModel.getInstance.
        String mac = getArguments().getString("mac", "");
        presenter = new StartPresenter(this, HearingCustomSettingsModel.getInstance(mac));
        // Checking right away lets the prompts appear as soon as the page opens instead of waiting
        // for the start tap.
        checkAndRequestPermissions();
    }

    /**
     * checkAndRequestPermissions
     */
    public boolean checkAndRequestPermissions() {
        boolean ret = true;
        // Runtime permissions exist only from Android M, so on older versions the method returns
        // true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissionList.length; i++) {
                if (ActivityCompat.checkSelfPermission(requireActivity(),
                    permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    // Each missing permission clears the result and triggers its own request;
                    // example: with audio granted but both storage permissions missing, two
                    // requests with code 2 are made in one pass.
                    ret = false;
                    if (i == 0) {
                        requestPermissions(
                            new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
            }
        }
        return ret;
    }

        @Override
    protected void setListeners() {
        super.setListeners();
        startButton.setOnClickListener(v -> {
            onStartClick(v);
        });
    }
    private void onStartClick(View v){
        // A false result means prompts were just shown, so the click stops here and the user has
        // to tap again after granting.
        if(!checkAndRequestPermissions()){
            return;
        }
        // The analytics event is recorded only for clicks that pass the permission check.
        BiReporter.appendServiceDate("oper_key", "15301002");
        presenter.startReadyFragment();
    }
    /**
     * onRequestPermissionsResult
     *
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results arrive when the request is interrupted, so nothing is done.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        // Only the first result is read, which matches the single-permission arrays sent by
        // checkAndRequestPermissions.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    // When no rationale should be shown after a denial, the system will not prompt
                    // again, so the dialog points the user to settings instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.RECORD_AUDIO)) {
                        showPermissionDialog(R.string.hearing_add_device_audio_permission);
                    } else {
                        LogUtils.logDebug("HearingCustomReadyFragment", "handlerercord_audioPermissionResult not right permission are granted");
                    }
                    break;
                case 2:
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(R.string.hearing_add_device_audio_permission_sdcard);
                    } else {
                        LogUtils.logDebug("HearingCustomReadyFragment", "handlerercord_ReadPermissionResult not all right permission are granted");
                    }
                    break;
                default:
                    LogUtils.logError("HearingCustomStartFragment", " not support the requestCode:" + requestCode);
                    break;
            }
        } else {
            // A grant re-runs the check so any permission still missing is requested next.
            checkAndRequestPermissions();
        }

    }

    /**
     * showPermissionDialog
     *
     * @param messageRes messageRes
     */
    public void showPermissionDialog(int messageRes) {
        // Both buttons dismiss the dialog; the second one first opens the app's settings page.
        new AlertDialogBuilder(getContext())
            .setTitle(getResources().getString(R.string.hearing_add_device_audio_permission_prompt))
            .setMessage(
                getResources().getString(messageRes))
            .addButton(getResources().getString(R.string.accessory_audio_ota_cancel), getResources().getColor(R.color.smarthome_functional_blue), (v, i) -> {
                v.dismiss();
            })
            .addButton(
                getResources().getString(R.string.nile_go_setting), getResources().getColor(R.color.smarthome_functional_blue), (v, i) -> {
                    onGoSettingsClick(v, i);
                })
            .create().show();
    }

     private void onGoSettingsClick(DialogInterface dialog, int which) {
        openAppSettings();
        dialog.dismiss();
    }
    /**
     * openAppSettings
     */
    protected void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri =
            Uri.parse("package:" + CommonUtils.getHostPackageName());
        intent.setData(uri);
        // The request goes through the hosting activity, so the result is delivered to the
        // activity rather than to this fragment.
        getActivity().startActivityForResult(intent, 3001);
    }
}
