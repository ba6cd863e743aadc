package com.huawei.productfeature.dualconnect.device;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.data.listener.DataChangeListener;
import com.huawei.accessory.data.listener.ListenerOwner;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PdlDeviceListReportResult;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.util.CommonUtils;
import com.huawei.productfeature.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * Manages the paired device list (PDL) reported by the device and notifies the registered listeners.
 */
public class PdlDeviceManager {
    /**
     * This is a shared static entry that lives outside deviceArray. Primary changes and deletions
     * update its flag along with the listed devices. Its label is read from the app context when
     * the class loads.
     */
    public static final PDLDeviceInfo autoDevice = new PDLDeviceInfo(
            DeviceInfoManager.getInstance().getAppContext().getString(R.string.dualconnect_auto),
            "00:00:00:00:00:00", 0);
    private static final String TAG = "PdlDeviceManager";

    /**
     * Once retryCount reaches this value, isReportReady and trimDeviceCount stop waiting for
     * missing devices, so only one round of re-requests is ever made.
     */
    private static final int MAYBE_EXIST_MAX_COUNT = 1;
    /**
     * Both delays are in milliseconds: 300 from the latest report to the request for missing
     * slots, and 500 from that request to the count trim.
     */
    private static final long DEVICE_LOST_INTERVAL = 300L;
    private static final long REQUEST_LOST_INTERVAL = 500L;
    private static final int POSITION_FIRST_DEVICE = 1;
    private static final int PDL_DEVICE_MAX_COUNT = 10; // PDL max device count

    /**
     * indexList is the slot order from the device. cachedDevices is arrival order and is used for
     * sorting only while indexList is empty. sortedDevices is display order, including unnamed
     * entries that are filtered on read.
     */
    private final ArrayList<Integer> indexList = new ArrayList<>();
    private final ArrayList<PDLDeviceInfo> cachedDevices = new ArrayList<>();
    private final ArrayList<PDLDeviceInfo> sortedDevices = new ArrayList<>();
    private final LinkedList<PdlDeviceListReportResult> pendingReports = new LinkedList<>();
    private volatile static PdlDeviceManager instance = null;
    private int maxDeviceCount = PDL_DEVICE_MAX_COUNT;
    private int deviceCount = 0;
    private int reportedCount = 0;
    private boolean autoSelect = true;
    private HashMap<ListenerOwner, DataChangeListener<PDLDeviceInfo>> listeners = new HashMap<>();
    private String preferredAddress;
    /**
     * Retries and trims run on the main looper. reportDevice removes all of its callbacks at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int retryCount = 0;
    private MessageListener deviceListener = message -> PdlDeviceManager.this.onReceiveMessage(message);
    /**
     * This is indexed by PDL slot and sized maxDeviceCount. It is null between unregister and the
     * next register or report.
     */
    private PDLDeviceInfo[] deviceArray;

    private PdlDeviceManager() {
        deviceArray = new PDLDeviceInfo[maxDeviceCount];
    }

    /**
     * Handle protocol message.
     *
     * @param message protocol message
     */
    private void onReceiveMessage(ProtocolMessage message) {
        if (message == null) {
            return;
        }
        // PDL service
        if (message.getServiceID() != 43) {
            return;
        }
        switch (message.getCommandID()) {
            case 49:
                // Device info is reported one by one
                reportDevice(MbbProtocolCodec.parsePdlDeviceInfo(message.getAppData()));
                break;
            case 54:
                // Device list change report like device delete, device disconnect device back conn
                // change and so on
                handleReport(
                        MbbProtocolCodec.parsePdlDeviceListReport(message.getAppData()));
                break;
            default:
                break;
        }
    }

