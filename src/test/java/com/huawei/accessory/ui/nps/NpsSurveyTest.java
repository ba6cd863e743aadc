/*
 * Tests the survey flow against NpsSurveyServer. fetch() runs NpsProcessImpl.startNps for a device
 * and blocks until one of its callbacks fires. The stored survey is then read back from
 * CacheManager under the serial number. openSurvey() calls fetch() and then launches NpsActivity
 * from NpsUtils' intent, and answerView() reaches through nested RecyclerViews to one answer
 * widget. setUp puts the same SN into the DeviceInfoManager singleton that fetch() gives the
 * device, and tearDown stops the server, so each test starts with an empty record of requests and
 * submissions.
 */
package com.huawei.accessory.ui.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.stubs.NpsSurveyServer;
import com.huawei.accessory.ui.nps.bean.NpsDataBean;
import com.huawei.accessory.ui.nps.callback.NpsCacheListener;
import com.huawei.accessory.ui.nps.process.NpsProcessImpl;
import com.huawei.accessory.utils.cache.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The tall screen qualifier lets the question list lay out all four questions at once.
 * RecyclerView.getChildAt only reaches views that are laid out, so answerView and the child counts
 * depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NpsSurveyTest {
    /**
     * SN is used as the device name in DeviceInfoManager and as the device serial in fetch(), and
     * CacheManager stores the survey under it, so all three uses must agree.
     */
    private static final String SN = "ABCDEF0123456787";

    /**
     * A new server is made for each test, so the counts of its request and submission lists start
     * from zero.
     */
    private NpsSurveyServer server;

    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new NpsSurveyServer();
        app = RuntimeEnvironment.getApplication();
        DeviceInfoManager.getInstance().setDeviceName(SN);
        DeviceInfoManager.getInstance().setDeviceAlias("FreeBuds");
        DeviceInfoManager.getInstance().setDeviceAddress("00:11:22:33:44:55");
        DeviceInfoManager.getInstance().setProductId("ZA06");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the NPS process as MainPresenter's NpsTask does, for a device whose details are known. */
    private NpsDataBean fetch() throws InterruptedException {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceSn(SN);
        device.setDeviceSoftVersion("1.0.0.120");
        device.setDeviceModel("T0001");
        // A latch of one lets whichever callback fires first release the wait. On a cache error or
        // a process error ready[0] stays null, so fetch() returns null rather than failing by
        // itself.
        CountDownLatch done = new CountDownLatch(1);
        // The one-element array lets the anonymous listener hand back its result, because the
        // lambda and inner class can only capture effectively final locals.
        NpsDataBean[] ready = new NpsDataBean[1];
        new NpsProcessImpl().startNps(device, app, new NpsCacheListener() {
            @Override
            public void onDataReady(NpsDataBean npsDataBean) {
                ready[0] = npsDataBean;
                done.countDown();
            }

            @Override
            public void onCacheError(String message) {
                done.countDown();
            }
        }, errCode -> done.countDown());
        // The ten-second bound makes a process that never calls back fail the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return ready[0];
    }

    @Test
    public void surveyIsFetchedAndCachedForTheDevice() throws Exception {
        assertNotNull(fetch());
        // The survey is read straight from the cache to check what was stored, not only what the
        // listener received.
        NpsDataBean cached = CacheManager.get(SN, NpsDataBean.class, app);
        assertEquals(server.getAddress(), cached.getServerAddress());
        // days since activation fall in "3:91-100000"
        assertEquals(3, cached.getCurrentInterval());
        assertEquals(4, cached.getNpsBean().getResponseData().getNpsContent().getQuestions().size());
        // The first run records three requests. The second fetch must leave this at 3, which is
        // what shows that no request reached the server.
        assertEquals(3, server.getRequests().size());
        // a second run within the day and the batch takes the survey from the cache
        assertNotNull(fetch());
        assertEquals(3, server.getRequests().size());
    }

    private NpsActivity openSurvey() throws Exception {
        // fetch() runs first so the survey is in place before the activity starts. Its return
        // value is not checked here.
        fetch();
        Intent intent = NpsUtils.buildNpsIntent(app);
        // Setting the component makes the intent handed to buildActivity name NpsActivity while
        // keeping the extras NpsUtils put in it.
        intent.setClass(app, NpsActivity.class);
        NpsActivity activity = Robolectric.buildActivity(NpsActivity.class, intent).setup().get();
        // Idling the main looper runs work the activity posted, such as list layout, before the
        // caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * question is a child position in rv_questions and row is a child position in that question's
     * rv_choices. For example, (2, 1, R.id.cb_choice) is the checkbox of the second choice of the
     * third question.
     */
    private View answerView(NpsActivity activity, int question, int row, int id) {
        RecyclerView questions = activity.findViewById(R.id.rv_questions);
        RecyclerView choices = questions.getChildAt(question).findViewById(R.id.rv_choices);
        return choices.getChildAt(row).findViewById(id);
    }

    @Test
    public void surveyShowsItsQuestionsAndSubmitsTheAnswers() throws Exception {
        NpsActivity activity = openSurvey();
        RecyclerView questions = activity.findViewById(R.id.rv_questions);
        // Four laid-out question rows match the four questions found in the cache by the first
        // test.
        assertEquals(4, questions.getChildCount());
        assertEquals("How likely are you to recommend the earbuds? *",
            ((TextView) questions.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Anything else you want to tell us?",
            ((TextView) questions.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());

        ((RatingBar) answerView(activity, 0, 0, R.id.rating_bar)).setRating(4f);
        answerView(activity, 1, 0, R.id.rb_choice).performClick();
        answerView(activity, 2, 1, R.id.cb_choice).performClick();
        ((EditText) answerView(activity, 3, 0, R.id.et_answer)).setText("Great sound");
        // Idling lets the answer changes reach the submit button's state before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View submit = activity.findViewById(R.id.tv_submit);
        assertTrue(submit.isClickable());
        submit.performClick();

        // The caller gets result code 30 and a true "submitted" extra, and the activity finishes.
        assertEquals(30, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("submitted", false));
        assertTrue(activity.isFinishing());
        assertEquals(1, server.getSubmissions().size());
        JsonObject submitted = server.getSubmissions().get(0);
        assertEquals(SN, submitted.get("sn").getAsString());
        String answers = submitted.get("answers").getAsString();
        // The rating of 4 is sent as the text "4星", and the choices and the free text are sent by
        // their labels. The whole answers string is the assertion message, so a failure prints it.
        assertTrue(answers, answers.contains("\"answer\":\"4星\"") && answers.contains("\"answer\":\"Every day\"")
            && answers.contains("\"answer\":\"Calls\"") && answers.contains("\"answer\":\"Great sound\""));
    }

    @Test
    public void submitWithARequiredQuestionLeftEmptyIsRefused() throws Exception {
        NpsActivity activity = openSurvey();
        ((RatingBar) answerView(activity, 0, 0, R.id.rating_bar)).setRating(5f);
        shadowOf(Looper.getMainLooper()).idle();
        View submit = activity.findViewById(R.id.tv_submit);
        // Only the rating is answered, so a required question is still empty. The button is not
        // clickable and is dimmed to alpha 0.38.
        assertFalse(submit.isClickable());
        assertEquals(0.38f, submit.getAlpha(), 0.001f);
        // A click on the disabled button still reaches the activity, which must answer with the
        // required-answer toast instead of submitting.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.accessory_nps_answer_required), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.getSubmissions().isEmpty());
        // The request log is searched for submitSurvey as well, so neither the recorded
        // submissions nor the raw requests show a submit attempt.
        assertFalse(server.getRequests().toString().contains("submitSurvey"));
    }
}
