// Stand-in for the HiAnalytics SDK's reporting instance (com.huawei.hianalytics, not served).
// Events are queued per type (0 operation, 1 maintenance) and onReport hands the queue of that
// type over; here "sending" writes each event to the log with the channel's collect url.
package com.huawei.hianalytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HiAnalyticsInstance {
    public static final int TYPE_OPERATION = 0;

    public static final int TYPE_MAINTENANCE = 1;

    private static final String TAG = "HiAnalytics";

    private final String tag;

    private final HiAnalyticsConfig operConf;

    private final HiAnalyticsConfig maintConf;

    private final List<List<String>> queues = new ArrayList<>();

    private String appId;

    private HiAnalyticsInstance(String tag, HiAnalyticsConfig operConf, HiAnalyticsConfig maintConf) {
        this.tag = tag;
        this.operConf = operConf;
        this.maintConf = maintConf;
        queues.add(new ArrayList<>());
        queues.add(new ArrayList<>());
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }

    /**
     * Queues an event of the given type; types other than 0 and 1 are dropped.
     */
    public synchronized void onEvent(int type, String eventId, LinkedHashMap<String, String> data) {
        if (type != TYPE_OPERATION && type != TYPE_MAINTENANCE) {
            return;
        }
        queues.get(type).add(eventId + " " + data);
    }

    /**
     * Sends and clears the queued events of the given type.
     */
    public synchronized void onReport(int type) {
        if (type != TYPE_OPERATION && type != TYPE_MAINTENANCE) {
            return;
        }
        HiAnalyticsConfig config = type == TYPE_OPERATION ? operConf : maintConf;
        String url = config == null ? null : config.getCollectUrl();
        for (String event : queues.get(type)) {
            Log.i(TAG, tag + "/" + appId + " -> " + url + ": " + event);
        }
        queues.get(type).clear();
    }

    public static class Builder {
        private HiAnalyticsConfig operConf;

        private HiAnalyticsConfig maintConf;

        public Builder(Context context) {
            // The real SDK keeps the context for its storage and network; the stand-in needs neither.
        }

        public Builder setOperConf(HiAnalyticsConfig operConf) {
            this.operConf = operConf;
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig maintConf) {
            this.maintConf = maintConf;
            return this;
        }

        public HiAnalyticsInstance create(String tag) {
            return new HiAnalyticsInstance(tag, operConf, maintConf);
        }
    }
}
