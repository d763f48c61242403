/*
 * Runs a paged, swipe-free questionnaire in which the user picks a security question and answer on
 * each page, then sends all pairs to the server. On creation it flattens the API context's
 * question groups into one list of question texts per page and builds one fragment per group. The
 * fragments call back into this activity: validate checks an answer, setQuestion and setAnswer
 * store the choice under the current page index, moveToNextQuestion advances, and
 * postQuestionsAndAnswers submits. On success the access-token flags are cleared and the fragment
 * moves on; on failure an alert lets the user continue through onPositiveClick.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.R;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;

import app.login.AlertDialogFragment;
import app.library.util.DialogUtils;

import androidx.fragment.app.FragmentStatePagerAdapter;

import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SecurityQuestionsActivity extends BaseActivity implements AlertDialogFragment.OnAlertDialogClickListener {
    public static final String TAG = SecurityQuestionsActivity.class.getSimpleName();

    /**
     * Pre-built pages, one per question group, which the pager adapter returns by index.
     */
    public ArrayList<SecurityQuestionFragment> mFragmentList = new ArrayList<>();
    public CustomViewPager mViewPager;
    /**
     * One list of question texts per page, filled in onCreate from the "value" entry of each
     * question map.
     */
    public ArrayList<ArrayList<String>> mQuestionLists;

    /**
     * Answers and questions indexed by pager position, written by setAnswer and setQuestion and
     * read in parallel when posting.
     */
    public ArrayList<String> mAnswerArray = new ArrayList<>();
    public ArrayList<String> mQuestionArray = new ArrayList<>();

    public int getQuestionListsSize() {
        return mQuestionLists.size();
    }

    public ArrayList<String> getQuestionsForPosition(int position) {
        return mQuestionLists.get(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question_pager);

        DalnotixApplication application = DalnotixApplication.getInstance(this);
        Brand brand = application.getAxisManager().getAxis().brand;
        if (brand != null) {
            // The branded background colour is applied only when the axis has a brand; otherwise
            // the layout's own background stays.
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

        ApiContext apiContext = application.getApiContext();
        ArrayList<ArrayList<Map<String, String>>> questionLists = apiContext.getSecurityQuestions();

        // Each inner map contributes only its "value" string, so two groups of three maps become
        // [[q1,q2,q3],[q4,q5,q6]].
        mQuestionLists = new ArrayList<>(questionLists.size());
        for (ArrayList<Map<String, String>> questions : questionLists) {
            ArrayList<String> questionList = new ArrayList<>(questions.size());
            mQuestionLists.add(questionList);
            for (Map<String, String> question : questions) {
                questionList.add(question.get("value"));
            }
        }
        mViewPager = findViewById(R.id.security_question_pager);
        SecurityQuestionPagerAdapter adapter = new SecurityQuestionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Swiping is turned off, so pages change only through moveToNextQuestion and
        // onBackPressed.
        mViewPager.setPagingEnabled(false);

        // Add Fragments that will be shown in the ViewPager.
        for (int i = 0; i < mQuestionLists.size(); i++) {
            Fragment fragment = new SecurityQuestionFragment();
            Bundle args = new Bundle();
            // The fragment reads this index to ask getQuestionsForPosition for its own list of
            // questions.
            args.putInt("fragmentPosition", i);
            fragment.setArguments(args);
            mFragmentList.add((SecurityQuestionFragment) fragment);
            // The adapter's count comes from mFragmentList, so it is notified after each add to
            // keep the pager in step.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        int currentItem = mViewPager.getCurrentItem();
        // Back only steps to the previous page; on the first page it does nothing, because
        // super.onBackPressed is never called.
        if (currentItem > 0) {
            mViewPager.setCurrentItem(currentItem - 1, true);
        }
    }

    public void moveToNextQuestion() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
    }

    public boolean onLastQuestion() {
        // True on the final page: with three groups the last index is 2, so current item 2 gives 2
        // >= 2.
        return (mViewPager.getCurrentItem() >= getQuestionListsSize() - 1);
    }

    /**
     * Returns a message for the first rule the trimmed answer breaks, or null when it passes.
     * Length is checked first, then duplicates, then the question text. For example, " a " trims
     * to "a" and fails the minimum length, while "dog" for "What was your dog's name?" fails the
     * substring rule.
     */
    public String validate(String answer, String questionText) {
        answer = answer.trim();
        boolean shouldErrorLocationBeRemoved = false;

        int currentPosition = mViewPager.getCurrentItem();

        // Compares against the stored answers on every other page, ignoring case, so editing the
        // current page's own answer is not a duplicate.
        for (int index = 0; index < mAnswerArray.size(); index++) {
            if (index != currentPosition) {
                if (answer.equalsIgnoreCase(mAnswerArray.get(index))) {
                    shouldErrorLocationBeRemoved = true;
                }
            }
        }

        String error = null;
        if (answer.length() < 2) {
            error = getString(R.string.axis_security_questions_error_min);
        } else if (shouldErrorLocationBeRemoved) {
            error = getString(R.string.axis_security_questions_error_duplicate);
        } else if (questionText != null && questionText.toLowerCase(Locale.US).contains(answer.toLowerCase(Locale.US))) {
            error = getString(R.string.axis_security_questions_error_substring);
        }

        return error;
    }

    public void setAnswer(String answer) {
        int currentViewPagerPosition = mViewPager.getCurrentItem();
        // Appends when the current page has no stored slot yet and overwrites it otherwise, so
        // going back and answering again replaces the earlier answer.
        if (currentViewPagerPosition >= mAnswerArray.size())
            mAnswerArray.add(answer);
        else
            mAnswerArray.set(currentViewPagerPosition, answer);
    }

    public void setQuestion(String question) {
        int currentViewPagerPosition = mViewPager.getCurrentItem();
        if (currentViewPagerPosition >= mQuestionArray.size())
            mQuestionArray.add(question);
        else
            mQuestionArray.set(currentViewPagerPosition, question);
    }

    public void postQuestionsAndAnswers(SecurityQuestionFragment fragment) {
        postQuestionsAndAnswersMultipass(fragment, DalnotixApplication.getInstance(this).getApiContext());
    }

    private void onPostSecurityQuestionsAnswersSuccess(SecurityQuestionFragment fragment, ApiContext apiContext) {
        // Both flags live on the shared access-token container, and clearing them means later
        // checks of that container no longer ask for a password reset or security questions.
        apiContext.getAccessTokenContainer().passwordResetNeeded = false;
        apiContext.getAccessTokenContainer().securityQuestionsNeeded = false;
        fragment.animateAndMoveOn();
    }

    /**
     * Sends one "securityQuestion" attribute per stored question, keyed by the question text and
     * holding the answer at the same index. The request is wrapped as {"userattribute":
     * {"objects": [...]}}.
     */
    private void postQuestionsAndAnswersCoreApi(SecurityQuestionFragment fragment, ApiContext apiContext) {
        String userId = apiContext.getAccessTokenContainer().getUserId();
        List<Map<String, String>> attributes = new ArrayList<>(mQuestionArray.size());
        for (int i = 0; i < mQuestionArray.size(); i++) {
            Map<String, String> attribute = new HashMap<>();
            attribute.put("purpose", "securityQuestion");
            attribute.put("userId", userId);
            attribute.put("key", mQuestionArray.get(i));
            attribute.put("value", mAnswerArray.get(i));
            attributes.add(attribute);
        }
        Map<String, List<Map<String, String>>> attributesRequest = new HashMap<>();
        attributesRequest.put("objects", attributes);

        Map<String, Map<String, List<Map<String, String>>>> request = new HashMap<>();
        request.put("userattribute", attributesRequest);
        final Call<Response<Map<String, List<Map<String, Object>>>>> apiCall = mDalnotixContext.getApiClient().getCoreApi().postUserAttributes(request);
        // Registering the call with addApiCall, and removing it in both callbacks, lets the base
        // activity track calls that are still in flight.
        addApiCall(apiCall);
        apiCall.enqueue(new Callback<Response<Map<String, List<Map<String, Object>>>>>() {

            @Override
            public void onResponse(Call<Response<Map<String, List<Map<String, Object>>>>> call, retrofit2.Response<Response<Map<String, List<Map<String, Object>>>>> response) {
                removeApiCall(apiCall);

                Response<Map<String, List<Map<String, Object>>>> body = response.body();
                List<Map<String, Object>> responseObjects = body.result.get("userattribute");
                for (Map<String, Object> object : responseObjects) {
                    // One object whose status code is "InvalidRequest" is enough to show the error
                    // alert and skip the success step.
                    if ("InvalidRequest".equals(((Map<String, String>) object.get("status")).get("statusCode"))) {
                        // Sign-up failed: display alert and allow user to
                        // continue.
                        showSecurityQuestionApiErrorAlert();
                        return;
                    }
                }

                onPostSecurityQuestionsAnswersSuccess(fragment, apiContext);
            }

            @Override
            public void onFailure(Call<Response<Map<String, List<Map<String, Object>>>>> call, Throwable t) {
                removeApiCall(apiCall);

                // Sign-up failed: display alert and allow user to continue.
                showSecurityQuestionApiErrorAlert();
            }
        });
    }
    /**
     * Builds {"securityQuestionAnswers": [{"question": q, "answer": a}, ...]} from the parallel
     * lists and posts it to the multipass API.
     */
    private void postQuestionsAndAnswersMultipass(SecurityQuestionFragment fragment, ApiContext apiContext) {
        Map<String, ArrayList<Map<String, String>>> request = new HashMap<>();
        ArrayList<Map<String, String>> questionsAndAnswers = new ArrayList<>(mQuestionArray.size());
        request.put("securityQuestionAnswers", questionsAndAnswers);
        for (int i = 0; i < mQuestionArray.size(); i++) {
            Map<String, String> questionAndAnswer = new HashMap<>();
            questionsAndAnswers.add(questionAndAnswer);
            questionAndAnswer.put("question", mQuestionArray.get(i));
            questionAndAnswer.put("answer", mAnswerArray.get(i));
        }
        final Call<Response> apiCall = mDalnotixContext.getApiClient().getMultipassApi().postSecurityQuestionAnswers(request);
        addApiCall(apiCall);

        apiCall.enqueue(new Callback<Response>() {
            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                removeApiCall(apiCall);

                // Sign-up failed: display alert and allow user to continue.
                showSecurityQuestionApiErrorAlert();
            }
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                removeApiCall(apiCall);
                // The body is not inspected on this path: any delivered response goes to the
                // success step, and only a transport failure shows the alert.
                onPostSecurityQuestionsAnswersSuccess(fragment, apiContext);
            }
        });
    }

    private void showSecurityQuestionApiErrorAlert() {
        // The dialog tag "adialog" is passed back as dialogTag in onPositiveClick and
        // onNegativeClick.
        DialogUtils.showDialog(this, getSupportFragmentManager(), getString(R.string.axis_security_questions_error_title),
                getString(R.string.axis_security_questions_submit_error),
                null, null,true, true,
                "adialog");
    }

    /**
     * Returns null when the activity was started from a deep link. Otherwise it logs the user
     * creation and login event, then builds the main activity's login intent with login type
     * "signup".
     */
    public Intent getMainActivityIntent() {
        if (getIntent().getBooleanExtra("startedFromDeepLink", false)) {
            return null;
        }
        AnalyticsUtils analyticsUtils = new AnalyticsUtils();
        analyticsUtils.firebaseCreateUserAndLogLoginEvent(this);
        return MainActivity.createLoginIntent(this, getIntent(), "signup");
    }

    // AlertDialogListeners
    @Override
    public void onPositiveClick(DialogInterface dialog, int keyCode, String dialogTag) {
        Intent intent = getMainActivityIntent();
        if (intent != null) {
            startActivity(intent);
        } else {
            // From a deep link the user continues as on success, where a null intent just
            // finishes this activity.
            finish();
        }
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int keyCode, String dialogTag) {}


    /**
     * Hands the pager the pre-built fragments in mFragmentList instead of creating new ones in
     * getItem.
     */
    public class SecurityQuestionPagerAdapter extends FragmentStatePagerAdapter {
        public SecurityQuestionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }
    }
}
