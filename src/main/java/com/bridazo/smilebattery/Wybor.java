/*
 * An activity that lets the user pick one of eight looks for a widget. It reads consent flags from
 * "USTAWIENIA". Banner and interstitial ads are created only when the user is not flagged as EU or
 * has accepted, and every lifecycle method that touches ads checks the same condition. A tap saves
 * the choice under "wybor" plus the widget id in "BATWIDG_PREFS", returns RESULT_OK, restarts
 * BatteryWidget2.UpdateService, may show the interstitial, and finishes.
 */
package com.bridazo.smilebattery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Wybor extends Activity {
    private AdView mAdView;
    private int mAppWidgetId;
    private ReklamaPelnoekranowa reklamaPelnoekranowa;
    private boolean uzytkownikUE;
    private boolean zatwierdzoneUEA;
    /**
     * Nine slots, but PrzygotujPrzyciski only fills indices 0 to 7.
     */
    FrameLayout[] button = new FrameLayout[9];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wybor);
        SharedPreferences settings = getSharedPreferences("USTAWIENIA", MODE_PRIVATE);
        this.zatwierdzoneUEA = settings.getBoolean("zatwierdzoneUEA", false);
        this.uzytkownikUE = settings.getBoolean("uzytkownikUE", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Equal to !uzytkownikUE || zatwierdzoneUEA. An EU user who has not accepted gets no
            // ad objects, so reklamaPelnoekranowa and mAdView stay null, and later code must
            // repeat this check before using them.
            if (!this.uzytkownikUE || (this.uzytkownikUE && this.zatwierdzoneUEA)) {
                this.reklamaPelnoekranowa = new ReklamaPelnoekranowa(this);
                this.mAdView = findViewById(R.id.adView);
                this.mAdView.loadAd(new AdRequest.Builder().build());
            }
        }
        Bundle extras = getIntent().getExtras();
        // With no extras, mAppWidgetId keeps its default of 0, so a tap saves under "wybor0".
        if (extras != null) {
            // The widget id may arrive under either key; an invalid id means neither was present.
            this.mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (this.mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.mAppWidgetId = extras.getInt("widgetID", AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            Log.i("Smile", "Wybor odpalony id " + this.mAppWidgetId);
        }
        PrzygotujPrzyciski();
    }

    private void PrzygotujPrzyciski() {
        // One editor is created for each call and shared by all eight listeners.
        final SharedPreferences.Editor editor = getSharedPreferences("BATWIDG_PREFS", MODE_PRIVATE).edit();
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.mAppWidgetId);
        // Result defaults to cancelled, so backing out without a choice leaves the widget
        // unconfigured.
        setResult(RESULT_CANCELED, resultValue);
        for (int i = 0; i <= 7; i++) {
            // A final copy of i for the listener. The stored choice is this index counted from 0,
            // so frame8 (2131361817 + 7 = 2131361824) saves 7.
            final int id = i;
            // frame1..frame8 have consecutive resource ids
            this.button[i] = findViewById(R.id.frame1 + i);
            this.button[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key holds the widget id, so each placed widget keeps its own choice;
                    // widget 42, for example, writes "wybor42".
                    editor.putInt("wybor" + Wybor.this.mAppWidgetId, id);
                    // apply() updates the in-memory preferences at once, before the service is
                    // started below.
                    editor.apply();
                    Log.d("MY_LOG", "but" + id);
                    Wybor.this.setResult(RESULT_OK, resultValue);
                    Intent forceUpIntent = new Intent(Wybor.this.getBaseContext(), BatteryWidget2.UpdateService.class);
                    // Stopping before starting makes the update service start again even if it is
                    // already running.
                    Wybor.this.stopService(forceUpIntent);
                    Wybor.this.startService(forceUpIntent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (!Wybor.this.uzytkownikUE || (Wybor.this.uzytkownikUE && Wybor.this.zatwierdzoneUEA))) {
                        // Shown before finish(); displayInterstitial still skips the ad if it has
                        // not loaded.
                        Wybor.this.reklamaPelnoekranowa.displayInterstitial();
                    }
                    Wybor.this.finish();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MY_LOG", "pauzuj");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (!this.uzytkownikUE || (this.uzytkownikUE && this.zatwierdzoneUEA))) {
            // Clearing the flag stops displayInterstitial from showing an ad while the activity is
            // paused.
            this.reklamaPelnoekranowa.aktywnoscDziala = false;
            this.mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MY_LOG", "resumuj");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (!this.uzytkownikUE || (this.uzytkownikUE && this.zatwierdzoneUEA))) {
            // Allows interstitials again once the activity is in the foreground.
            this.reklamaPelnoekranowa.aktywnoscDziala = true;
            this.mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (!this.uzytkownikUE || (this.uzytkownikUE && this.zatwierdzoneUEA))) {
            // Releases the banner; it is only non-null under this same condition.
            this.mAdView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reinflates the layout after a rotation, so the click listeners must be attached again to
        // the new views, and the old banner gives way to the new layout's one.
        setContentView(R.layout.wybor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && (!this.uzytkownikUE || (this.uzytkownikUE && this.zatwierdzoneUEA))) {
            this.mAdView.destroy();
            this.mAdView = findViewById(R.id.adView);
            this.mAdView.loadAd(new AdRequest.Builder().build());
        }
        // Rebinding also sets the cancelled result again and creates a new editor for the new
        // listeners.
        PrzygotujPrzyciski();
        super.onConfigurationChanged(newConfig);
    }
}