    /**
     * Get instance singleton of PdlDeviceManager.
     *
     * @return PdlDeviceManager instance
     */
    public static PdlDeviceManager getInstance() {
        // This is double-checked locking. The volatile field makes the constructed instance fully
        // visible to other threads.
        if (instance == null) {
            synchronized (PdlDeviceManager.class) {
                if (instance == null) {
                    instance = new PdlDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reset device count.
     */
    public void resetDeviceCount() {
        deviceCount = 0;
    }

    /**
     * Register notify listener.
     */
    public void registerNotifyListener() {
        LogUtils.logInfo(TAG, "registerNotifyListener");
        // Registering also resets every slot, count and sort list, so every caller (update-all
        // report, requestAllDevices, first report) discards what was received so far. Listeners
        // and pendingReports are kept.
        MbbProtocolApi.getInstance().registerNotifyListener(
                DeviceInfoManager.getInstance().getDeviceSn(), TAG, deviceListener);

        // Reset pdl variable
        deviceArray = new PDLDeviceInfo[maxDeviceCount];
        deviceCount = 0;
        reportedCount = 0;
        sortedDevices.clear();
        cachedDevices.clear();
        indexList.clear();
        retryCount = 0;
    }

    /**
     * Handle device list report result.
     *
     * @param result report result
     */
    private void handleReport(PdlDeviceListReportResult result) {
        if (result == null) {
            return;
        }
        switch (result.getReportType()) {
            case 1:
                LogUtils.logInfo(TAG, "report index list changed");
                if (result.getReportList() != null) {
                    onIndexListChanged(result.getReportList());
                }
                break;
            case 2:
                LogUtils.logInfo(TAG, "report delete device");
                if (!TextUtils.isEmpty(result.getDeviceMac())) {
                    removeDevice(result.getDeviceMac());
                }
                break;
            case 3:
                LogUtils.logInfo(TAG, "report update all");
                // The update-all report discards all slot state before querying the device again.
                registerNotifyListener();
                MbbProtocolApi.getInstance()
                        .queryBooleanG(DeviceInfoManager.getInstance().getDeviceSn());
                break;
            case 4:
                LogUtils.logInfo(TAG, "report update single");
                break;
            case 5:
                LogUtils.logInfo(TAG, "report update conn");
                handleConnUpdate(result);
                break;
            case 6:
                LogUtils.logInfo(TAG, "report back conn changed");
                updateBackConnPermit(result.getDeviceMac(),
                        result.getBackConnState());
                break;
            case 7:
                LogUtils.logInfo(TAG, "report primary changed");
                setPrimaryDevice(result.getDeviceMac());
                break;
            default:
                break;
        }
    }

    /**
     * Get connected device.
     *
     * @return connected device
     */
    public PDLDeviceInfo getConnectedDevice() {
        if (deviceArray == null) {
            return PDLDeviceInfo.NULL_OBJECT;
        }
        // This returns the first slot in state 2. It returns NULL_OBJECT, never null, when there
        // is none or the array is unset.
        for (PDLDeviceInfo deviceInfo : deviceArray) {
            if (deviceInfo != null
                    && deviceInfo.getPdlDeviceConnState() == 2) {
                return deviceInfo;
            }
        }
        return PDLDeviceInfo.NULL_OBJECT;
    }

    /**
     * Update back conn permit.
     *
     * @param deviceMac device mac
     * @param backConnPermit back conn permit
     */
    private void updateBackConnPermit(String deviceMac, int backConnPermit) {
        if (TextUtils.isEmpty(deviceMac)) {
            return;
        }
        PDLDeviceInfo deviceInfo = findDeviceByAddr(deviceMac);
        if (deviceInfo == PDLDeviceInfo.NULL_OBJECT) {
            return;
        }
        deviceInfo.setPdlDeviceBackConnPermit(backConnPermit);
        notifyItemChanged(deviceInfo, 4);
    }

    /**
     * Handle connection update.
     *
     * @param result report result
     */
    private void handleConnUpdate(PdlDeviceListReportResult result) {
        if (TextUtils.isEmpty(result.getDeviceMac())) {
            return;
        }
        PDLDeviceInfo deviceInfo = findDeviceByAddr(result.getDeviceMac());
        if (deviceInfo == PDLDeviceInfo.NULL_OBJECT) {
            return;
        }
        // While the device is in state 3, the update is pushed to the head of pendingReports.
        // refreshBufferedConnState later applies only that newest report and drops the older ones.
        if (deviceInfo.getPdlDeviceConnState() == 3) {
            pendingReports.addFirst(result);
        } else {
            refreshConnState(result);
        }
    }

    /**
     * Refresh connect state.
     *
     * @param result report result
     */
    private void refreshConnState(PdlDeviceListReportResult result) {
        if (result == null || TextUtils.isEmpty(result.getDeviceMac())) {
            return;
        }
        PDLDeviceInfo deviceInfo = findDeviceByAddr(result.getDeviceMac());
        if (deviceInfo == PDLDeviceInfo.NULL_OBJECT) {
            return;
        }
        int connState = result.getConnectState();
        int deviceConnState = deviceInfo.getPdlDeviceConnState();
        if (connState != deviceConnState) {
            deviceInfo.setPdlDeviceConnState(connState);
            LogUtils.logVerbose(TAG, "refreshState:" + deviceInfo.getPreConnState()
                    + deviceInfo.getPdlDeviceName() + deviceInfo.getPdlDeviceConnState());
            // A change from state 3 straight to 0 is stored silently, with no item notification
            // and no re-sort.
            if (deviceConnState != 3
                    || connState != 0) {
                notifyItemChanged(deviceInfo, 1);
                // Taking snapshots before and after the sort lets listeners receive a single move
                // instead of a full refresh when that is enough.
                ArrayList<PDLDeviceInfo> oldList = filterNamedDevices(sortedDevices);
                sortDevices(sortedDevices, indexList);
                ArrayList<PDLDeviceInfo> newList = filterNamedDevices(sortedDevices);
                notifyPositionChanged(oldList, newList);
            }
        }
        boolean isInBusiness = result.isInBusiness();
        if (deviceInfo.isInBusiness() ^ isInBusiness) {
            deviceInfo.setInBusiness(isInBusiness);
            notifyItemChanged(deviceInfo, 2);
        }
    }

    /**
     * Refresh buffer connect state.
     */
    public void refreshBufferedConnState() {
        if (!pendingReports.isEmpty()) {
            LogUtils.logVerbose(TAG, "refreshBufferConnState:" + pendingReports.getFirst()
                    .getConnectState());
            // Because of addFirst, the head is the most recent deferred report. All others are
            // discarded.
            refreshConnState(pendingReports.getFirst());
            pendingReports.clear();
        }
    }

    /**
     * get Preffered address.
     *
     * @return preferredAddress
     */
    public String getPreferredAddress() {
        return preferredAddress;
    }

    /**
     * Set preferred address.
     *
     * @param address preferred address
     */
    public void setPreferredAddress(String address) {
        preferredAddress = address;
    }

    /**
     * Get device list.
     *
     * @return device list
     */
    public ArrayList<PDLDeviceInfo> getDeviceList() {
        return filterNamedDevices(sortedDevices);
    }

    /**
     * Get selected device.
     *
     * @return selected device
     */
    public PDLDeviceInfo getSelectedDevice() {
        return selectDevice(autoSelect);
    }

    /**
     * Select device.
     *
     * @param autoSelect if auto select
     * @return selected device
     */
    public PDLDeviceInfo selectDevice(boolean autoSelect) {
        if (deviceArray == null) {
            return PDLDeviceInfo.NULL_OBJECT;
        }
        ArrayList<PDLDeviceInfo> connectedDevice = new ArrayList<>();
        PDLDeviceInfo device = null;
        PDLDeviceInfo preferredDevice = null;
        // The preferred device is taken out before its state is checked, so it is never counted
        // among connectedDevice.
        for (PDLDeviceInfo deviceInfo : deviceArray) {
            if (deviceInfo != null) {
                if (preferredAddress != null && preferredAddress.equals(deviceInfo.getPdlDeviceAddr())) {
                    preferredDevice = deviceInfo;
                } else if (1 == deviceInfo.getPdlDeviceConnState()) {
                    connectedDevice.add(deviceInfo);
                } else {
                    LogUtils.logInfo(TAG, " the device is not connected");
                }
            }
        }
        // With auto select on, only the last state-1 device in slot order is returned. With no
        // preferred device, at least two such devices are needed. Example: one connected and no
        // preferred gives NULL_OBJECT; two connected gives the second one.
        if (autoSelect) {
            // if auto select is true
            // and if the preferredDevice is empty, the device will default connected last device
            if (preferredDevice == null && connectedDevice.size() > 1) {
                device = connectedDevice.get(connectedDevice.size() - 1);
            }
            // if auto select is true. and if the preferredDevice is not empty
            // and if connectedDevice is not empty. the device will default connected last device.
            if (preferredDevice != null && !connectedDevice.isEmpty()) {
                device = connectedDevice.get(connectedDevice.size() - 1);
            }
        } else {
            // With auto select off, the last state-1 device wins. Otherwise the preferred device
            // is returned, which may be absent and then gives NULL_OBJECT.
            if (!connectedDevice.isEmpty()) {
                device = connectedDevice.get(connectedDevice.size() - 1);
            } else {
                device = preferredDevice;
            }
        }
        return device == null ? PDLDeviceInfo.NULL_OBJECT : device;
    }

    /**
     * Unregister notify listener.
     */
    public void unregisterNotifyListener() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(
                DeviceInfoManager.getInstance().getDeviceSn(), TAG);

        // Reset pdl variable
        deviceArray = null;
        deviceCount = 0;
        reportedCount = 0;
        indexList.clear();
        sortedDevices.clear();
        listeners.clear();
        retryCount = 0;
    }

    /**
     * Index list changed.
     *
     * @param newList new device list
     */
    public void onIndexListChanged(ArrayList<Integer> newList) {
        if (newList == null) {
            return;
        }
        // The size is compared against the previous index list, or against the cached arrival list
        // while no index list has been received yet.
        int largeSize = indexList.size() <= 0 ? cachedDevices.size() : indexList.size();
        int minValue = newList.size();
        // If the list has grown, only empty slots are requested. Example: 3 known indices and 5
        // new ones means the slots not yet filled are queried.
        if ((largeSize > 0) && (minValue > largeSize)) {
            requestLostDevices(newList);
        } else if (deviceCount == maxDeviceCount && minValue == maxDeviceCount) {
            // The list is at its max count, so reset and request all devices again
            requestAllDevices(newList);
        } else {
            ArrayList<PDLDeviceInfo> oldList = filterNamedDevices(sortedDevices);
            sortDevices(sortedDevices, newList);
            ArrayList<PDLDeviceInfo> newSortedList = filterNamedDevices(sortedDevices);
            notifyPositionChanged(oldList, newSortedList);
        }
        // indexList and deviceCount are updated in every branch. On the requestAllDevices path
        // this comes after registerNotifyListener has zeroed them.
        updateIndexList(newList);
        deviceCount = newList.size();
    }

    /**
     * Update array list index.
     *
     * @param newList index array list
     */
    private void updateIndexList(ArrayList<Integer> newList) {
        indexList.clear();
        indexList.addAll(newList);
    }

    /**
     * Notify Position Changed.
     *
     * @param oldList old device list
     * @param newList new device list
     */
    private void notifyPositionChanged(ArrayList<PDLDeviceInfo> oldList,
            ArrayList<PDLDeviceInfo> newList) {
        // A size change produces no notification here at all. Callers only get move or refresh
        // events when the set of named devices is unchanged.
        if (oldList.size() != newList.size()) {
            return;
        }
        // the order has not changed
        if (isSameOrder(oldList, newList)) {
            LogUtils.logInfo(TAG, "notifyPositionChanged-> not changed");
            return;
        }
        int size = oldList.size();
        // This tries each mismatched element in turn, to see whether moving that one element alone
        // explains the new order. Example: old [A,B,C], new [B,C,A]. At i=0, removing A from the
        // new list gives [B,C], and putting A back at 0 gives [A,B,C], which equals the old list,
        // so A is reported as moved to index 2. If no single move explains it, the full list is
        // refreshed.
        for (int i = 0; i < size; i++) {
            PDLDeviceInfo oldValue = oldList.get(i);
            if (oldValue != newList.get(i)) {
                // Remove old value
                ArrayList<PDLDeviceInfo> temp = new ArrayList(newList);
                temp.remove(oldValue);
                // Put old value back at its old position
                if (i < temp.size()) {
                    temp.add(i, oldValue);
                } else {
                    temp.add(oldValue);
                }
                if (isSameOrder(oldList, temp)) {
                    LogUtils.logInfo(TAG, "notifyPositionChanged-> moved");
                    int newValuePosition = newList.indexOf(oldValue);
                    if (newValuePosition >= 0 && newValuePosition < newList.size()) {
                        notifyItemMoved(oldValue, newValuePosition);
                    }
                    return;
                }
            }
        }
        LogUtils.logInfo(TAG, "notifyPositionChanged-> refresh all");
        notifyListRefreshed(newList);
    }

    /**
     * Judge two devices are the same order or not.
     *
     * @param oldList old device list
     * @param newList new device list
     * @return true means two devices order are the same
     */
    private boolean isSameOrder(ArrayList<PDLDeviceInfo> oldList,
            ArrayList<PDLDeviceInfo> newList) {
        int size = oldList.size();
        if (size != newList.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // This compares by identity, so two equal but distinct info objects count as
            // different.
            if (oldList.get(i) != newList.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get all index device.
     *
     * @param newList new index list
     */
    private void requestAllDevices(ArrayList<Integer> newList) {
        LogUtils.logInfo(TAG, "getAllIndexDevice");
        // Reset deviceArray and deviceCount before get all index device
        registerNotifyListener();
        for (Integer index : newList) {
            MbbProtocolApi.getInstance().sendBooleanCommand(index,
                    DeviceInfoManager.getInstance().getDeviceSn());
        }
    }

    /**
     * Get index device lost.
     *
     * @param newList new index list
     */
    private void requestLostDevices(ArrayList<Integer> newList) {
        LogUtils.logInfo(TAG, "getIndexDeviceLost");
        if (deviceArray == null) {
            return;
        }
        for (Integer index : newList) {
            // Indices outside the array are skipped, and only empty slots are queried.
            if (index == null || index < 0 || index >= deviceArray.length) {
                continue;
            }
            boolean isEmpty = (deviceArray[index] == null);
            if (isEmpty) {
                MbbProtocolApi.getInstance().sendBooleanCommand(index,
                        DeviceInfoManager.getInstance().getDeviceSn());
            }
        }
    }

    /**
     * Remove device from device list.
     *
     * @param mac mac of device to be removed
     */
    public void removeDevice(String mac) {
        if (deviceArray == null) {
            LogUtils.logInfo(TAG, "reportDeleteDevice failed, because the deviceArray is null");
            return;
        }
        PDLDeviceInfo removedDevice = findDeviceByAddr(mac);
        if (removedDevice == PDLDeviceInfo.NULL_OBJECT) {
            LogUtils.logInfo(TAG, "reportDeleteDevice failed, because the mac is not exist");
            return;
        }
        // Deleting the primary device hands the primary flag to autoDevice. This happens before
        // the index check, so it applies even when the slot index is out of range.
        if (1 == removedDevice.getPdlDevicePri()) {
            autoDevice.setPdlDevicePri(1);
            notifyItemChanged(autoDevice, 3);
        }
        int index = removedDevice.getPdlDeviceIndex();
        if (index < 0 || index >= deviceArray.length) {
            return;
        }
        deviceArray[index] = null;
        sortedDevices.remove(removedDevice);
        // Only the slot, the sorted list and the counts are updated. cachedDevices and indexList
        // still hold the removed entry.
        reportedCount --;
        deviceCount --;
        notifyItemRemoved(removedDevice);
    }

    /**
     * Report single device info to UI layer.
     *
     * @param deviceInfo device info
     */
    public void reportDevice(PDLDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        LogUtils.logInfo(TAG, "reportDevice:" + deviceInfo.getPdlDeviceName());
        // This cancels every pending retry and trim callback on the handler, so each arriving
        // report restarts the 300 ms wait before missing slots are requested.
        handler.removeCallbacksAndMessages(null);
        // The first report of a round (count zero or after unregister) wipes all slot state
        // through registerNotifyListener and takes the expected total from getPdlNumber. Every
        // later report in the round keeps adding to it.
        if (deviceCount == 0 || deviceArray == null) {
            registerNotifyListener();
            deviceCount = deviceInfo.getPdlNumber();
        }
        int index = deviceInfo.getPdlDeviceIndex();
        if (index < 0 || index >= deviceArray.length) {
            return;
        }
        PDLDeviceInfo oldInfo = deviceArray[index];
        // If the slot already holds the same address, only the state difference is applied. A
        // different address replaces the slot and refreshes the whole list without counting it as
        // a new arrival.
        if (oldInfo != null) {
            // Judge if old device and new device could be the same one.
            boolean isSameDevice = CommonUtils.isEqual(oldInfo.getPdlDeviceAddr(), deviceInfo.getPdlDeviceAddr());
            if (isSameDevice) {
                reportDeviceState(oldInfo, deviceInfo);
            } else {
                deviceArray[index] = deviceInfo;
                refreshDeviceList();
            }
        } else {
            reportedCount++;
            deviceArray[index] = deviceInfo;
            cacheDevice(deviceInfo);
            if (isReportReady()) {
                refreshDeviceList();
            } else {
                // Device here is not ready to report all devices, sent cmd to request device delay at 300ms
                handler.postDelayed(() -> requestMissingDevices(), DEVICE_LOST_INTERVAL);
            }
        }
    }

    /**
     * Report device state.
     *
     * @param oldInfo device in Memory cache
     * @param newInfo device has been reported
     */
    private void reportDeviceState(PDLDeviceInfo oldInfo, PDLDeviceInfo newInfo) {
        boolean isSameDevice = CommonUtils.isEqual(newInfo.getPdlDeviceAddr(), oldInfo.getPdlDeviceAddr());
        if (!isSameDevice) {
            return;
        }
        // Only one kind of change is applied per report, in this priority order. A significant
        // change copies all state at once; otherwise the first differing field wins and the rest
        // wait for a later report.
        if (hasSignificantChange(oldInfo, newInfo)) {
            oldInfo.copyState(newInfo);
            notifyItemChanged(oldInfo, 0);
        } else if (newInfo.getPdlDevicePri() != oldInfo.getPdlDevicePri()) {
            if (1 == newInfo.getPdlDevicePri()) {
                setPrimaryDevice(newInfo.getPdlDeviceAddr());
            } else {
                setPrimaryDevice("00:00:00:00:00:00");
            }
        } else if (newInfo.getPdlDeviceConnState() != oldInfo.getPdlDeviceConnState()) {
            oldInfo.setPdlDeviceConnState(newInfo.getPdlDeviceConnState());
            notifyItemChanged(oldInfo, 1);
            // The list is re-sorted only when the device sits beyond the second position. With a
            // full list of 10, onIndexListChanged takes its reset branch and requests every device
            // again.
            if (sortedDevices.indexOf(oldInfo) > POSITION_FIRST_DEVICE) {
                onIndexListChanged(new ArrayList<>(indexList));
            }
        } else if (newInfo.isInBusiness() ^ oldInfo.isInBusiness()) {
            oldInfo.setInBusiness(newInfo.isInBusiness());
            notifyItemChanged(oldInfo, 2);
        } else if (newInfo.getPdlDeviceBackConnPermit() != oldInfo.getPdlDeviceBackConnPermit()) {
            oldInfo.setPdlDeviceBackConnPermit(newInfo.getPdlDeviceBackConnPermit());
            notifyItemChanged(oldInfo, 4);
        } else {
            LogUtils.logInfo(TAG, "reportDeviceState no state changed");
        }
    }

    /**
     * If device has significant change or not.
     *
     * @param aDevice device in Memory cache
     * @param bDevice device has been reported
     * @return true if the names differ or more than one state differs
     */
    private boolean hasSignificantChange(PDLDeviceInfo aDevice, PDLDeviceInfo bDevice) {
        boolean isSame = CommonUtils.isEqual(bDevice.getPdlDeviceName(), aDevice.getPdlDeviceName());
        if (!isSame) {
            return true;
        }
        // This counts the state fields that differ. Example: if conn state and busy flag both
        // differ, flag is 2 and the result is true. If only one differs, the result is false and
        // the caller updates that single field.
        int flag = 0;
        if (bDevice.getPdlDeviceConnState() != aDevice.getPdlDeviceConnState()) {
            flag += 1;
        }
        if (bDevice.isInBusiness() ^ aDevice.isInBusiness()) {
            flag += 1;
        }
        if (bDevice.getPdlDevicePri() != aDevice.getPdlDevicePri()) {
            flag += 1;
        }
        if (bDevice.getPdlDeviceBackConnPermit() != aDevice.getPdlDeviceBackConnPermit()) {
            flag += 1;
        }
        return flag > 1;
    }

    /**
     * Cache device.
     *
     * @param deviceInfo device
     */
    private void cacheDevice(PDLDeviceInfo deviceInfo) {
        // Duplicates are detected with equals, not identity.
        if (!cachedDevices.contains(deviceInfo)) {
            cachedDevices.add(deviceInfo);
        }
    }

    /**
     * Trim device count.
     */
    private void trimDeviceCount() {
        // This gives up waiting. If devices are still missing after at least one retry round, the
        // expected count drops to what arrived. Example: expected 5, got 3, retryCount 1, so
        // deviceCount becomes 3 and the list refreshes.
        if (reportedCount >= deviceCount || retryCount < MAYBE_EXIST_MAX_COUNT) {
            return;
        }
        deviceCount = reportedCount;
        refreshDeviceList();
    }

    /**
     * Request the devices that have not been reported yet.
     */
    private void requestMissingDevices() {
        // Example: deviceCount 5 and reportedCount 3 give 2 requests, sent for the first two empty
        // slots among indices 0 to 4.
        int lostCount = deviceCount - reportedCount;
        if (lostCount <= 0) {
            return;
        }
        LogUtils.logInfo(TAG, "getPdlDeviceLost lostCount:" + lostCount);
        if (deviceArray == null) {
            return;
        }
        int requestCount = Math.min(deviceCount, deviceArray.length);
        for (int i = 0; i < requestCount; i++) {
            if (lostCount <= 0) {
                break;
            }
            if (deviceArray[i] == null) {
                MbbProtocolApi.getInstance().sendBooleanCommand(i,
                        DeviceInfoManager.getInstance().getDeviceSn());
                lostCount--;
            }
        }
        // Once retryCount reaches MAYBE_EXIST_MAX_COUNT, isReportReady is true for the next
        // arrival, and the trim after 500 ms may shrink the count.
        retryCount++;
        handler.postDelayed(() -> trimDeviceCount(), REQUEST_LOST_INTERVAL);
    }

    /**
     * Clear cache device list.
     */
    public void clearCachedDevices() {
        cachedDevices.clear();
    }

    /**
     * Sort the devices based on the connection.
     * and priority is primaryDevice > connectedDevice > connectingDevice
     *   > bufferDevice > otherDevice
     *
     * @param devices result devices
     * @param indexList device index list
     */
    private void sortDevices(ArrayList<PDLDeviceInfo> devices, ArrayList<Integer> indexList) {
        devices.clear();
        // add device list
        ArrayList<PDLDeviceInfo> primaryDevice = new ArrayList<>();
        ArrayList<PDLDeviceInfo> connectedDevice = new ArrayList<>();
        ArrayList<PDLDeviceInfo> connectingDevice = new ArrayList<>();
        ArrayList<PDLDeviceInfo> bufferDevice = new ArrayList<>();
        ArrayList<PDLDeviceInfo> otherDevice = new ArrayList<>();

        // Slot order comes from indexList. Null slots are dropped in classifyDevice, so
        // sortedDevices never holds null.
        if (!indexList.isEmpty()) {
            int size = indexList.size();
            for (int i = 0; i < size; i++) {
                int index = indexList.get(i);
                if (deviceArray != null && index >= 0 && deviceArray.length > index) {
                    classifyDevice(primaryDevice, connectedDevice, connectingDevice, bufferDevice,
                            otherDevice, deviceArray[index]);
                }
            }
        } else {
            int cachedSize = cachedDevices.size();
            for (int j = 0; j < cachedSize; j++) {
                classifyDevice(primaryDevice, connectedDevice, connectingDevice, bufferDevice,
                        otherDevice, cachedDevices.get(j));
            }
        }

        // order: primary->connected->connecting->buffer->other
        devices.addAll(primaryDevice);
        devices.addAll(connectedDevice);
        devices.addAll(connectingDevice);
        devices.addAll(bufferDevice);
        devices.addAll(otherDevice);
    }

    /**
     * Classify every device into different array.
     *
     * @param primaryDevice primary array
     * @param connectedDevice connected array
     * @param connectingDevice connecting array
     * @param bufferDevice buffered array
     * @param otherDevice other array
     * @param deviceInfo queried device
     */
    private void classifyDevice(ArrayList<PDLDeviceInfo> primaryDevice,
            ArrayList<PDLDeviceInfo> connectedDevice, ArrayList<PDLDeviceInfo> connectingDevice,
            ArrayList<PDLDeviceInfo> bufferDevice, ArrayList<PDLDeviceInfo> otherDevice,
            PDLDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // A matching preferred address outranks every connection state.
        if (CommonUtils.isEqual(deviceInfo.getPdlDeviceAddr(), preferredAddress)) {
            primaryDevice.add(deviceInfo);
        } else if (1 == deviceInfo.getPdlDeviceConnState()) {
            connectedDevice.add(deviceInfo);
        } else if (deviceInfo.getPdlDeviceConnState() == 2) {
            connectingDevice.add(deviceInfo);
        } else if (deviceInfo.getPdlDeviceConnState() == 3
                || deviceInfo.getPreConnState() == 3) {
            bufferDevice.add(deviceInfo);
        } else {
            otherDevice.add(deviceInfo);
        }
    }

    /**
     * Set primary device in deviceArray.
     *
     * @param deviceMac device mac
     */
    public void setPrimaryDevice(String deviceMac) {
        if (deviceArray == null) {
            LogUtils.logInfo(TAG, "setPrimaryDevice failed, because the deviceArray is null");
            return;
        }
        // This relies on deviceArray having maxDeviceCount entries, as both allocations give it.
        for (int i = 0; i < maxDeviceCount; i++) {
            if (deviceArray[i] != null) {
                updatePrimaryState(deviceArray[i], deviceMac);
            }
        }
        // autoDevice is included, so passing its address clears the primary flag on every listed
        // device.
        updatePrimaryState(autoDevice, deviceMac);
    }

    /**
     * Update connectedState.
     *
     * @param deviceInfo device info
     * @param connState connect state
     */
    public void updateConnState(PDLDeviceInfo deviceInfo, int connState) {
        // Only states 0 to 3 are accepted, and an unchanged state is ignored. Any accepted change
        // also clears the busy flag.
        if ((connState == 1
                || connState == 2
                || connState == 3
                || connState == 0)
                && connState != deviceInfo.getPdlDeviceConnState()) {
            deviceInfo.setInBusiness(false);
            deviceInfo.setPdlDeviceConnState(connState);
            LogUtils.logInfo(TAG, "updateConnState:" + deviceInfo.getPreConnState()
                    + deviceInfo.getPdlDeviceName() + deviceInfo.getPdlDeviceConnState());
            notifyItemChanged(deviceInfo, 1);
            ArrayList<PDLDeviceInfo> oldList = filterNamedDevices(sortedDevices);
            sortDevices(sortedDevices, indexList);
            ArrayList<PDLDeviceInfo> newList = filterNamedDevices(sortedDevices);
            notifyPositionChanged(oldList, newList);
        }
    }

    /**
     * Set back conn permit.
     *
     * @param deviceMac device mac
     * @param backConnPermit back conn permit
     */
    public void setBackConnPermit(String deviceMac, int backConnPermit) {
        PDLDeviceInfo deviceInfo = findDeviceByAddr(deviceMac);
        if (deviceInfo != PDLDeviceInfo.NULL_OBJECT) {
            deviceInfo.setPdlDeviceBackConnPermit(backConnPermit);
            notifyItemChanged(deviceInfo, 4);
        }
    }

    /**
     * Update Primary State.
     *
     * @param deviceInfo device info
     * @param deviceMac  device mac
     */
    private void updatePrimaryState(PDLDeviceInfo deviceInfo, String deviceMac) {
        if (CommonUtils.isEqual(deviceInfo.getPdlDeviceAddr(), deviceMac)) {
            if (1 == deviceInfo.getPdlDevicePri()) {
                LogUtils.logInfo(TAG, deviceInfo.getPdlDeviceName() + " is already primary device.");
            } else {
                setPrimaryState(deviceInfo, 1);
            }
        } else {
            if (1 == deviceInfo.getPdlDevicePri()) {
                setPrimaryState(deviceInfo, 0);
            }
        }
    }

    /**
     * Set Primary State.
     *
     * @param deviceInfo  device  info
     * @param primaryState device state
     */
    private void setPrimaryState(PDLDeviceInfo deviceInfo, int primaryState) {
        LogUtils.logInfo(TAG, deviceInfo.getPdlDeviceName() + ": set primaryState->" + primaryState);
        deviceInfo.setPdlDevicePri(primaryState);
        notifyItemChanged(deviceInfo, 3);
    }

    /**
     * Is Report Ready.
     *
     * @return : true means device is ready to report
     */
    private boolean isReportReady() {
        // Report early once four of more than four devices have arrived,
        // unless judgePadDevice or isFoldScreen holds
        if (deviceCount > 4 && reportedCount == 4
                && !DensityUtils2.judgePadDevice() && !DensityUtils2.isFoldScreen()) {
            return true;
        }
        // Otherwise the list is ready once all expected devices have arrived or one retry round
        // has passed. Example: with 6 expected on a phone that is neither a pad nor a fold screen,
        // the list refreshes at exactly the fourth arrival.
        return reportedCount >= deviceCount || retryCount >= MAYBE_EXIST_MAX_COUNT;
    }

    /**
     * Set auto select.
     *
     * @param isAutoSelect auto select value
     */
    public void setAutoSelect(boolean isAutoSelect) {
        autoSelect = isAutoSelect;
    }

    /**
     * Get auto select value.
     *
     * @return auto select value
     */
    public boolean isAutoSelect() {
        return autoSelect;
    }

    /**
     * Add listener.
     *
     * @param key      listener key
     * @param listener listener value
     */
    public void addListener(ListenerOwner key, DataChangeListener<PDLDeviceInfo> listener) {
        listeners.put(key, listener);
    }

    /**
     * Remove listener.
     *
     * @param key listener key
     */
    public void removeListener(ListenerOwner key) {
        listeners.remove(key);
        // When the last listener leaves, protocol notifications are unregistered and device state
        // is dropped.
        if (listeners.isEmpty()) {
            unregisterNotifyListener();
        }
    }

    /**
     * Refresh device list.
     */
    public void refreshDeviceList() {
        sortDevices(sortedDevices, indexList);
        notifyListRefreshed(filterNamedDevices(sortedDevices));
    }

    /**
     * Notify item changed.
     *
     * @param deviceInfo device info
     * @param type       data type
     */
    private void notifyItemChanged(PDLDeviceInfo deviceInfo, int type) {
        // Type codes used in this class: 0 all state, 1 conn state, 2 busy flag, 3 primary, 4 back
        // conn permit. Only listeners whose key is active are called.
        LogUtils.logInfo(TAG, "notifyItemChanged->" + type);
        Set<ListenerOwner> keys = listeners.keySet();
        for (ListenerOwner key : keys) {
            DataChangeListener<PDLDeviceInfo> listener = listeners.get(key);
            if (key.isActive() && listener != null) {
                listener.onItemChanged(deviceInfo, type);
            }
        }
    }

    /**
     * Notify item removed.
     *
     * @param deviceInfo device info
     */
    private void notifyItemRemoved(PDLDeviceInfo deviceInfo) {
        LogUtils.logInfo(TAG, "notifyItemRemoved->" + deviceInfo.getPdlDeviceName());
        Set<ListenerOwner> keys = listeners.keySet();
        for (ListenerOwner key : keys) {
            DataChangeListener<PDLDeviceInfo> listener = listeners.get(key);
            if (key.isActive() && listener != null) {
                listener.onItemRemoved(deviceInfo);
            }
        }
    }

    /**
     * Notify item moved.
     *
     * @param deviceInfo device info
     * @param toPosition move to which position
     */
    private void notifyItemMoved(PDLDeviceInfo deviceInfo, int toPosition) {
        LogUtils.logInfo(TAG, "notifyItemMoved");
        Set<ListenerOwner> keys = listeners.keySet();
        for (ListenerOwner key : keys) {
            DataChangeListener<PDLDeviceInfo> listener = listeners.get(key);
            if (key.isActive() && listener != null) {
                listener.onItemMoved(deviceInfo, toPosition);
            }
        }
    }

    /**
     * Notify list refreshed.
     *
     * @param items list need refresh
     */
    private void notifyListRefreshed(ArrayList<PDLDeviceInfo> items) {
        LogUtils.logInfo(TAG, "notifyListRefreshed");
        Set<ListenerOwner> keys = listeners.keySet();
        for (ListenerOwner key : keys) {
            DataChangeListener<PDLDeviceInfo> listener = listeners.get(key);
            if (key.isActive() && listener != null) {
                // The list is filtered again for each listener, so each listener gets its own list
                // instance.
                listener.onListRefreshed(filterNamedDevices(items));
            }
        }
    }

    /**
     * Find device by mac.
     *
     * @param deviceMac device mac
     * @return device has been found
     */
    public PDLDeviceInfo findDeviceByAddr(String deviceMac) {
        return findDeviceInArray(deviceMac, deviceArray);
    }

    /**
     * Find device in array.
     *
     * @param deviceMac device mac
     * @param array     device array
     * @return device has been found
     */
    private PDLDeviceInfo findDeviceInArray(String deviceMac, PDLDeviceInfo[] array) {
        if (TextUtils.isEmpty(deviceMac) || array == null) {
            return PDLDeviceInfo.NULL_OBJECT;
        }
        for (PDLDeviceInfo deviceInfo : array) {
            // The address must match exactly, including case.
            if (deviceInfo != null && deviceMac.equals(deviceInfo.getPdlDeviceAddr())) {
                return deviceInfo;
            }
        }
        return PDLDeviceInfo.NULL_OBJECT;
    }

    /**
     * Filter named devices from the list.
     *
     * @param origin source devices
     * @return filter devices
     */
    private ArrayList<PDLDeviceInfo> filterNamedDevices(ArrayList<PDLDeviceInfo> origin) {
        ArrayList<PDLDeviceInfo> filteredList = new ArrayList<>();
        if (origin == null) {
            return filteredList;
        }
        int size = origin.size();
        for (int i = 0; i < size; i++) {
            PDLDeviceInfo deviceInfo = origin.get(i);
            // Entries with a null or empty name are hidden from listeners but stay in the sorted
            // list.
            if (!TextUtils.isEmpty(deviceInfo.getPdlDeviceName())) {
                filteredList.add(deviceInfo);
            }
        }
        return filteredList;
    }
}
