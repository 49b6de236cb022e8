package com.telvebex.galleryvideophotomaker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvebex.galleryvideophotomaker.MyApp;

/**
 * Base of every fragment: gives the application object, the three hooks each fragment calls
 * itself from onViewCreated, and the security-question store read by the PIN screen.
 */
public abstract class BaseFragment extends Fragment {

    private static final String PREFS_LOCK = "islock";
    private static final String KEY_LOCK = "islock";
    private static final String KEY_QUESTION = "Question";
    private static final String KEY_ANSWER = "Answer";

    protected MyApp myApp = MyApp.getInstance();

    protected abstract void initViews(View view);

    protected abstract void updateViews();

    protected abstract void setListeners();

    protected void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void setResult(int resultCode) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
        }
    }

    /**
     * Saves the security question and its answer, and whether they are set, in the "islock"
     * preferences, where the PIN screen's forgot dialog reads them.
     */
    public static void setislockasBoolean(Context context, boolean isLock, String question, String answer) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_LOCK, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_LOCK, isLock);
        editor.putString(KEY_QUESTION, question);
        editor.putString(KEY_ANSWER, answer);
        editor.apply();
    }

    public static boolean getislockasBoolean(Context context) {
        return context.getSharedPreferences(PREFS_LOCK, Context.MODE_PRIVATE).getBoolean(KEY_LOCK, false);
    }
}
