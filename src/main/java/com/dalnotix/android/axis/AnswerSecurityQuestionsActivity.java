/*
 * Walks a user through answering password-reset security questions, one page per question, then
 * posts the answers and opens the set-password screen. The launching intent supplies a username
 * and a list of question maps; each map's "key" entry identifies a question, and answers collected
 * through updateAnswers are stored under that key. postQuestionsAndAnswers turns those answers
 * into the request. Its callbacks either start SetPasswordActivity with the returned user id and
 * token, or show an error dialog that returns to the first question. Fragments are held in
 * mFragmentList and served through LoginPagerAdapter to a pager that cannot be swiped.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.R;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.ForgotPasswordPostSecurityQuestions;
import com.dalnotix.axis.Site;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.library.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class AnswerSecurityQuestionsActivity extends BaseActivity
{
    public LoginPagerAdapter mPagerAdapter;
    public static final String SECURITY_QUESTIONS = "securityQuestions";
    public static final String USERNAME = "username";

    /**
     * Holds one question fragment per entry of mSecurityQuestionsBundle, in the same order; the
     * pager adapter reads its pages from this list by position.
     */
    public ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    public ArrayList<Map<String, String>> mSecurityQuestionsBundle;
    public CustomViewPager mViewPager;
    public String mUsername;

    /**
     * Answers are keyed by each question's "key" value; a repeated key overwrites the earlier
     * answer.
     */
    public Map<String, String> mAnswers = new HashMap<String, String>();

    public class LoginPagerAdapter extends FragmentPagerAdapter
    {
        public LoginPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            return mFragmentList.get(i);
        }


        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }
    }

    /**
     * Back steps to the previous question page and leaves the activity only from the first page.
     */
    @Override
    public void onBackPressed()
    {
        int currentPager = mViewPager.getCurrentItem();
        if (currentPager == 0)
        {
            super.onBackPressed();
        }
        else
        {
            mViewPager.setCurrentItem(currentPager - 1, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.axis_forgot_password_activity);

        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        final Brand brand = DalnotixApplication.getInstance(AnswerSecurityQuestionsActivity.this).getAxisManager().getAxis().brand;

        if (brand != null)
        {
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

        mViewPager = (CustomViewPager) findViewById(R.id.axis_forgot_password_pager);
        mPagerAdapter = new LoginPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Swiping is disabled, so pages change only through moveToQuestions, back handling and the
        // error dialog.
        mViewPager.setPagingEnabled(false);

        Intent intent = getIntent();
        setUsername(intent.getStringExtra(USERNAME));
        // This must run after the adapter is set, because building the fragment list notifies
        // mPagerAdapter.
        setSecurityQuestionsBundle((ArrayList<Map<String, String>>) intent.getSerializableExtra(SECURITY_QUESTIONS));
    }

    public ArrayList<Fragment> getFragmentList()
    {
        return mFragmentList;
    }

    public void moveToQuestions(int indexToMoveTo)
    {
        mViewPager.setCurrentItem(indexToMoveTo, true);
    }

    public void setSecurityQuestionsBundle(ArrayList<Map<String, String>> securityQuestionsBundle)
    {
        mSecurityQuestionsBundle = securityQuestionsBundle;
        mFragmentList.clear();

        // The fragments are created without arguments, so the list size alone sets the page count;
        // for example, three question maps give pages 0 to 2.
        for (int i = 0; i < mSecurityQuestionsBundle.size(); i++)
        {
            ForgotPasswordQuestionFragment forgotPasswordQuestionFragment = new ForgotPasswordQuestionFragment();
            mFragmentList.add(forgotPasswordQuestionFragment);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Map<String, String>> getSecurityQuestionsBundle()
    {
        return mSecurityQuestionsBundle;
    }

    public void setUsername(String username)
    {
        mUsername = username;
    }

    public void updateAnswers(String key, String answer)
    {
        mAnswers.put(key, answer);
    }

    public void postQuestionsAndAnswers(final ForgotPasswordQuestionFragment callingFragment)
    {
        Site site = DalnotixApplication.getInstance(this).getApiContext().getSite();
        ForgotPasswordPostSecurityQuestions questions = new ForgotPasswordPostSecurityQuestions();

        Map<String, String> postBundle;
        String dictionaryKey;
        // Each question becomes its own single-entry map; for example, keys q1 and q2 answered a
        // and b yield [{q1=a}, {q2=b}], and an unanswered key maps to null.
        for (int i = 0; i < mSecurityQuestionsBundle.size(); i++)
        {
            dictionaryKey = mSecurityQuestionsBundle.get(i).get("key");
            postBundle = new HashMap<String, String>();
            postBundle.put(dictionaryKey, mAnswers.get(dictionaryKey));

            questions.securityQuestions.add(postBundle);
        }

        questions.username = mUsername;
        questions.organizationId = site.organizationId;
        questions.siteId = site.s9id;

        // The call is passed to addApiCall before it is enqueued, and to removeApiCall in both
        // callbacks.
        final Call apiCall = mDalnotixContext.getApiClient().getAccountService().postSecurityQuestions(questions);
        Callback downloadAxisCallback = new Callback<Response<Map<String, String>>>()
        {
            @Override
            public void onResponse(Call<Response<Map<String, String>>> call, retrofit2.Response<Response<Map<String, String>>> response)
            {
                final Response<Map<String, String>> result = response.body();

                Intent intent = new Intent(AnswerSecurityQuestionsActivity.this, SetPasswordActivity.class);
                intent.putExtra("isForgotPassword", true);
                intent.putExtra("userId", result.result.get("userId"));

                // A passwordResetToken in the result takes precedence; otherwise the "token" value
                // is passed, which is null if that key is absent.
                if (result.result.containsKey("passwordResetToken"))
                {
                    intent.putExtra("token", result.result.get("passwordResetToken"));
                }
                else
                {
                    intent.putExtra("token", result.result.get("token"));
                }

                startActivity(intent);
                // Ends the loading state, so Continue works again when the user comes back here.
                callingFragment.setInProgressBar(false);
                removeApiCall(apiCall);
            }

            @Override
            public void onFailure(Call<Response<Map<String, String>>> call, Throwable error)
            {
                // On failure the progress state is cleared before the dialog appears, so Continue
                // can be used again.
                showErrorDialog(callingFragment);
                removeApiCall(apiCall);
            }
        };

        addApiCall(apiCall);
        apiCall.enqueue(downloadAxisCallback);
    }

    private void showErrorDialog(ForgotPasswordQuestionFragment callingFragment)
    {
        callingFragment.setInProgressBar(false);
        DialogInterface.OnClickListener positiveButtonDialogListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismissing the error sends the pager back to the first question so the answers
                // can be reviewed.
                moveToQuestions(0);
            }
        };

        DialogUtils.showAlertDialogFromActivity(AnswerSecurityQuestionsActivity.this,
                null,
                getString(R.string.axis_forgot_password_security_questions_error),
                getString(R.string.alert_dismiss_button_title),
                null,
                positiveButtonDialogListener,
                null);
    }
}
