/*
 * Shows each survey question as a card in a RecyclerView and fills the card's nested list with a
 * child adapter chosen by the question type: option, multioption, essay or star. It collects the
 * user's answers in a map keyed by question id. Each child adapter calls back into a handler that
 * builds an Answer, stores it, and calls refresh. refresh recomputes whether the submit button is
 * clickable and what text it shows. nextId holds the follow-up question id, taken from the last
 * bound question or, when that question has none, from the last chosen option. The answers are
 * read back by position through getAnswers or by question id as JSON strings through buildAnswers.
 */
package com.huawei.accessory.ui.nps.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.ui.nps.bean.NpsBean;
import com.huawei.accessory.ui.nps.manager.NpsDataManager;
import com.huawei.accessory.widget.EditTextScrollView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示问题的RecycleView的適配器
 */
public class NpsQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The child adapters are cached by adapter position, so a rebound card keeps its option
     * selection state. Because the key is the position, an entry belongs to whatever question sits
     * at that index.
     */
    private HashMap<Integer, SingleChoiceAdapter> singleChoiceAdapters = new HashMap<>();
    private HashMap<Integer, MultiChoiceAdapter> multiChoiceAdapters = new HashMap<>();
    private HashMap<Integer, EssayAdapter> essayAdapters = new HashMap<>();
    /**
     * Holds the latest Answer for each question id. A new answer for the same id replaces the old
     * one, and a question with no entry counts as unanswered.
     */
    private Map<String, Answer> answers;
    private List<NpsBean.ResponseData.SurveyInfo.QuestionBean> questions;
    private NpsDataManager flowController;
    /**
     * Stays null until the first onCreateViewHolder whose parent is a RecyclerView. The scroll
     * helpers and new EssayAdapter instances use it.
     */
    private RecyclerView recyclerView;

    /**
     * Overwritten on every bind and by option choices, so it reflects the most recent event rather
     * than one fixed question.
     */
    private String nextId;
    private HwButton submitButton;

    /**
     * A null flowController means refresh never changes the button text. A null submitButton turns
     * off all button updates.
     */
    public NpsQuestionAdapter(Context context, List<NpsBean.ResponseData.SurveyInfo.QuestionBean> questions,
        NpsDataManager flowController, HwButton submitButton) {
        this.questions = questions;
        this.context = context;
        answers = new HashMap<>();
        this.flowController = flowController;
        this.submitButton = submitButton;
    }

    /**
     * The one-page survey of NpsActivity: every question is on the page, and the page's own
     * button (R.id.tv_submit, an HwButton) is the submit button. The activity's layout must be set.
     */
    public NpsQuestionAdapter(Activity activity, List<NpsBean.ResponseData.SurveyInfo.QuestionBean> questions) {
        this(activity, questions, null, activity.findViewById(R.id.tv_submit));
    }

    /**
     * A click on the submit button is passed to the listener.
     */
    public void setOnSubmitListener(OnSubmitListener listener) {
        if (submitButton == null) {
            return;
        }
        // Replaces any earlier click listener on the button.
        submitButton.setOnClickListener(v -> listener.onSubmit());
        // setOnClickListener makes the button clickable; it stays so only while the required
        // questions are answered.
        refresh();
    }

    /**
     * The answers by question position, each as {"questionId", "answer"[, "feedback_and_suggestions"]}
     * like buildAnswers. Unanswered questions have no entry.
     */
    public Map<Integer, JsonObject> getAnswers() {
        Map<Integer, JsonObject> byPosition = new HashMap<>(16);
        if (questions == null) {
            return byPosition;
        }
        // Walks the questions in list order, so the keys are positions; for example, an answer to
        // the third question is stored under key 2.
        for (int index = 0; index < questions.size(); index++) {
            Answer answer = answers.get(questions.get(index).getId());
            if (answer != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("questionId", answer.getQuestionId());
                jsonObject.addProperty("answer", answer.getAnswer());
                // The feedback key appears only when feedback was set, as in buildAnswers.
                if (answer.getFeedback() != null) {
                    jsonObject.addProperty("feedback_and_suggestions", answer.getFeedback());
                }
                byPosition.put(index, jsonObject);
            }
        }
        return byPosition;
    }

    /**
     * Told when the submit button is clicked.
     */
    public interface OnSubmitListener {
        /**
         * The user asks to submit the answers.
         */
        void onSubmit();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the first parent is kept. It is the list that scrollToBottom moves.
        if ((recyclerView == null) && (parent instanceof RecyclerView)) {
            recyclerView = (RecyclerView) parent;
        }
        // Every view type inflates the same card layout.
        int layoutId = R.layout.nps_view_rv_nps_title_hm;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        HwAdvancedCardView hwAdvancedCardView = view.findViewById(R.id.hwAdvancedCardView);
        HwAdvancedCardView hwAdvancedCardViewSuggestions = view.findViewById(R.id.hwAdvancedCardViewSuggestions);
        // Both cards are looked up by id, so the layout must contain both, or these calls throw a
        // NullPointerException.
        hwAdvancedCardView.setClickAnimationEnable(false);
        hwAdvancedCardViewSuggestions.setClickAnimationEnable(false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof QuestionViewHolder)) {
            return;
        }
        QuestionViewHolder qHolder = (QuestionViewHolder) holder;
        // Positions outside the question list are ignored.
        if (position < 0 || position > questions.size() - 1) {
            return;
        }
        final NpsBean.ResponseData.SurveyInfo.QuestionBean question = questions.get(position);
        // A recycled holder that last showed another question is reset. The old feedback watcher
        // is detached before the text is cleared, so that clearing does not write an empty
        // feedback into the previous question's answer. The feedback box is hidden and the counter
        // goes back to 0/1000.
        if (!TextUtils.equals(qHolder.questionId, question.getId())) {
            qHolder.questionId = question.getId();
            replaceFeedbackWatcher(qHolder, null);
            qHolder.feedbackLayout.setVisibility(View.GONE);
            qHolder.answerEditText.setText("");
            updateCounter(qHolder.counterView, qHolder.answerEditText);
        }
        String title = question.getQuestion();
        // A required title gets " *" appended. For the title "Age" (length 3), the text is "Age *"
        // and the span covers 4 to 5, which is only the asterisk.
        if ("true".equals(question.getRequired())) {
            int index = title.length();
            SpannableString ss = new SpannableString(title + " *");
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.nps_star)), index + 1,
                index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            qHolder.titleView.setText(ss);
        } else {
            qHolder.titleView.setText(title);
        }
        nextId = question.getqNextId();
        String type = question.getType();
        // Any other type leaves the nested list's adapter untouched.
        switch (type) {
            case "option":
                // The listener is set again on every bind because the lambda captures this bind's
                // holder and question. Reusing the cached adapter keeps its selected flags.
                final SingleChoiceAdapter singleChoiceAdapter = singleChoiceAdapters.get(position);
                if (singleChoiceAdapter == null) {
                    SingleChoiceAdapter adapter =
                        new SingleChoiceAdapter(context, getOptionLabels(position));
                    singleChoiceAdapters.put(position, adapter);
                    adapter.setListener((value, index) -> {
                        onSingleChoiceSelected(question, qHolder, value, index);
                    });
                    qHolder.choiceList.setAdapter(adapter);
                } else {
                    singleChoiceAdapter.setListener((value, index) -> {
                        onSingleChoiceSelected(question, qHolder, value, index);
                    });
                    qHolder.choiceList.setAdapter(singleChoiceAdapter);
                }
                break;
            case "multioption":
                final MultiChoiceAdapter multiChoiceAdapter = multiChoiceAdapters.get(position);
                if (multiChoiceAdapter == null) {
                    MultiChoiceAdapter adapter =
                        new MultiChoiceAdapter(context, getOptionLabels(position));
                    multiChoiceAdapters.put(position, adapter);
                    // A fresh Answer for each bind is captured by the listener and mutated on
                    // every toggle. Each toggle stores it again under the question id.
                    Answer answer = new Answer();
                    adapter.setOptionsListener((value, index, select) -> {
                        onMultiChoiceSelected(question, answer, qHolder, value, index, select);
                    });
                    qHolder.choiceList.setAdapter(adapter);
                } else {
                    Answer answer = new Answer();
                    multiChoiceAdapter.setOptionsListener((value, index, select) -> {
                        onMultiChoiceSelected(question, answer, qHolder, value, index, select);
                    });
                    qHolder.choiceList.setAdapter(multiChoiceAdapter);
                }
                break;
            case "essay":
                List<String> labelEssay = new ArrayList<>();
                labelEssay.add(null); // 传null使Adapter只添加一条数据。
                EssayAdapter essayAdapter = essayAdapters.get(position);
                if (essayAdapter == null) {
                    EssayAdapter adapter = new EssayAdapter(context, labelEssay, recyclerView);
                    essayAdapters.put(position, adapter);
                    // Each saved text replaces the stored answer outright.
                    adapter.setEditSaveListener(edit -> {
                        onEssayAnswered(question, edit);
                    });
                    qHolder.choiceList.setAdapter(adapter);
                } else {
                    essayAdapter.setEditSaveListener(edit -> {
                        onEssayAnswered(question, edit);
                    });
                    qHolder.choiceList.setAdapter(essayAdapter);
                }
                break;
            case "star":
                List<String> labelStar = new ArrayList<>();
                labelStar.add(null); // 传null使Adapter只添加一条数据。
                // Unlike the other types, star adapters are not cached; a new one is built on
                // every bind.
                StarRatingAdapter starRatingAdapter = new StarRatingAdapter(context, labelStar, question);
                starRatingAdapter.setListener((text, rating) -> {
                    onStarRated(question, text, rating);
                });
                qHolder.choiceList.setAdapter(starRatingAdapter);
                break;
            default:
                break;
        }
        // Recomputes the button state after each bind, since binding can change nextId.
        refresh();
    }

    /**
     * Builds a fresh Answer on each call, so feedback typed for an earlier choice is not carried
     * over. value is "" when the user unchecks the chosen option; the Answer is then stored with
     * an empty answer, which counts as unanswered for required questions.
     */
    private void onSingleChoiceSelected(NpsBean.ResponseData.SurveyInfo.QuestionBean question,
        QuestionViewHolder qHolder, String value, int index) {
        // 单选通用操作，无反馈默认不保存。修改answers的A和Q
        Answer answer = new Answer();
        answer.setQuestionId(question.getId());
        answer.setAnswer(value);

        if (question.getOptions() != null) {
            if (index < 0 && index > question.getOptions().size() - 1) {
                return;
            }
            NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean optionsBean =
                question.getOptions().get(index);
            // An option's next id is used only when the question itself has no qNextId.
            if (optionsBean != null && TextUtils.isEmpty(question.getqNextId())) {
                nextId = optionsBean.getNextId();
            }
            // Detaches the previous choice's watcher first, so later typing updates only this
            // call's Answer.
            replaceFeedbackWatcher(qHolder, null);
            if ((optionsBean != null) && "true".equals(optionsBean.getFeedbackFlag())) {
                // 可显示反馈框用户点Cancel后不应显示，也不应保存内容到answer
                if ((qHolder.feedbackLayout != null) && !TextUtils.isEmpty(value)) {
                    qHolder.feedbackLayout.setVisibility(View.VISIBLE);
                    EditText answerEditText = qHolder.answerEditText;
                    if (answerEditText != null) {
                        // Focusing the feedback box scrolls the list to its end.
                        answerEditText.setOnFocusChangeListener((v, hasFocus) -> {
                            scrollOnFocus(v, hasFocus);
                        });
                        replaceFeedbackWatcher(qHolder, new TextWatcher() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                TextView bottomTextView = qHolder.counterView;
                                EditTextScrollView editText = qHolder.answerEditText;
                                onEssayTextChanged(bottomTextView, editText);
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Each edit rewrites this Answer's feedback and stores the Answer
                                // again, so the stored text is always what has been typed so far.
                                answer.setFeedback(s.toString());
                                answers.put(question.getId(), answer);
                                refresh();
                            }
                        });
                    }
                } else {
                    // The choice is being unchecked, so the feedback is dropped and no feedback
                    // key is sent.
                    qHolder.feedbackLayout.setVisibility(View.GONE);
                    answer.setFeedback(null);
                }
            }
        }
        // Stored even when the question has no options list.
        answers.put(question.getId(), answer);
        refresh();
    }

    /**
     * Keeps at most one feedback watcher on each holder. The old watcher is removed before the new
     * one is added, so edits never reach a stale Answer. Passing null only detaches.
     */
    private void replaceFeedbackWatcher(QuestionViewHolder qHolder, TextWatcher watcher) {
        if (qHolder.feedbackWatcher != null) {
            qHolder.answerEditText.removeTextChangedListener(qHolder.feedbackWatcher);
        }
        qHolder.feedbackWatcher = watcher;
        if (watcher != null) {
            qHolder.answerEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * Scrolls only when focus is gained, not when it is lost.
     */
    private void scrollOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollToBottom(recyclerView);
        }
    }

    /**
     * The stored answer is the value MultiChoiceAdapter passes: the joined labels of the options
     * still selected, or "" when none is, which counts as unanswered.
     */
    private void onMultiChoiceSelected(NpsBean.ResponseData.SurveyInfo.QuestionBean question, Answer answer,
        QuestionViewHolder qHolder, String value, int index, boolean selected) {
        // An index past the option list is ignored. Otherwise, the option at that index supplies
        // the next id and the feedback flag.
        if (index > question.getOptions().size() - 1) {
            return;
        }
        answer.setQuestionId(question.getId());
        answer.setAnswer(value);
        NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean optionsBean =
            question.getOptions().get(index);
        if (optionsBean != null && TextUtils.isEmpty(question.getqNextId())) {
            nextId = optionsBean.getNextId();
        }
        if ((optionsBean != null) && "true".equals(optionsBean.getFeedbackFlag())) {
            // A feedback option that has just been selected opens the box.
            if ((qHolder.feedbackLayout != null) && selected) {
                qHolder.feedbackLayout.setVisibility(View.VISIBLE);
                answer.setSelected(true);
                EditText editText = qHolder.answerEditText;
                // Text already in the box becomes the feedback at once, because the watcher fires
                // only on later edits.
                if (editText.getText().length() > 0) {
                    answer.setFeedback(editText.getText().toString());
                }
                editText.setOnFocusChangeListener((v, hasFocus) -> {
                    scrollOnViewFocus(v, hasFocus);
                });
                replaceFeedbackWatcher(qHolder, new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        TextView bottomTextView = qHolder.counterView;
                        onEssayTextChanged(bottomTextView, editText);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty text clears the feedback, so getAnswers and buildAnswers omit the
                        // feedback key.
                        if (s.length() > 0) {
                            answer.setQuestionId(question.getId());
                            answer.setAnswer(value);
                            answer.setFeedback(s.toString());
                        } else {
                            answer.setFeedback(null);
                        }
                        answers.put(question.getId(), answer);
                        refresh();
                    }
                });
            } else if (qHolder.feedbackLayout != null) {
                // Deselecting the feedback option hides the box and clears its feedback from this
                // Answer.
                qHolder.feedbackLayout.setVisibility(View.GONE);
                answer.setSelected(false);
                answer.setFeedback(null);
            }
        } else {
            // Options without a feedback flag update only the question id and the joined value.
            answer.setQuestionId(question.getId());
            answer.setAnswer(value);
        }

        answers.put(question.getId(), answer);
        refresh();
    }

    private void scrollOnViewFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            scrollToBottom(recyclerView);
        }
    }

    /**
     * The text is stored as given, and an empty text counts as unanswered for required questions.
     */
    private void onEssayAnswered(NpsBean.ResponseData.SurveyInfo.QuestionBean question, String text) {
        Answer answer = new Answer();
        answer.setQuestionId(question.getId());
        answer.setAnswer(text);

        answers.put(question.getId(), answer);
        refresh();
    }

    /**
     * index comes from StarRatingAdapter as options.size() minus the rounded rating. With 5
     * options, 0 stars gives 5, which is past the list, so the answer is removed and a required
     * star question blocks the submit button again. 5 stars gives 0.
     */
    private void onStarRated(NpsBean.ResponseData.SurveyInfo.QuestionBean question, String text, int index) {
        if (index > question.getOptions().size() - 1) {
            answers.remove(question.getId());
            refresh();
            return;
        }
        NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean optionsBean =
            question.getOptions().get(index);
        // Uses the same rule as the choice handlers: an option's next id applies only when the
        // question has no qNextId.
        if (optionsBean != null && TextUtils.isEmpty(question.getqNextId())) {
            nextId = optionsBean.getNextId();
        }
        // 星级的答案需要保存到answers中
        Answer answer = new Answer();
        answer.setQuestionId(question.getId());
        answer.setAnswer(text);
        answers.put(question.getId(), answer);
        refresh();
    }

    @Override
    public int getItemViewType(int position) {
        // Position questions.size() gets view type 1. onCreateViewHolder ignores the type and
        // inflates the same card for every type.
        if (position == questions.size()) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null question list shows no items.
        return questions == null ? 0 : questions.size();
    }

    /**
     * Keyed by question id, each value is a JSON string with questionId, answer and, when set,
     * feedback_and_suggestions. Stored entries with an empty answer, such as a cancelled single
     * choice, are included.
     */
    public Map<String, String> buildAnswers() {
        final Map<String, String> processedAnswers = new HashMap<>(16);
        for (String questionId : answers.keySet()) {
            Answer answer = answers.get(questionId);
            if (answer != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("questionId", answer.getQuestionId());
                jsonObject.addProperty("answer", answer.getAnswer());
                if (answer.getFeedback() != null) {
                    jsonObject.addProperty("feedback_and_suggestions", answer.getFeedback());
                }
                processedAnswers.put(questionId, jsonObject.toString());
            }
        }
        return processedAnswers;
    }

    /**
     * A label is the option name, plus a space and the remark when the remark is non-null; for
     * example, the name "Yes" with the remark "(often)" gives "Yes (often)". A position outside
     * the list yields an empty list.
     */
    private ArrayList<String> getOptionLabels(int i) {
        ArrayList<String> labels = new ArrayList<>();
        if (i < questions.size() && i >= 0) {
            NpsBean.ResponseData.SurveyInfo.QuestionBean question = questions.get(i);
            for (NpsBean.ResponseData.SurveyInfo.QuestionBean.OptionsBean optionsBean : question.getOptions()) {
                if (optionsBean.getRemark() == null) {
                    labels.add(optionsBean.getName());
                } else {
                    labels.add(optionsBean.getName() + " " + optionsBean.getRemark());
                }
            }
        }
        return labels;
    }

    public String getNextId() {
        return nextId;
    }

    public List<NpsBean.ResponseData.SurveyInfo.QuestionBean> getQuestions() {
        return questions;
    }

    /**
     * 刷新提交按钮的可用状态和文字
     */
    private void refresh() {
        updateSubmitEnabled();
        updateSubmitButton();
    }

    /**
     * A non-empty getNextQuestion(nextId) means another page follows, and the controller sets up
     * the button. Otherwise, the button shows the submit text. Without a flow controller, the text
     * is left as it is.
     */
    private void updateSubmitButton() {
        if (questions == null || submitButton == null) {
            return;
        }
        if (flowController != null) {
            // Not last page
            if (!TextUtils.isEmpty(flowController.getNextQuestion(nextId))) {
                flowController.initNpsButton(submitButton, this);
            } else {
                // Last page
                submitButton.setText(R.string.accessory_nps_submit);
            }
        }
    }

    /**
     * Stops at the first required question that lacks a non-empty answer, and optional questions
     * never block. The disabled state is alpha 0.38 with clicks off; the enabled state is full
     * alpha and clickable.
     */
    private void updateSubmitEnabled() {
        if (questions == null || submitButton == null) {
            return;
        }
        boolean canEnable = true;
        for (NpsBean.ResponseData.SurveyInfo.QuestionBean question : questions) {
            Answer answer = answers.get(question.getId());
            if ("true".equals(question.getRequired())) {
                if (answer == null || TextUtils.isEmpty(answer.getAnswer())) {
                    canEnable = false;
                    break;
                }
            }
        }
        Float alpha;
        if (canEnable) {
            alpha = 1f;
        } else {
            alpha = 0.38f;

        }
        submitButton.setAlpha(alpha);
        submitButton.setClickable(canEnable);
    }

    @SuppressLint("SetTextI18n")
    private void onEssayTextChanged(TextView textView, EditText editText) {
        scrollToBottom(recyclerView);
        updateCounter(textView, editText);
    }

    /**
     * Writes "length/1000" and the normal colour. Above 1000 characters, it keeps the first 1000,
     * moves the cursor to the new end if it was past it, and switches the counter colour. For
     * example, 1005 characters with the cursor at 1005 become 1000 characters with the cursor at
     * 1000, while this call's counter text still uses the pre-trim length 1005. The setText also
     * fires any attached text watchers.
     */
    public static void updateCounter(TextView textView, EditText editText) {
        Editable editable = editText.getText();
        int len = editable.toString().length();

        textView.setText(len + "/1000");
        textView.setTextColor(DeviceInfoManager.getInstance().getAppContext().getResources()
            .getColor(R.color.emui_text_disabled));
        if (len > 1000) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String newStr = editable.toString().substring(0, 1000);
            editText.setText(newStr);
            editable = editText.getText();

            int newLen = editable.length();
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            Selection.setSelection(editable, selEndIndex);
            textView.setTextColor(DeviceInfoManager.getInstance().getAppContext().getResources()
                .getColor(R.color.nps_star));
        }
    }

    /**
     * One question's answer as it is sent. A null feedback means no feedback_and_suggestions key
     * in the output.
     */
    public static class Answer {
        private String questionId;
        private String answer;
        private String feedback; // 多选、单选框，的反馈问题。
        private Boolean selected = false; // 反馈框是否被显示

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getFeedback() {
            return feedback;
        }

        public void setFeedback(String feedback) {
            this.feedback = feedback;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * 问题和评星的ViewHolder
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView choiceList;
        LinearLayout feedbackLayout;
        EditTextScrollView answerEditText;
        /**
         * The single watcher attached to answerEditText by replaceFeedbackWatcher.
         */
        TextWatcher feedbackWatcher;
        /**
         * The id of the question this holder last showed, which onBindViewHolder uses to detect a
         * recycled holder.
         */
        String questionId;
        TextView counterView;
        View dividingLine;
        RecyclerView.LayoutManager layoutManager;

        QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            feedbackLayout = itemView.findViewById(R.id.feedbackLayout);
            counterView = itemView.findViewById(R.id.npsEditTextBottomText);
            answerEditText = itemView.findViewById(R.id.et_answer);
            answerEditText.setHint(R.string.accessory_nps_essay_ans_hint);
            choiceList = itemView.findViewById(R.id.rv_choices);
            // The nested choice list stacks its rows vertically.
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            choiceList.setLayoutManager(layoutManager);
            dividingLine = itemView.findViewById(R.id.dividing_line);
        }
    }

    /**
     * Posts the scroll to the list's message queue with a 100 ms delay instead of scrolling at
     * once.
     */
    public static void scrollToBottom(RecyclerView recyclerView) {
        recyclerView.postDelayed(() -> doScrollToBottom(recyclerView), 100);
    }

    private static void doScrollToBottom(RecyclerView recyclerView) {
        // Targets the adapter's item count, which is the end of the list.
        recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
    }
}
