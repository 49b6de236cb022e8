/*
 * Settings screen that first asks the user to pick a security question and answer it, then offers
 * a row that turns the PIN app lock on or off. Taps on that row start CustomPinActivity, either to
 * set a PIN or to confirm the current one. onActivityResult then applies the outcome to myApp's
 * stored lock flag and to the switch. The switch's checked state drives updateTextColor, which
 * recolours the lock-type labels and enables or disables the other switches. The stored flag
 * myApp.getAppLock() is read as 0 for off and any other value for on.
 */
package com.telvebex.galleryvideophotomaker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.omadahealth.lollipin.lib.managers.AppLock;
import com.telvebex.galleryvideophotomaker.R;
import com.telvebex.galleryvideophotomaker.activities.CustomPinActivity;
import com.telvebex.galleryvideophotomaker.activities.HomeActivity;
import com.telvebex.galleryvideophotomaker.common.BaseFragment;
import com.telvebex.galleryvideophotomaker.loadintertialads;

import java.util.ArrayList;
import java.util.List;

public class AppLockFragment extends BaseFragment {

    /**
     * Request codes that let onActivityResult tell the unlock-to-disable flow (456) from the
     * set-PIN flow (654), so the two must differ.
     */
    private static final int REQUEST_APP_LOCK = 456;
    private static final int REQUEST_CODE_ENABLE = 654;

