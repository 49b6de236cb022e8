/*
 * Customizes a lollipin PIN screen. Its forgot dialog checks a stored security question before
 * revealing the saved PIN. A correct PIN either sets a result, updates static flags on
 * HomeActivity, or finishes. Both paths read the same 'islock' private preferences and
 * HomeActivity state, so callers set hideFolder or isUnlock before launching this screen.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;
import com.telvebex.galleryvideophotomaker.R;

public class CustomPinActivity extends AppLockActivity {
    @Override
    public void showForgotDialog() {
        final Dialog dialog = new Dialog(CustomPinActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_forgetpass);

        final TextView tvQuestion = dialog.findViewById(R.id.tvQuestion);
        final EditText editanswer = dialog.findViewById(R.id.editanswer);
        final TextView txtpass = dialog.findViewById(R.id.tvpass);
        final LinearLayout llpass = dialog.findViewById(R.id.Llpass);
        final LinearLayout llquestion = dialog.findViewById(R.id.Llquestion);
        Button bt_cancel = dialog.findViewById(R.id.bt_cancel);
        Button bt_ok = dialog.findViewById(R.id.bt_ok);
        Button bt_done = dialog.findViewById(R.id.bt_done);

        // The keys 'pass', 'Question' and 'Answer' in the 'islock' preferences fill and check the
        // dialog; a missing value reads as an empty string.
        txtpass.setText("Your Password is: " + getSharedPreferences("islock", MODE_PRIVATE).getString("pass", ""));
        tvQuestion.setText(getSharedPreferences("islock", MODE_PRIVATE).getString("Question", ""));
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comparison is exact and case-sensitive; on a match the question panel hides
                // and the panel already holding the PIN text appears.
                if (getSharedPreferences("islock", MODE_PRIVATE).getString("Answer", "").equals(editanswer.getText().toString())) {
                    llpass.setVisibility(View.VISIBLE);
                    llquestion.setVisibility(View.GONE);
                } else {
                    Toast.makeText(CustomPinActivity.this, "Oops ! wrong answer", Toast.LENGTH_SHORT).show();
                }
            }
        });
        bt_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onPinSuccess(int attempts) {
        // Only an unlock does anything here. A hideFolder value of 'Yes' becomes 'Done' with no
        // result and no finish. If isUnlock is set, it is reset and RESULT_OK is set without
        // finishing. Otherwise RESULT_OK is set and the screen closes, which SplashActivity
        // expects for REQUEST_ENTER_PIN.
        if (mType == AppLock.UNLOCK_PIN) {
            if (HomeActivity.hideFolder.equalsIgnoreCase("Yes")) {
                HomeActivity.hideFolder = "Done";
            } else if (HomeActivity.isUnlock) {
                HomeActivity.isUnlock = false;
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void onBackPressed() {
        // Back works only while the inherited isback flag is true; in that case the cancel result
        // and hideFolder 'cancel' are set before control passes to the parent's back handling.
        if (isback) {
            setResult(RESULT_CANCELED);
            HomeActivity.hideFolder = "cancel";
            super.onBackPressed();
        }
    }
}
