/*
 * Collects per-module detection results in memory and serializes them as one UTF-8 XML report
 * file. Callers fill the shared results map through addDetectItems, then call saveResult, which
 * creates the file and writes a header of device and timing elements. It then writes one testItem
 * element per stored result, optional extra XML from a listener and, for remote detection,
 * placeholder modules, all inside a single result root. A single instance is handed out by
 * getInstance. It carries state between saves (results, entryCount, buffer, the open stream), so
 * saves are meant to run one at a time.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.RequiresApi;

import com.huawei.accessory.selfservice.common.EmptyChecker;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.DetectItem;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.EarInfo;
import com.huawei.accessory.selfservice.ui.remotedetection.model.ExtraXmlItem;
import com.huawei.accessory.selfservice.ui.remotedetection.model.TestItemResult;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlSerializer;

public class DetectResultSaver {
    /**
     * Initial value of rootStatus, written as the RootStatus element until something else sets it.
     */
    private static final String DEFAULT_DETECT_VALUE = "NA";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_BOARD_NAME = "boardName";
    private static final String KEY_BUILD_NUMBER = "buildNumber";
    private static final String KEY_CALIBRATION_ALL_RESULT = "CalibrationAllResult";
    private static final String KEY_DETECT_TYPE = "detectType";
    private static final String KEY_FAIL_TIMES = "failTimes";
    private static final String KEY_FAULT_ID = "faultid";
    private static final String KEY_ITEM_KEY_NAME = "itemKeyName";
    private static final String KEY_LEFT_EAR = "leftEar";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_RIGHT_EAR = "rightEar";
    private static final String KEY_ROOT_STATUS = "RootStatus";
    private static final String KEY_SN_INFO = "snInfo";
    private static final String KEY_TOTAL_TIME = "totalTime";
    private static final String KEY_UI_VERSION = "uiVersion";
    private static final String LOG_TAG = "DetectResultSaver";
    /**
     * Shared instance created lazily by getInstance; results added earlier stay in it for later
     * saves.
     */
    private static DetectResultSaver instance;
    /**
     * Receives every tag name, attribute name and attribute value written through the helper
     * methods; createSerializer replaces it with a fresh one at the start of each save.
     */
    private StringBuffer buffer;
    private ExtraXmlListener extraXmlListener;
    private OnSaveFinishedListener finishListener;
    /**
     * Running count of item entries visited in the current module; saveResult resets it to 0
     * before each module so the 50-item limit applies per module.
     */
    private int entryCount = 0;
    private String rootStatus = DEFAULT_DETECT_VALUE;
    /**
     * Keyed by detect name; a ConcurrentHashMap rejects null keys and iterates in no guaranteed
     * order, so module order in the file need not match insertion order.
     */
    protected Map<String, TestItemResult> results = new ConcurrentHashMap(128);
    private FileOutputStream outputStream = null;
    /**
     * Each name here becomes an empty testItem when a remote detection is saved.
     */
    private List<String> moduleNames = new ArrayList(10);

    public interface ExtraXmlListener {
        void onAddExtraXml(XmlSerializer xmlSerializer);
    }

    public interface OnSaveFinishedListener {
        void onSaveFinished();
    }

    /**
     * The constant's name is written verbatim as the detectType value; SIDE_DETECTION_TYPE also
     * enables the serial element and REMOTE_DETECTION_TYPE appends the placeholder modules.
     */
    public enum DetectionType {
        SELF_DETECTION_TYPE,
        REMOTE_DETECTION_TYPE,
        SIDE_DETECTION_TYPE,
        SMART_NOTIFY_TYPE,
        REMOTE_REPAIR_TYPE,
        SELF_DETECTION_REPAIR_TYPE
    }

    protected DetectResultSaver() {
        StringBuffer stringBuffer = new StringBuffer();
        this.buffer = stringBuffer;
        stringBuffer.ensureCapacity(1000);
    }

    /**
     * The static synchronized method already locks the class, and the inner block takes the same
     * lock again; Java monitors are reentrant, so this does not deadlock.
     */
    protected static synchronized DetectResultSaver getInstance() {
        DetectResultSaver detectResultSaver;
        synchronized (DetectResultSaver.class) {
            if (instance == null) {
                instance = new DetectResultSaver();
            }
            detectResultSaver = instance;
        }
        return detectResultSaver;
    }

    /**
     * Wraps each DetectItem in its own TestItemResult whose detect map has exactly one entry,
     * stored under the item's detect name. A later item with the same name replaces the earlier
     * one, and a null list adds nothing.
     */
    public void addDetectItems(List<DetectItem> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Map hashMap = new HashMap(4);
            hashMap.put(list.get(i).getDetectName(), list.get(i));
            TestItemResult result = new TestItemResult();
            result.setDetectItems(hashMap);
            this.results.put(list.get(i).getDetectName(), result);
        }
    }

    public boolean isEmpty() {
        return this.results.isEmpty();
    }

    /**
     * The annotation's API level 24 matches java.util.Optional, which Android offers only from
     * that level.
     */
    @RequiresApi(api = 24)
    private Optional<XmlSerializer> createSerializer(String filePath) {
        File file = new File(filePath);
        // Any previous report at this path is removed first; if it still exists afterwards,
        // creation fails instead of overwriting.
        FileUtils.deleteFileTree(file);
        this.buffer = new StringBuffer();
        this.buffer.ensureCapacity(1000);
        if (file.exists()) {
            LogUtils.logError(LOG_TAG, "xml file is exists");
            return Optional.empty();
        }
        XmlSerializer newSerializer = Xml.newSerializer();
        try {
            if (!file.createNewFile()) {
                LogUtils.logError(LOG_TAG, "create error!");
                return Optional.empty();
            }
            // The stream is kept in a field so saveResult can close it in its finally block even
            // when serializing fails.
            this.outputStream = new FileOutputStream(file);
            newSerializer.setOutput(this.outputStream, "UTF-8");
            // Writes the XML declaration with no encoding override and standalone="yes"; it must
            // come before any tag.
            newSerializer.startDocument(null, true);
            return Optional.ofNullable(newSerializer);
        } catch (FileNotFoundException e) {
            LogUtils.logError(LOG_TAG, "can't create FileOutputStream");
            return Optional.empty();
        } catch (IOException e) {
            LogUtils.logError(LOG_TAG, "xmlFile createNewFile exception");
            return Optional.empty();
        }
    }

    private void writeItems(XmlSerializer xmlSerializer, Map<String, DetectItem> map) throws IOException {
        for (Map.Entry<String, DetectItem> entry : map.entrySet()) {
            // The counter is raised before any checks, so entries skipped as empty also use up the
            // limit. For example, 50 non-empty entries followed by a 51st entry stop at the 51st
            // with i = 51.
            int i = this.entryCount + 1;
            this.entryCount = i;
            // at most 50 items are written per module
            if (i > 50) {
                return;
            }
            // An entry whose DetectItem is empty writes nothing but still counts toward the limit.
            if (!EmptyChecker.isEmpty(entry.getValue())) {
                // These checks return rather than continue, so hitting either one ends item
                // writing for the rest of this module.
                if (EmptyChecker.isEmpty(entry)) {
                    LogUtils.logDebug(LOG_TAG, "item is null");
                    return;
                }
                DetectItem value = entry.getValue();
                if (EmptyChecker.isEmpty(value)) {
                    LogUtils.logDebug(LOG_TAG, "item is null -> key: " + entry.getKey());
                    return;
                }
                // Every item carries the same attribute set with fixed placeholders and level 2,
                // so each item element has the same shape. Missing ear info becomes an empty
                // attribute rather than an absent one.
                startElement(xmlSerializer, "item");
                writeAttribute(xmlSerializer, KEY_FAULT_ID, value.getFaultid());
                writeAttribute(xmlSerializer, "fault", "");
                writeAttribute(xmlSerializer, "faultpara", "");
                writeAttribute(xmlSerializer, "adviceid", "");
                writeAttribute(xmlSerializer, "advice", "");
                writeAttribute(xmlSerializer, "advicepara", "");
                writeAttribute(xmlSerializer, "repairid", "");
                writeAttribute(xmlSerializer, "repairresult", "");
                writeAttribute(xmlSerializer, "level", "" + 2);
                writeAttribute(xmlSerializer, "mainFault", value.getDetectMainName());
                EarInfo leftEarInfo = value.getLeftEarInfo();
                if (leftEarInfo != null) {
                    writeAttribute(xmlSerializer, KEY_LEFT_EAR, leftEarInfo.getDatas());
                } else {
                    writeAttribute(xmlSerializer, KEY_LEFT_EAR, "");
                }
                EarInfo rightEarInfo = value.getRightEarInfo();
                if (rightEarInfo != null) {
                    writeAttribute(xmlSerializer, KEY_RIGHT_EAR, rightEarInfo.getDatas());
                } else {
                    writeAttribute(xmlSerializer, KEY_RIGHT_EAR, "");
                }
                endElement(xmlSerializer, "item");
            }
        }
    }

    /**
     * Emits an empty element whose only content is a value attribute; null is turned into an empty
     * string so the attribute is always written.
     */
    private void writeElement(XmlSerializer xmlSerializer, String tagName, String value) throws IOException {
        startElement(xmlSerializer, tagName);
        writeAttribute(xmlSerializer, "value", emptyIfNull(value));
        endElement(xmlSerializer, tagName);
    }

    private void writeHeader(XmlSerializer xmlSerializer, long testDuration, long totalTime, Context context, DetectionType detectionType) throws IOException {
        writeElement(xmlSerializer, KEY_PLATFORM, "HISI");
        writeElement(xmlSerializer, KEY_BOARD_NAME, "EarPhone");
        // With a null context the snInfo element is left out entirely. Otherwise it holds the
        // device serial for side detection and an empty string for every other type.
        if (context != null) {
            writeElement(xmlSerializer, KEY_SN_INFO, detectionType == DetectionType.SIDE_DETECTION_TYPE ? Build.getSerial() : "");
        }
        writeElement(xmlSerializer, KEY_CALIBRATION_ALL_RESULT, "");
        // detectionType must not be null here, because toString is called on it.
        writeElement(xmlSerializer, KEY_DETECT_TYPE, detectionType.toString());
        writeElement(xmlSerializer, KEY_PRODUCT_NAME, Build.PRODUCT);
        writeElement(xmlSerializer, KEY_BUILD_NUMBER, "");
        writeElement(xmlSerializer, KEY_ROOT_STATUS, String.valueOf(this.rootStatus));
        writeElement(xmlSerializer, KEY_UI_VERSION, "EMUI");
        // The app version is looked up only when a context is given; otherwise it is written as an
        // empty value.
        writeElement(xmlSerializer, KEY_APP_VERSION, context == null ? "" : CommonUtils.getSmartHomeVersion());
        writeElement(xmlSerializer, KEY_ROOT_STATUS, String.valueOf(this.rootStatus));
        writeElement(xmlSerializer, "testDurationTime", String.valueOf(testDuration));
        writeElement(xmlSerializer, KEY_TOTAL_TIME, String.valueOf(totalTime));
        writeElement(xmlSerializer, "repairMode", "false");
    }

    /**
     * Writes attributes onto the testItem tag that writeModule has just opened. It must run before
     * any child element starts, because XmlSerializer accepts attributes only directly after
     * startTag.
     */
    private void writeModuleResult(XmlSerializer xmlSerializer, String moduleName, TestItemResult result) throws IOException {
        writeAttribute(xmlSerializer, KEY_ITEM_KEY_NAME, moduleName);
        writeAttribute(xmlSerializer, KEY_FAIL_TIMES, "" + result.getFailTimes());
        writeAttribute(xmlSerializer, "totalTimes", "" + result.getTotalTimes());
        writeAttribute(xmlSerializer, "extraString", result.getExtraString());
    }

    private void writeExtraData(XmlSerializer xmlSerializer, TestItemResult result) throws IOException {
        // Each ExtraXmlItem writes its own XML into the current testItem after repairAdv has been
        // closed.
        List<ExtraXmlItem> extraDataList = result.getExtraDataList();
        if (extraDataList == null) {
            LogUtils.logWarn(LOG_TAG, "saveExtraData, data is null");
            return;
        }
        for (ExtraXmlItem extraItem : extraDataList) {
            extraItem.serial(xmlSerializer);
        }
    }

    /**
     * An empty path returns with no file touched and no listener called. If the serializer cannot
     * be created, the stream is closed and the method returns.
     */
    public void saveResult(String filePath, long testDuration, long totalTime, Context context, DetectionType detectionType) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        XmlSerializer xmlSerializer = createSerializer(filePath).orElse(null);
        if (xmlSerializer == null) {
            LogUtils.logWarn(LOG_TAG, "save resilt error");
            closeStream();
            return;
        }
        try {
            startElement(xmlSerializer, "result");
            writeHeader(xmlSerializer, testDuration, totalTime, context, detectionType);
            // With no results the root tag is closed after the header and the method returns, so
            // the finish listener is not notified.
            if (this.results.isEmpty()) {
                endElement(xmlSerializer, "result");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                return;
            }
            // Indexes are handed out 1, 2, 3 in the map's iteration order, so with three stored
            // results they receive 1 to 3 in whatever order the map yields them.
            Iterator<Map.Entry<String, TestItemResult>> it = this.results.entrySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                Map.Entry<String, TestItemResult> next = it.next();
                String key = next.getKey();
                TestItemResult value = next.getValue();
                i++;
                value.setIndex(i);
                this.entryCount = 0;
                // An error in writeModule ends the save, so the finish listener is not notified.
                writeModule(xmlSerializer, key, value);
            }
            // Extra XML from the listener is written inside the result root, after the real
            // modules and before any placeholder modules.
            if (this.extraXmlListener != null) {
                this.extraXmlListener.onAddExtraXml(xmlSerializer);
            }
            if (detectionType == DetectionType.REMOTE_DETECTION_TYPE) {
                writeEmptyModules(xmlSerializer);
            }
            endElement(xmlSerializer, "result");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            // The listener is called after the document is flushed but before the finally block
            // closes the stream.
            if (this.finishListener != null) {
                this.finishListener.onSaveFinished();
            }
            LogUtils.logDebug(LOG_TAG, "xml write tail success");
        } catch (IOException e) {
            LogUtils.logError(LOG_TAG, "saveResultXmlFile IOException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(LOG_TAG, "saveResultXmlFile IllegalArgumentException");
        } catch (ConcurrentModificationException | IllegalStateException e) {
            LogUtils.logError(LOG_TAG, "saveResultXmlFile IllegalStateException or ConcurrentModificationException");
        } finally {
            LogUtils.logError(LOG_TAG, "finally");
            closeStream();
        }
    }

    /**
     * Clearing the field after closing makes a second call harmless, since saveResult can reach
     * this both on the early failure path and in finally.
     */
    private void closeStream() {
        if (this.outputStream == null) {
            return;
        }
        try {
            this.outputStream.close();
        } catch (IOException e) {
            LogUtils.logError(LOG_TAG, "close outputStream exception");
        }
        this.outputStream = null;
    }

    /**
     * Each placeholder is written as a module with failTimes -1 and index 0, next to the real
     * results that carry indexes from 1 upward.
     */
    private void writeEmptyModules(XmlSerializer xmlSerializer) {
        for (String moduleName : this.moduleNames) {
            TestItemResult result = new TestItemResult();
            result.setFailTimes(-1);
            result.setIndex(0);
            writeModule(xmlSerializer, moduleName, result);
        }
    }

    /**
     * Writes testItem > repairAdv > items, then extra data. Errors are logged here and then passed
     * on to saveResult.
     */
    private void writeModule(XmlSerializer xmlSerializer, String moduleName, TestItemResult result) {
        try {
            // Produces testItem, with its attributes, containing repairAdv, which holds the items,
            // followed by the extra data. The order of start and end calls has to stay balanced or
            // the serializer throws IllegalStateException.
            startElement(xmlSerializer, "testItem");
            writeModuleResult(xmlSerializer, moduleName, result);
            LogUtils.logDebug(LOG_TAG, "saveFaultTrees module is " + moduleName);
            startElement(xmlSerializer, "repairAdv");
            Map<String, DetectItem> detectItems = result.getDetectItems();
            if (!EmptyChecker.isEmpty(detectItems)) {
                writeItems(xmlSerializer, detectItems);
            }
            endElement(xmlSerializer, "repairAdv");
            writeExtraData(xmlSerializer, result);
            endElement(xmlSerializer, "testItem");
        } catch (IOException e) {
            LogUtils.logError(LOG_TAG, "error creating xml file IOException");
            // IOException is checked, so it is wrapped in an unchecked IllegalStateException that
            // can leave this method and reach saveResult's catch.
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logError(LOG_TAG, "error creating xml file IllegalArgumentException");
            throw e;
        } catch (IllegalStateException e) {
            LogUtils.logError(LOG_TAG, "error creating xml file IllegalStateException");
            throw e;
        }
    }

    /**
     * startElement, writeAttribute and endElement write through the serializer first and then
     * record the same text in buffer. If the serializer throws, nothing is appended.
     */
    private void startElement(XmlSerializer xmlSerializer, String tagName) throws IOException {
        xmlSerializer.startTag(null, tagName);
        this.buffer.append(tagName);
    }

    private void writeAttribute(XmlSerializer xmlSerializer, String name, String value) throws IOException {
        xmlSerializer.attribute(null, name, value);
        this.buffer.append(name).append(value);
    }

    private void endElement(XmlSerializer xmlSerializer, String tagName) throws IOException {
        xmlSerializer.endTag(null, tagName);
        this.buffer.append(tagName);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null turns the extra XML
     * step off.
     */
    public void setOnAddExtraXmlResultListener(ExtraXmlListener extraXmlListener) {
        this.extraXmlListener = extraXmlListener;
    }

    /**
     * Only one finish listener is kept. It is not called on the no-results path or when
     * serializing fails.
     */
    public void setOnSaveFinishedListener(OnSaveFinishedListener onSaveFinishedListener) {
        this.finishListener = onSaveFinishedListener;
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
