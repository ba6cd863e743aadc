/*
 * Builds and shows two non-cancelable alert dialogs whose second button opens the system Bluetooth
 * settings screen through Settings.ACTION_BLUETOOTH_SETTINGS. Each dialog's button lambdas call a
 * private helper, and each helper only calls dismiss or startActivity. Only
 * showBluetoothOpenDialog returns its dialog, so only that dialog can be dismissed later by the
 * caller. The context must be able to start an activity, such as an Activity.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.accessory.R;
import com.huawei.accessory.widget.dialog.DialogBuilder;

/**
 * BluetoothDialogUtils
 */
public class BluetoothDialogUtils
{
    /**
     * show bluetooth open dialog
     *
     * @param context context
     * @return dialogBuilder
     */
    public static DialogBuilder showBluetoothOpenDialog(Context context) {
        // create() may yield null, which is why show is guarded; in that case null is also
        // returned to the caller.
        final DialogBuilder removeDialog = new DialogBuilder.AlertDialogBuilder(context)
                .setTitle(context.getString(R.string.nile_bluetooth_open_notification_title))
                .setMessage(context.getString(R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(context.getString(R.string.accessory_audio_ota_cancel),
                        context.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialog2(dialog, which))
                .addButton(context.getString(R.string.nile_bluetooth_open_notification_positive),
                        context.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> openBluetoothSettings2(context, dialog, which))
                .create();
        if (removeDialog != null) {
            removeDialog.show();
        }
        return removeDialog;
    }

    private static void dismissDialog2(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Starts the settings screen but, unlike openBluetoothSettings, does not call dismiss itself;
     * dialog and id are unused.
     */
    private static void openBluetoothSettings2(Context context, DialogInterface dialog, int id) {
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * show rebond dialog
     *
     * @param context    context
     * @param deviceAddr deviceAddr
     */
    public static void showRebondDialog(Context context, String deviceAddr) {
        // deviceAddr fills the placeholder in the message string resource; nothing is returned, so
        // the caller cannot dismiss this dialog.
        final DialogBuilder removeDialog = new DialogBuilder.AlertDialogBuilder(context)
                .setMessage(context.getString(R.string.accessory_bluetooth_please_go_to_rebond_device, deviceAddr))
                .setCancelable(false)
                .addButton(context.getString(R.string.accessory_audio_ota_check_ok),
                        context.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialog(dialog, which))
                .addButton(context.getString(R.string.accessory_bluetooth_go_to_bond_device),
                        context.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> openBluetoothSettings(context, dialog, which))
                .create();
        if (removeDialog != null) {
            removeDialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Settings is launched before dismiss, so if startActivity throws (for example when no
     * activity handles the intent) the dialog is not dismissed.
     */
    private static void openBluetoothSettings(Context context, DialogInterface dialog, int id) {
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
