package com.huawei.accessory.ui.nps.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.R;
import com.huawei.accessory.ui.nps.adapter.NpsQuestionAdapter;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits a survey into pages. A page starts at a question and runs through the following
 * questions up to and including the first one that names where to go next (its qNextId, or a
 * nextId on one of its options); the next page starts at the question so named. A survey without
 * such names is one page. The manager travels to the survey page as an intent extra, so it keeps
 * the questions as their JSON text.
 */
public class NpsDataManager implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "NpsDataManager";

    private final String questionsJson;

    private transient List<NpsBean.ResponseData.SurveyInfo.QuestionBean> questions;

    public NpsDataManager(String questionsJson) {
        this.questionsJson = questionsJson;
    }

    /**
     * The questions of the first page.
     *
     * @return the questions, empty when the survey has none
     */
    public List<NpsBean.ResponseData.SurveyInfo.QuestionBean> getFirstQuestionBeans() {
        return pageFrom(0);
    }

    /**
     * The questions as the JSON text the survey page reads.
     *
     * @param questionBeans questions
     * @return the JSON text
     */
    public String geQuestions(List<NpsBean.ResponseData.SurveyInfo.QuestionBean> questionBeans) {
        return new Gson().toJson(questionBeans);
    }

    /**
     * The page that starts at the named question, as JSON text.
     *
     * @param nextId id of the question the answered page leads to
     * @return the page's questions, or "" when there is no such question (the answered page was
     *     the last)
     */
    public String getNextQuestion(String nextId) {
        if (TextUtils.isEmpty(nextId)) {
            return "";
        }
        List<NpsBean.ResponseData.SurveyInfo.QuestionBean> all = getQuestions();
        for (int i = 0; i < all.size(); i++) {
            if (nextId.equals(all.get(i).getId())) {
                return geQuestions(pageFrom(i));
            }
        }
        return "";
    }

    /**
     * Sets up the page's button for a page that is followed by another: it reads "next".
     *
     * @param button the page's submit button
     * @param adapter the page's questions
     */
    public void initNpsButton(HwButton button, NpsQuestionAdapter adapter) {
        LogUtils.logInfo(TAG, "page has a next page after " + adapter.getNextId());
        button.setText(R.string.accessory_nps_next);
    }

    private List<NpsBean.ResponseData.SurveyInfo.QuestionBean> pageFrom(int start) {
        List<NpsBean.ResponseData.SurveyInfo.QuestionBean> all = getQuestions();
        List<NpsBean.ResponseData.SurveyInfo.QuestionBean> page = new ArrayList<>();
        for (int i = start; i < all.size(); i++) {
            NpsBean.ResponseData.SurveyInfo.QuestionBean question = all.get(i);
            page.add(question);
            if (namesNext(question)) {
                break;
            }
        }
        return page;
    }

    private static boolean namesNext(NpsBean.ResponseData.SurveyInfo.QuestionBean question) {
        if (!TextUtils.isEmpty(question.getqNextId())) {
            return true;
        }
        if (question.getOptions() != null) {
            for (NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean option : question.getOptions()) {
                if (option != null && !TextUtils.isEmpty(option.getNextId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<NpsBean.ResponseData.SurveyInfo.QuestionBean> getQuestions() {
        if (questions == null) {
            try {
                questions = new Gson().fromJson(questionsJson,
                    new TypeToken<List<NpsBean.ResponseData.SurveyInfo.QuestionBean>>() {
                    }.getType());
            } catch (JsonSyntaxException e) {
                LogUtils.logError(TAG, "questions are not valid JSON");
            }
            if (questions == null) {
                questions = Collections.emptyList();
            }
        }
        return questions;
    }
}
