/*
 * Presenter for the NPS survey screen, sitting between NpsActivity and NpsModel. The activity
 * hands it the launching intent for the model to parse and gets a question adapter built from the
 * model's questions and data manager. When the user confirms a page, the activity calls
 * handleAnswers, which merges earlier and current answers and checks required questions. On the
 * last page it submits, and the activity closes through a callback; otherwise it relaunches the
 * survey activity with the next page's questions. release clears the view and model references.
 */
package com.huawei.accessory.ui.nps.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.ui.nps.NpsActivity;
import com.huawei.accessory.ui.nps.adapter.NpsQuestionAdapter;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.ui.nps.manager.NpsDataManager;
import com.huawei.accessory.ui.nps.model.NpsModel;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * NPS问卷调查model类
 */
public class NpsPresenter<V extends NpsActivity, M extends NpsModel> extends BasePresenter<V, M> {
    /**
     * nps构造函数
     *
     * @param v mvp的view
     * @param m mvp的model
     */
    public NpsPresenter(V v, M m) {
        super(v, m);
    }

    /**
     * 处理activity跳转
     *
     * @param intent intent
     */
    public void handleIntent(Intent intent) {
        ((NpsModel) model).parseIntent(intent);
    }

    /**
     * 创建adpter
     *
     * @param context        context
     * @param btnConfirmNext btnConfirmNext
     * @return NpsQuestionAdapter
     */
    public NpsQuestionAdapter createAdapter(Context context, HwButton btnConfirmNext) {
        // The adapter shares the model's data manager rather than a copy, and the confirm button
        // is passed straight through to it.
        return new NpsQuestionAdapter(context, ((NpsModel) model).getQuestions(), ((NpsModel) model).getDataManager(),
                btnConfirmNext);
    }

    /**
     * 提交问卷
     *
     * @param answers answers
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void submitAnswers(Map<String, String> answers) {
        // A null map submits nothing; otherwise finishActivity goes to the model's submit as a
        // callback, so the screen is closed from there rather than here.
        if (answers != null) {
            // 最后一页，提交试卷
            ((NpsModel) model).submit(NpsPresenter.this::finishActivity, answers);
        }

    }

    private void finishActivity() {
        // finishAndRemoveTask also removes the task from recents; the view check makes this
        // callback a no-op after release.
        if (view != null) {
            view.finishAndRemoveTask();
        }
    }

    /**
     * 处理问卷选项小结
     *
     * @param data 上一级传过来的数据
     * @param mAdapter mAdapter
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void handleAnswers(Intent data, NpsQuestionAdapter mAdapter) {
        // Nothing happens unless the intent carries an NpsDataManager under that key and an
        // adapter exists; the extra is only checked here, and the model's own data manager is used
        // below.
        if ((data.getSerializableExtra("NpsDataManager") instanceof NpsDataManager) && (mAdapter != null)) {
            // 把之前的问题填写都添加进来
            Map<String, String> answersMap = null;
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Answers from earlier pages arrive as a serialized map under answers; a missing
                // bundle or entry leads to an empty map below.
                answersMap = (Map<String, String>) extras.getSerializable("answers");
            }

            if (answersMap == null) {
                answersMap = new HashMap<>(16);
            }
            // Current page answers overwrite earlier ones with the same question id;
            // requireNonNull throws if the adapter maps an id to null.
            if (mAdapter.buildAnswers() != null) {
                for (String key : mAdapter.buildAnswers().keySet()) {
                    answersMap.put(key, Objects.requireNonNull(mAdapter.buildAnswers().get(key)));
                }
            }
            // Every question held by the model is checked, not only this page's; the first
            // required one with an empty answer shows a toast and stops without submitting or
            // moving on.
            for (NpsBean.ResponseData.SurveyInfo.QuestionBean question : ((NpsModel) model).getQuestions()) {
                String questionValue = answersMap.get(question.getId());
                if ("true".equals(question.getRequired()) && (StringUtils.isEmpty(questionValue))) {
                    ToastUtil.showLongToastResApp(R.string.accessory_nps_answer_required);
                    return;
                }
            }
            NpsDataManager mManager = ((NpsModel) model).getDataManager();
            if (mManager == null) {
                return;
            }
            // An empty next question from the data manager means this was the last page, so the
            // merged answers are submitted.
            String nextQuestion = mManager.getNextQuestion(mAdapter.getNextId());
            if (StringUtils.isEmpty(nextQuestion)) {
                // 最后一页，提交试卷
                submitAnswers(answersMap);
            } else {
                //续页，跳转到下一页继续
                BiReporter.appendServiceDate("oper_key", "19301004");
                // 问卷没有填写完整
                data.putExtra("questions", nextQuestion);
                // The incoming intent is reused for the next page, carrying the next questions and
                // the merged answers, so the next page's handleAnswers sees everything entered so
                // far.
                Bundle bundle = new Bundle();
                bundle.putSerializable("answers", (Serializable) answersMap);
                data.putExtras(bundle);
                // The activity is started from the application context held by DeviceInfoManager,
                // not from the view.
                DeviceInfoManager.getInstance().getAppContext().startActivity(data); // 使用Context启动activity
            }
        }
    }

    /**
     * show survey content
     */
    public void showSurvey() {
        if (view != null) {
            view.showSurveyContent(((NpsModel) model).getSurveyTitle());
        }
    }

    /**
     * show welcome page
     */
    public void showWelcome() {
        // The welcome text is the model's welcome title followed by the welcome string resource;
        // it is built even when view is null.
        String clickTip = ((NpsModel) model).getWelcomeTitle()
                + DeviceInfoManager.getInstance().getAppContext().getString(R.string.nps_welcome_content);
        if (view != null) {
            view.showWelcomeContent(clickTip);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Drops both references so the presenter stops holding the activity; methods that check
        // view then do nothing.
        if (view != null) {
            view = null;
        }
        if (model != null) {
            model = null;
        }
    }

}
