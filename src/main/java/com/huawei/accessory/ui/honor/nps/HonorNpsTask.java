package com.huawei.accessory.ui.honor.nps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.base.bean.honor.HonorNpsCountryResponseBean;
import com.huawei.accessory.base.bean.honor.HonorNpsIntervalsResponseBean;
import com.huawei.accessory.ui.main.MainPresenter;
import com.huawei.accessory.utils.DateUtils;
import com.huawei.accessory.utils.HonorNpsUtils;
import com.huawei.accessory.utils.LogUtils;

/**
 * Fetches the Honor survey of the presenter's device on the AsyncTask background thread: the
 * country info names the survey server (kept as DeviceInfoManager's device type, the base that
 * HonorNpsUtils builds the other requests on), the intervals give the batch that the days since
 * the device's first use fall in (kept as the device's NPS times), and the survey of that batch
 * goes to the listener. Call setOnDataFinishedListener before execute().
 */
public class HonorNpsTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "HonorNpsTask";

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    @SuppressLint("StaticFieldLeak")
    private final Context context;

    private final String deviceAddress;

    private OnDataFinishedListener listener;

    public HonorNpsTask(Context context, MainPresenter presenter) {
        this.context = context;
        this.deviceAddress = presenter.getDeviceAddress();
    }

    /**
     * Told once the survey is fetched or the fetch stopped.
     */
    public interface OnDataFinishedListener {
        void onDataFinished(HonorNpsBean honorNpsBean);

        void onDataFailed(String msg);
    }

    public void setOnDataFinishedListener(OnDataFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HonorNpsUtils.getCountryInfo(new HonorNpsUtils.CountryCallback() {
            @Override
            public void onSuccess() {
                HonorNpsCountryResponseBean country = HonorNpsUtils.getCountryResponse();
                if (country == null || country.getCountryInfo() == null
                    || TextUtils.isEmpty(country.getCountryInfo().getServerAddress())) {
                    listener.onDataFailed("no survey server");
                    return;
                }
                DeviceInfoManager.getInstance().setDeviceType(country.getCountryInfo().getServerAddress());
                requestIntervals();
            }

            @Override
            public void onError(int errorCode) {
                listener.onDataFailed("country " + errorCode);
            }
        }, context);
        return null;
    }

    private void requestIntervals() {
        HonorNpsUtils.getIntervals(new HonorNpsUtils.IntervalsCallback() {
            @Override
            public void onSuccess() {
                int times = matchBatch(HonorNpsUtils.getIntervalsResponse());
                if (times <= 0) {
                    listener.onDataFailed("no batch");
                    return;
                }
                DeviceInfoManager.getInstance().setNpsTimes(times, deviceAddress);
                requestSurvey();
            }

            @Override
            public void onError(int errorCode) {
                listener.onDataFailed("intervals " + errorCode);
            }
        }, deviceAddress);
    }

    private void requestSurvey() {
        HonorNpsUtils.getSurvey(new HonorNpsUtils.SurveyCallback() {
            @Override
            public void onSuccess() {
                HonorNpsBean bean = HonorNpsUtils.getNpsBean();
                if (bean == null || bean.getSurveyInfo() == null) {
                    listener.onDataFailed("no survey");
                    return;
                }
                listener.onDataFinished(bean);
            }

            @Override
            public void onError(int errorCode) {
                listener.onDataFailed("survey " + errorCode);
            }
        }, context, deviceAddress);
    }

    /**
     * The batch ("times:from-to;..." with inclusive day bounds) that the days since the device's
     * first use fall in, or 0 when none does or the batch is malformed.
     */
    private int matchBatch(HonorNpsIntervalsResponseBean intervals) {
        if (intervals == null || intervals.getResponseData() == null
            || TextUtils.isEmpty(intervals.getResponseData().getBatch())) {
            return 0;
        }
        String firstTime = DeviceInfoManager.getInstance().getNpsFirstTime(deviceAddress);
        long since = TextUtils.isEmpty(firstTime) ? 0 : DateUtils.parseDateTime(firstTime);
        long days = (System.currentTimeMillis() - since) / ONE_DAY;
        try {
            for (String entry : intervals.getResponseData().getBatch().split(";")) {
                String[] timesAndRange = entry.split(":");
                String[] range = timesAndRange.length == 2 ? timesAndRange[1].split("-") : new String[0];
                if (range.length == 2 && days >= Long.parseLong(range[0].trim())
                    && days <= Long.parseLong(range[1].trim())) {
                    return Integer.parseInt(timesAndRange[0].trim());
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.logError(TAG, "batch malformed");
        }
        return 0;
    }
}