    /**
     * switchAppLock mirrors the stored lock flag and cannot be tapped directly; the other three
     * are enabled or disabled together with it by updateTextColor.
     */
    private SwitchCompat switchAppLock, switchFingerprint, switchFaceLock, switchPattern;
    private RelativeLayout rlAppLock, rlFingerprint, rlFaceLock, rlPattern, rlPIN, rlPassword;
    private TextView tvLabelAppLock, tvLabelChooseLock, tvLabelFingerprint, tvLabelFaceLock, tvLabelPattern, tvLabelPIN, tvLabelPassword;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_app_lock, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateViews();
        setListeners();
    }

    /**
     * Copies the stored flag onto the switch: 0 means unchecked, any other value means checked.
     */
    @Override
    protected void updateViews() {
        if (myApp.getAppLock() == 0) {
            switchAppLock.setChecked(false);
        } else {
            switchAppLock.setChecked(true);
        }
        // The listener is not set yet, so the labels and sub-switches are matched here.
        updateTextColor(switchAppLock.isChecked());
        // The switch itself ignores taps, so every change goes through the row's click handler
        // below, which pairs the change with the PIN screen.
        switchAppLock.setClickable(false);


    }

    @Override
    protected void setListeners() {
        // Runs on every change, including the ones onActivityResult makes, so the labels and
        // sub-switches always follow the switch.
        switchAppLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateTextColor(isChecked);
        });
        // Flips the switch first, then reads its new state. Now on means the user wants to enable
        // the lock, so a PIN is requested. Now off with the flag at 1 means the current PIN must
        // be confirmed before the lock is removed. If the flag is not 1, the switch just stays off
        // and nothing is launched.
        rlAppLock.setOnClickListener(v -> {
            switchAppLock.setChecked(!switchAppLock.isChecked());
            if (switchAppLock.isChecked()) {
                setPasswordDialog();
            } else if (myApp.getAppLock() == 1) {
                // A static flag on HomeActivity, raised while the unlock screen is up and lowered
                // again in onActivityResult when its result arrives.
                HomeActivity.isUnlock = true;
                Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                intent.putExtra(AppLock.EXTRA_TYPE, AppLock.UNLOCK_PIN);
                startActivityForResult(intent, REQUEST_APP_LOCK);

            }

        });

    }

    /**
     * Starts the PIN screen in enable mode. Its outcome is judged in onActivityResult by asking
     * the lock manager whether a passcode is now set, not by the result code.
     */
    private void setPasswordDialog() {
        Intent intent = new Intent(getActivity(), CustomPinActivity.class);
        intent.putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK);
        startActivityForResult(intent, REQUEST_CODE_ENABLE);
    }

    /**
     * When on, the choose-lock heading turns black, the five lock-type labels take the locked
     * colour and the three extra switches become usable. When off, all six labels take the
     * unlocked colour and the switches are disabled.
     */
    private void updateTextColor(boolean isChecked) {
        if (isChecked) {
            tvLabelChooseLock.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_1000));
            tvLabelFingerprint.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_locked));
            tvLabelFaceLock.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_locked));
            tvLabelPattern.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_locked));
            tvLabelPIN.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_locked));
            tvLabelPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_locked));

            switchFingerprint.setEnabled(true);
            switchFaceLock.setEnabled(true);
            switchPattern.setEnabled(true);
        } else {
            tvLabelChooseLock.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));
            tvLabelFingerprint.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));
            tvLabelFaceLock.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));
            tvLabelPattern.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));
            tvLabelPIN.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));
            tvLabelPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_status_unlocked));

            switchFingerprint.setEnabled(false);
            switchFaceLock.setEnabled(false);
            switchPattern.setEnabled(false);
        }
    }


    /**
     * Besides looking up views, this builds the security-question step. The app-lock row starts
     * hidden and is shown only after a question and answer are submitted, or when
     * getislockasBoolean reports that they were submitted before.
     */
    @Override
    protected void initViews(View view) {
        rlAppLock = view.findViewById(R.id.rlAppLock);
        rlFingerprint = view.findViewById(R.id.rlFingerprint);
        rlFaceLock = view.findViewById(R.id.rlFaceLock);
        rlPattern = view.findViewById(R.id.rlPattern);
        rlPIN = view.findViewById(R.id.rlPIN);
        rlPassword = view.findViewById(R.id.rlPassword);

        tvLabelAppLock = view.findViewById(R.id.tvLabelAppLock);
        tvLabelChooseLock = view.findViewById(R.id.tvLabelChooseLock);
        tvLabelFingerprint = view.findViewById(R.id.tvLabelFingerprint);
        tvLabelFaceLock = view.findViewById(R.id.tvLabelFaceLock);
        tvLabelPattern = view.findViewById(R.id.tvLabelPattern);
        tvLabelPIN = view.findViewById(R.id.tvLabelPIN);
        tvLabelPassword = view.findViewById(R.id.tvLabelPassword);

        switchAppLock = view.findViewById(R.id.switchAppLock);
        switchFingerprint = view.findViewById(R.id.switchFingerprint);
        switchFaceLock = view.findViewById(R.id.switchFaceLock);
        switchPattern = view.findViewById(R.id.switchPattern);
         rlAppLock.setVisibility(View.GONE);

        final Spinner spinner=view.findViewById(R.id.spinner);
        final EditText editanswer=view.findViewById(R.id.editanswer);
        CardView submit=view.findViewById(R.id.submit);
        final LinearLayout llquestion=view.findViewById(R.id.llquestion);
        // A one-element array so the anonymous listener can replace the chosen question. It stays
        // empty until the spinner reports a selection, and submit refuses an empty value.
        final String[] item = {""};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                item[0] =parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The five questions, in spinner order. The text of the chosen one is what gets saved, so
        // rewording an entry changes what is stored.
        List<String> list = new ArrayList<String>();
        list.add("What's your father's name?");
        list.add("What's your mother's name?");
        list.add("What's your favourite movie?");
        list.add("What's your pets name?");
        list.add("What's your dream job?");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the question and the typed answer must be non-empty; for example, picking a
                // question but leaving the answer blank only shows the toast.
                if (item[0].equals("") || editanswer.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please enter answer", Toast.LENGTH_SHORT).show();

                } else {

                    llquestion.setVisibility(View.GONE);
                    rlAppLock.setVisibility(View.VISIBLE);

                    // Stores the flag true, the question text and the answer through the base
                    // class. The check at the end of this method relies on that flag to skip the
                    // question step next time.
                    setislockasBoolean(getActivity(), true,item[0], editanswer.getText().toString());

                }
            }
        });

        if (getislockasBoolean(getActivity())) {
            llquestion.setVisibility(View.GONE);
            rlAppLock.setVisibility(View.VISIBLE);
        }

        // Passes the frame layout to the shared loadintertialads instance to refresh its ad.
        FrameLayout frameLayout=view.findViewById(R.id.framelayout);
        loadintertialads.getInstance().refreshAd(getActivity(),frameLayout);
    }

    /**
     * For REQUEST_CODE_ENABLE the passcode state decides, whatever the result code: a set passcode
     * stores flag 1 and keeps the switch on, otherwise the switch goes back off. For
     * REQUEST_APP_LOCK only RESULT_OK clears the passcode, removes the lock configuration and
     * stores 0. Any other result, such as backing out, turns the switch back on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ENABLE:
                Log.e("#DEBUG", "   Password set : " + myApp.lockManager.getAppLock().isPasscodeSet());
                if (myApp.lockManager.getAppLock().isPasscodeSet()) {
                    switchAppLock.setChecked(true);
                    myApp.setAppLock(1);
                    Toast.makeText(getActivity(), "AppLock enabled", Toast.LENGTH_SHORT).show();


                } else {
                    switchAppLock.setChecked(false);
                }
                break;
            case REQUEST_APP_LOCK:
                HomeActivity.isUnlock = false;
                if (resultCode == Activity.RESULT_OK) {
                    myApp.lockManager.getAppLock().setPasscode(null);
                    myApp.lockManager.getAppLock().disableAndRemoveConfiguration();
                    myApp.setAppLock(0);
                    switchAppLock.setChecked(false);
                } else {
                    switchAppLock.setChecked(true);
                }
                break;
        }
    }

}
