/*
 * Wraps one full-screen interstitial ad. The constructor creates it and starts loading.
 * displayInterstitial shows the ad only if it has loaded and the owning activity has left
 * aktywnoscDziala true, and then asks for the next ad. Below Gingerbread nothing is created and
 * display calls do nothing.
 */
package com.bridazo.smilebattery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ReklamaPelnoekranowa {
    private AdRequest adRequest;
    private final int CO_ILE_GODZIN = 0;

    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    public InterstitialAd interstitial = null;
    /**
     * The owning activity sets this to false in onPause and back to true in onResume, so the ad is
     * never shown over a paused screen.
     */
    boolean aktywnoscDziala = true;

    public ReklamaPelnoekranowa(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.interstitial = new InterstitialAd(context);
            this.interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            przygotuj();
        }
    }

    public void displayInterstitial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (this.interstitial.isLoaded() && this.aktywnoscDziala) {
                this.interstitial.show();
            }
            // A new ad is requested after every call, whether or not one was shown, so the next
            // call has a fresh ad loading.
            przygotuj();
        }
    }

    /**
     * Needs the interstitial made in the constructor, because it is null below Gingerbread; both
     * callers in this class check the same SDK level.
     */
    public void przygotuj() {
        this.adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("1CE277F74174A058B9F1439E738EC77B").addTestDevice("AE1AF1170D589D850352BF8B36DC430A").addTestDevice("A6D98DAFD1212E466BBF37025D77019A").addTestDevice("C6202FE9787CA7D61C7EBE872D1FB4EA").addTestDevice("37500CDDB55B1770FE38FB9BA3013AC1").build();
        this.interstitial.loadAd(this.adRequest);
    }
}
