/*
 * Shows a survey's questions in a vertical list, collects the answers on submit, sends them
 * through NpsManager and returns the outcome to the caller as an activity result with code 30,
 * holding a "submitted" flag and a "reason". The question list arrives as a JSON string extra and
 * is parsed with Gson before the views are built, because initViews and setListeners use the
 * layout manager and adapter that readIntent creates. On submit, submitListener is handed to
 * NpsManager, and the code then polls the submitResponse field that this callback fills before it
 * composes the result and finishes.
 */
package com.huawei.accessory.ui.nps;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.bean.NpsBean;
import com.huawei.accessory.base.bean.NpsSubmitResponseBean;
import com.huawei.accessory.ui.nps.adapter.NpsQuestionAdapter;
import com.huawei.accessory.ui.nps.adapter.NpsQuestionAdapter.OnSubmitListener;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.NpsManager;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NpsActivity extends BaseActivity {
    private static final String TAG = NpsActivity.class.getSimpleName();
    private LinearLayout rebackLayout;
    private TextView submitView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private NpsQuestionAdapter adapter;
    /**
     * Filled by submitListener on success or failure and polled by the submit handler; null means
     * no response has arrived yet.
     */
    NpsSubmitResponseBean submitResponse;
    private List<NpsBean.SurveyInfo.QuestionBean> questions;
    private String surveyId;
    private String productId;
    private String macAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessory_activity_nps);
        // readIntent must run before initViews, because initViews attaches the layoutManager and
        // adapter that readIntent creates; in the other order the list would get neither.
        readIntent();
        initViews();
        setListeners();
    }

    protected void initViews() {
        rebackLayout = (LinearLayout) findViewById(R.id.reback_layout);
        submitView = (TextView) findViewById(R.id.tv_submit);
        recyclerView = (RecyclerView) findViewById(R.id.rv_questions);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    protected void readIntent() {
        Intent intent = getIntent();
        // Stays empty when the intent has no extras, so no parsing happens and questions stays
        // null.
        String questionsList = "";
        if (intent.getExtras() != null) {
            questionsList = intent.getStringExtra("questions");
            surveyId = intent.getStringExtra("surveyid");
            macAddress = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
        }
        try {
            if (!TextUtils.isEmpty(questionsList)) {
                // The TypeToken keeps the generic element type, so Gson builds QuestionBean
                // objects rather than generic maps.
                questions = new Gson().fromJson(questionsList,
                    new TypeToken<List<NpsBean.SurveyInfo.QuestionBean>>() {
                    }.getType());
                if (questions != null && questions.size() > 0) {
                    Logger.debug(TAG, "Get QuestionsList!");
                }
            }
        } catch (Exception e1) {
            // On a parse failure the caller gets result code 30 with submitted false and reason
            // "404"; the lines after this block still run once, building the adapter while the
            // activity closes.
            Intent notAccept = new Intent();
            notAccept.putExtra("submitted", false);
            notAccept.putExtra("reason", "404");
            setResult(30, notAccept);
            Logger.debug(TAG, "Activity closing..." + e1);
            finish();
        }
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new NpsQuestionAdapter(this, getQuestions());
    }

    public void setListeners() {
        rebackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "Activity closing...");
                NpsActivity.this.finish();
            }
        });

        adapter.setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit() {
                // Null means a required question was left blank; the user then stays on the page
                // with a toast instead of submitting.
                List<JsonObject> answerResults = collectAnswers(adapter);
                if (answerResults == null) {
                    ToastUtil.showToast(R.string.accessory_nps_answer_required);
                    if (getResources() != null) {
                        Logger.debug(TAG, getResources().getString(R.string.accessory_nps_answer_required));
                    }
                    return;
                }
                String answersResult = answerResults.toString();
                Logger.debug(TAG, "Answers Result" + answersResult);
                NpsManager.submitNps(submitListener, NpsActivity.this,
                    answersResult, surveyId,
                    macAddress, productId);
                // Elapsed milliseconds are divided by 1000 with integer division, so the loop
                // keeps waiting until 3000 ms have passed unless submitResponse is set first: at
                // 2999 ms the quotient is 2 and it continues, and at 3000 ms it is 3 and it stops.
                Date date = new Date();
                // Wait up to about two seconds for the submit callback to deliver a response.
                while (submitResponse == null
                        && (new Date().getTime() - date.getTime()) / 1000 <= 2L) {
                }
                // A resCode of 0 counts as submitted; any other code is reported as not submitted
                // with the server's reason, and no response within the wait is reported with the
                // network-error string as reason.
                Intent resultIntent = new Intent();
                if (submitResponse != null) {
                    if (submitResponse.getResCode() == 0) {
                        resultIntent.putExtra("submitted", true);
                        resultIntent.putExtra("reason", submitResponse.getReason());
                    } else {
                        resultIntent.putExtra("submitted", false);
                        resultIntent.putExtra("reason", submitResponse.getReason());
                    }
                } else {
                    resultIntent.putExtra("submitted", false);
                    if (getResources() != null) {
                        resultIntent.putExtra("reason",
                            getResources().getString(R.string.accessory_audio_ota_net_error));
                    }
                }
                NpsActivity.this.setResult(30, resultIntent);
                Logger.debug(TAG, "Activity closing...");
                NpsActivity.this.finish();
            }
        });
    }

    private List<NpsBean.SurveyInfo.QuestionBean> getQuestions() {
        return questions;
    }

    /**
     * Both callbacks copy the manager's stored response into submitResponse, which ends the wait
     * in onSubmit; on failure the stored response is still read, so its resCode decides what is
     * reported.
     */
    NpsManager.Callback submitListener = new NpsManager.Callback() {
        @Override
        public void onSuccess() {
            submitResponse = NpsManager.getResponse();
            Logger.info(TAG,
                "resCode = " + submitResponse.getResCode());
            Logger.debug(TAG, "submit nps Success");
        }

        @Override
        public void onFailure(int errorCode) {
            submitResponse = NpsManager.getResponse();
            Logger.error(TAG, "get Nps Failure errorCode ==" + errorCode);
        }
    };

    /**
     * Builds a list aligned by index with questions: each answered question contributes its JSON
     * object and each unanswered optional one contributes null. With three questions, answers at 0
     * and 2, and question 1 not required, the result is [a0, null, a2]; if question 1 has required
     * "true", the method returns null instead.
     */
    private List<JsonObject> collectAnswers(NpsQuestionAdapter questionAdapter) {
        List<JsonObject> answers = new ArrayList<>();
        Map<Integer, JsonObject> map = questionAdapter.getAnswers();
        for (int index = 0; index < questions.size(); index++) {
            // An entry whose "answer" string is empty counts as unanswered, the same as a missing
            // entry.
            if (map.containsKey(index)
                    && !StringUtils.isEmpty(map.get(index).get("answer").getAsString())) {
                answers.add(map.get(index));
            } else {
                if ("true".equals(questions.get(index).getRequired())) {
                    return null;
                }
                answers.add(null);
            }
        }
        return answers;
    }
}
