/*
 * Shows a screen where the user enters a code that the presenter posts to the
 * "/faultcheck/getTask" endpoint, and from which the diagnosis test screen is launched with
 * session values. The screen also shows the Bluetooth link state and the network state. The
 * Bluetooth listener and the network callback are registered in onCreate and removed in onDestroy,
 * and both move to the UI thread before touching views. updateState, handleParams,
 * showPrivacyDialog, dismissDialog and startDiagnosisTest are not called from this class itself;
 * the presenter is given this activity when it is created. handleParams must run before
 * startDiagnosisTest for the next screen to receive real values.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.adapter.PrivacyListAdapter;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.selfservice.common.PrivacyItemFactory;
import com.huawei.accessory.selfservice.common.TextLinkUtils;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.LinkSpec;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DialogUtils;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InputVerifyActivity extends BaseActivity {

    /**
     * CLASS TAG
     */
    public static final String TAG = "InputVerifyActivity";

    /**
     * Builds request parameters and posts them to the server; created in onCreate before any
     * listener that uses it is registered.
     */
    private InputVerifyPresenter client;

    private TextView bleStatus;

    private TextView netStatus;

    private TextView exceedMaxTimes;

    private EditText verifyEditText;

    private TextView promptText;

    private TextView policyLink;

    private TextView callText;

    /**
     * Only set once showPrivacyDialog has run, so it stays null before that and every use checks
     * for null.
     */
    private AlertDialog dialog;

    private View dialogView;

    /**
     * transactionId, timeout, fieldDiagnose and extra are filled by handleParams and forwarded by
     * startDiagnosisTest; until then the strings are empty and fieldDiagnose is null.
     */
    private String transactionId = "";

    private String timeout = "";

    private String[] fieldDiagnose;

    private String extra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window to keep the focused code field visible above the soft keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_input_verfiy);
        client = new InputVerifyPresenter(this);
        initViews();
        // The listener is keyed by the current device serial, and onDestroy must remove it with
        // the same serial or it stays attached to the manager.
        BluetoothDeviceManager.getInstance()
            .addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        NetworkUtils.registerCallback(this, networkCallback);
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_title)).setText(getResources().getString(R.string.rd_diagnostic_analysis_title));
        callText = findViewById(R.id.title_call);
        final String telNumber = getResources().getString(R.string.rd_tel_number);
        String callString = getResources().getString(R.string.rd_get_number,telNumber);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(callString);
        ClickableSpan spanContact = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; if no app handles it, the exception is logged and the tap does
                // nothing.
                Uri uri = Uri.parse("tel:" + telNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ane) {
                    LogUtils.logDebug(TAG, "ACTION_DIAL : activity not found exception");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the number as coloured text with no underline instead of the default link
                // style.
                ds.setColor(getResources().getColor(R.color.smarthome_functional_blue));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the number's position inside the formatted text. If the number starts at
        // index 5 and is 11 characters long, the span is [5, 16). If the number is not found,
        // no span is set.
        int callStartIndex = callString.indexOf(telNumber);
        if (callStartIndex != -1) {
            builder.setSpan(spanContact, callStartIndex, callStartIndex + telNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan.
        callText.setMovementMethod(LinkMovementMethod.getInstance());
        callText.setText(builder);
        policyLink = findViewById(R.id.policy_link);
        final String privacyName = getString(R.string.rd_dialog_native_privacy_name);
        policyLink.setText(privacyName);
        List<LinkSpec> list = new ArrayList<>();
        list.add(PrivacyItemFactory.createPrivacyItem(this, 3, privacyName, privacyName));
        // Turns the privacy name inside policyLink into a tappable link using the item built just
        // above.
        TextLinkUtils.applyClickableLinks(this, policyLink, privacyName, list);
        promptText = findViewById(R.id.rd_input_verify_prompt);
        // Html.fromHtml renders any markup in the prompt resource as styled text.
        promptText.setText(Html.fromHtml(getResources().getString(R.string.rd_input_verify_prompt)));
        bleStatus = findViewById(R.id.ble_connect_status);
        netStatus = findViewById(R.id.net_connect_status);
        exceedMaxTimes = findViewById(R.id.exceed_max_times);
        // Fills the two placeholders of the limit message with fixed values.
        exceedMaxTimes.setText(getResources().getString(R.string.rd_input_exceed_max_times, "10", "60"));
        // Only the network state at creation is checked here; later changes are handled by
        // networkCallback.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            netStatus.setVisibility(View.VISIBLE);
        }
        verifyEditText = findViewById(R.id.et_vertify);
        verifyEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs on every edit, so one post is sent when the sixth character
                // arrives and another for each further character typed; clearing the field sends
                // nothing.
                String code = verifyEditText.getText().toString();
                if (code.length() >= 6) {
                    client.postToServer(client.buildTaskParams(code), "/faultcheck/getTask");
                }
            }
        });

        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * update enable state if connect with server success or failed etc.
     *
     * @param state the mode of max request or cause failed etc
     */
    public void updateState(int state) {
        // State 1 shows the limit message, hides both status lines and locks an emptied field;
        // state 2 unlocks the field and hides the limit message; state 3 only locks the field; any
        // other value changes nothing.
        switch (state) {
            case 1:
                exceedMaxTimes.setVisibility(View.VISIBLE);
                bleStatus.setVisibility(View.GONE);
                netStatus.setVisibility(View.GONE);
                // Clearing the text fires afterTextChanged with an empty string, which is under
                // six characters and so posts nothing.
                verifyEditText.setText("");
                verifyEditText.setEnabled(false);
                break;
            case 2:
                verifyEditText.setEnabled(true);
                exceedMaxTimes.setVisibility(View.GONE);
                break;
            case 3:
                verifyEditText.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * start diagnosisTestActivity
     */
    protected void startDiagnosisTest() {
        // Key names must match what DiagnosisTestActivity reads; fieldDiagnose may be null if
        // handleParams never parsed it.
        Bundle bundle = new Bundle();
        bundle.putString("transactionid", transactionId);
        bundle.putString("timeout", timeout);
        bundle.putStringArray("field_diagnose", fieldDiagnose);
        bundle.putString("extra", extra);
        // Records the launch moment in epoch milliseconds so the next screen can measure from it.
        bundle.putLong("ddt_test_start_time", System.currentTimeMillis());
        Intent intent = new Intent(InputVerifyActivity.this, DiagnosisTestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void showPrivacyDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.rd_privacy_term_dialog, null, false);
        ListView contentList = dialogView.findViewById(R.id.content_accept_list);
        String[] dialogTitles = getResources().getStringArray(R.array.dialog_titles);
        String[] dialogContents = getResources().getStringArray(R.array.dialog_contents);
        // Pairs entries of the two string arrays by position for the list.
        PrivacyListAdapter privacyListAdapter = new PrivacyListAdapter(this, dialogTitles, dialogContents);
        contentList.setAdapter(privacyListAdapter);
        TextView textView = dialogView.findViewById(R.id.privacy);
        final String privacyPolicy = getString(R.string.rd_dialog_native_privacy_name);
        String priText = getString(R.string.rd_dialog_native_privacy, privacyPolicy);
        textView.setText(priText);
        List<LinkSpec> list = new ArrayList<>();
        list.add(PrivacyItemFactory.createPrivacyItem(this, 3, privacyPolicy, privacyPolicy));
        TextLinkUtils.applyClickableLinks(this, textView, priText, list);
        TextView tvOnCancel = dialogView.findViewById(R.id.dialog_title_message_negative_button);
        TextView tvOnOk = dialogView.findViewById(R.id.dialog_title_message_positive_button);
        tvOnCancel.setText(R.string.rd_common_cancel);
        tvOnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "10301032");
                if (!NetworkUtils.isNetworkAvailable(getApplication())) {
                    finish();
                }
                client.postToServer(client.buildSecretStatusParams(transactionId, "-1"), "/faultcheck/setFaultCheckSecretStatus");
                dialog.dismiss();
            }
        });
        tvOnOk.setText(R.string.rd_common_agree);
        tvOnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "10301031");
                dialog.dismiss();
                // Agreeing dismisses first and then posts status "1" for the current
                // transactionId.
                client.postToServer(client.buildSecretStatusParams(transactionId, "1"), "/faultcheck/setFaultCheckSecretStatus");
            }
        });
        // Non-cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        dialog = new AlertDialog.Builder(this, R.style.Custom_Dialog_Style).setCancelable(false).setView(dialogView).create();
        if (dialog != null) {
            Window window = dialog.getWindow();
            DialogUtils.adjustDialogWindow(window, this);
            View dialogLayout = window.getDecorView();
            // Padding values are pixels, added to the left and right of the dialog window's decor
            // view.
            dialogLayout.setPadding(24,0,24,0);
            dialog.show();
        }
    }

    public void dismissDialog() {
        // Null-safe because dialog is only created by showPrivacyDialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chooses the state from the presenter on every return to the screen: locked with the
        // limit message if no more requests are allowed, unlocked otherwise.
        if (!client.canRequestCode()) {
            updateState(1);
            return;
        }
        updateState(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (verifyEditText != null) {
            // Clears a partly typed code when leaving; the empty text triggers no post.
            verifyEditText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BiReporter.appendServiceDate("oper_key", "10201039");
        // Must mirror the registrations in onCreate so neither callback can reach a destroyed
        // activity.
        BluetoothDeviceManager.getInstance()
            .removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        NetworkUtils.unregisterCallback(this, networkCallback);
    }

    /**
     * handle param
     *
     * @param bundleArguments bundleArguments from DDT
     */
    protected void handleParams(Map bundleArguments) {
        // Null or empty input leaves all session fields unchanged.
        if (bundleArguments == null || bundleArguments.isEmpty()) {
            return;
        }
        transactionId = getMapValue(bundleArguments, "transactionid");
        timeout = getMapValue(bundleArguments, "timeout");
        extra = getMapValue(bundleArguments, "extra");
        String fieldDiagnoseStr = getMapValue(bundleArguments, "field_diagnose");
        JSONArray jsonArray;
        try {
            // A value such as ["a","b"] yields {"a","b"}; a missing key gives "", which like any
            // invalid JSON throws, so fieldDiagnose keeps its previous value (null at first).
            jsonArray = new JSONArray(fieldDiagnoseStr);
            fieldDiagnose = new String[jsonArray.length()];
            for (int pos = 0; pos < jsonArray.length(); pos++) {
                fieldDiagnose[pos] = jsonArray.getString(pos);
            }
        } catch (JSONException je) {
            Log.e(TAG,"JSONException");
        }
    }

    /**
     * Returns the map value for the key as a string, or "" when it is missing or null.
     */
    private static String getMapValue(Map map, String key) {
        // The value is turned into text by concatenation, so a stored Integer 30 becomes "30"; a
        // null value becomes "null" and is then reset to "", and so is a stored string "null".
        String value = "";
        if (map != null && map.containsKey(key)) {
            value = "" + map.get(key);
            if (value.equals("null")) {
                value = "";
            }
        }
        return value;
    }


    /**
     * Link callbacks can come off the UI thread, so each one that changes views posts its work
     * with runOnUiThread.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onReconnecting() {
            LogUtils.logDebug(TAG, "onDeviceReconnecting");
        }

        @Override
        public void onConnected() {
            LogUtils.logDebug(TAG, "onDeviceConnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlocks the field only if the presenter still allows requests, so
                    // reconnecting does not undo the limit state set by onResume.
                    if (verifyEditText != null && client.canRequestCode()) {
                        updateState(2);
                    }
                    if (bleStatus != null) {
                        bleStatus.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            LogUtils.logDebug(TAG, "onDeviceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A lost link closes the privacy dialog and locks the code field.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (verifyEditText != null) {
                        updateState(3);
                    }
                    // The Bluetooth warning is shown only while the limit message is hidden, so
                    // the limit message stays the only message in that state.
                    if (bleStatus != null && exceedMaxTimes != null && exceedMaxTimes.getVisibility() == View.GONE) {
                        bleStatus.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logDebug(TAG, "onDeviceConnectionFailed");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same handling as onDisconnected: close the dialog, lock the field, and show
                    // the warning unless the limit message is visible.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (verifyEditText != null) {
                        updateState(3);
                    }
                    if (bleStatus != null && exceedMaxTimes != null && exceedMaxTimes.getVisibility() == View.GONE) {
                        bleStatus.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onConnectStarted() {
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            LogUtils.logInfo(TAG, "onAvailable()");
            // Network callbacks can arrive off the UI thread, so visibility changes are posted to
            // it.
            runOnUiThread(() -> hideNetStatus());
        }

        private void hideNetStatus() {
            if (netStatus != null) {
                netStatus.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            LogUtils.logInfo(TAG, "onLost()");
            runOnUiThread(() -> showNetStatus());
        }

        private void showNetStatus() {
            // Like the Bluetooth warning, the network warning stays hidden while the limit message
            // is showing.
            if (netStatus != null && exceedMaxTimes != null && exceedMaxTimes.getVisibility() == View.GONE) {
                netStatus.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        }
    };
}
