package com.huawei.accessory.base;

/**
 * What a presenter reports to its page. A page overrides the reports it shows; the others it
 * ignores.
 */
public interface BaseCallback {
    /**
     * A version check ended: whether the server has a newer version, and which.
     */
    default void onCheckResult(boolean hasNewVersion, String newVersion) {
    }

    /**
     * The headset's version became known after a check was asked for without it.
     */
    default void onAutoUpdate() {
    }

    default void onDownloadStart() {
    }

    /**
     * Download progress in percent, and as text.
     */
    default void onProgress(int percentage, String progress) {
    }

    /**
     * The download failed for good.
     */
    default void onUpdateError(String cmd, String error) {
    }

    /**
     * The package is being installed on the headset.
     */
    default void onUpdateRunning() {
    }

    /**
     * Install progress in percent, and as text.
     */
    default void onUpdateProgress(int percentage, String progress) {
    }

    /**
     * The size the headset's install progress counts up to.
     */
    default void setMaxProgress(int maxProgress) {
    }

    /**
     * Install progress counted against setMaxProgress.
     */
    default void onProgressChanged(int current, int max) {
    }

    /**
     * The headset took the whole package; it can no longer be cancelled.
     */
    default void onUpdatePaused() {
    }

    /**
     * The headset checked the package and restarts into it, after the given time if any.
     */
    default void onUpdateTimeout(String errorInfo) {
    }

    default void onUpdateSuccess() {
    }

    /**
     * The update failed with the error code; networkRetry tells whether the package is already
     * downloaded (a retry installs again) or not (a retry downloads again).
     */
    default void onUpdateFailed(boolean networkRetry, String error) {
    }

    /**
     * The update was cancelled and the page goes back to its start.
     */
    default void resetView() {
    }

    default void dismissCancelDialog() {
    }

    /**
     * The headset needs at least this battery level, in percent, for an update.
     */
    default void showBatteryWarning(int batteryLevel) {
    }

    /**
     * The headset's battery is too low for the update.
     */
    default void showLowBatteryDialog(String message, int batteryLevel) {
    }
}
