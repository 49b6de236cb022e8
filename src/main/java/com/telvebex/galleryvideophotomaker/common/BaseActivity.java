package com.telvebex.galleryvideophotomaker.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvebex.galleryvideophotomaker.MyApp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: gives the application object and the activity itself as fields, and the
 * three hooks each screen calls itself after setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected MyApp myApp;
    protected AppCompatActivity activity;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        activity = this;
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void updateViews();

    /**
     * Keeps the subscription until the screen is destroyed, then disposes it.
     */
    protected void disposeLater(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
