/*
 * Exercises the configuration screen Wybor without a widget host. Each test opens it with an
 * appWidgetId extra and checks what a tap, back press, lifecycle change or rotation leaves behind.
 * Results are read from BATWIDG_PREFS, the activity result and the services it stopped and
 * started. Ad behaviour is read from messages logged in order under the Ads tag. The EU flags in
 * USTAWIENIA are written before the screen opens, because they decide whether any ad is loaded.
 */
package com.bridazo.smilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WyborTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so the banner is already loaded and resumed when a test
     * begins.
     */
    private ActivityController<Wybor> otworz(int id) {
        return Robolectric.buildActivity(Wybor.class, new Intent().putExtra("appWidgetId", id)).setup();
    }

    private List<String> reklamy() {
        List<String> wpisy = new ArrayList<>();
        // Messages are kept in logging order, so the ad lifecycle can be checked as a sequence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            wpisy.add(item.msg);
        }
        return wpisy;
    }

    private void ustawUE(boolean uzytkownikUE, boolean zatwierdzoneUEA) {
        app.getSharedPreferences("USTAWIENIA", Context.MODE_PRIVATE).edit()
                .putBoolean("uzytkownikUE", uzytkownikUE).putBoolean("zatwierdzoneUEA", zatwierdzoneUEA).commit();
    }

    @Test
    public void choosingASetStoresItForTheWidgetAndRestartsTheService() {
        Wybor wybor = otworz(7).get();
        // Frame numbers are 1-based and stored choices 0-based, so frame3 stores 2.
        wybor.findViewById(R.id.frame3).performClick();

        assertEquals(2, app.getSharedPreferences("BATWIDG_PREFS", 0).getInt("wybor7", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(wybor).getResultCode());
        assertEquals(7, shadowOf(wybor).getResultIntent().getIntExtra("appWidgetId", 0));
        // The update service is stopped and then started, so it is created anew and redraws every
        // widget with the new choice.
        Intent zatrzymana = shadowOf(app).getNextStoppedService();
        Intent uruchomiona = shadowOf(app).getNextStartedService();
        assertEquals(BatteryWidget2.UpdateService.class.getName(), zatrzymana.getComponent().getClassName());
        assertEquals(zatrzymana.getComponent(), uruchomiona.getComponent());
        assertTrue(wybor.isFinishing());
    }

    @Test
    public void backingOutLeavesTheWidgetUnconfigured() {
        Wybor wybor = otworz(7).get();
        wybor.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(wybor).getResultCode());
        assertFalse(app.getSharedPreferences("BATWIDG_PREFS", 0).contains("wybor7"));
    }

    @Test
    public void adsFollowTheScreenAndTheInterstitialShowsAfterAChoice() {
        ActivityController<Wybor> kontroler = otworz(1);
        kontroler.pause().resume();
        kontroler.get().findViewById(R.id.frame1).performClick();
        kontroler.pause().stop().destroy();

        List<String> wpisy = reklamy();
        // setup gives loaded and resumed, and the pause/resume pair adds paused and resumed. The
        // choice then shows the interstitial, followed by the final pause and destroy; stop logs
        // nothing.
        assertEquals(List.of("banner loaded", "banner resumed", "banner paused", "banner resumed"), wpisy.subList(0, 4));
        assertTrue(wpisy.get(4).startsWith("interstitial shown"));
        assertEquals(List.of("banner paused", "banner destroyed"), wpisy.subList(5, wpisy.size()));
    }

    @Test
    public void noInterstitialWhileTheScreenIsInTheBackground() {
        ActivityController<Wybor> kontroler = otworz(1);
        // The screen is paused before the tap, so the choice must not show an interstitial.
        kontroler.pause();
        kontroler.get().findViewById(R.id.frame1).performClick();

        assertFalse(reklamy().stream().anyMatch(wpis -> wpis.startsWith("interstitial shown")));
    }

    @Test
    public void anEuUserGetsAdsOnlyAfterAccepting() {
        ustawUE(true, false);
        ActivityController<Wybor> kontroler = otworz(2);
        kontroler.get().findViewById(R.id.frame2).performClick();
        kontroler.pause().stop().destroy();

        // Without acceptance no banner or interstitial is logged, yet the choice is still stored
        // (frame2 gives 1) and confirmed with RESULT_OK.
        assertTrue(reklamy().isEmpty());
        assertEquals(1, app.getSharedPreferences("BATWIDG_PREFS", 0).getInt("wybor2", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(kontroler.get()).getResultCode());

        ustawUE(true, true);
        // Once accepted, a newly opened screen loads its banner first.
        otworz(2);
        assertEquals("banner loaded", reklamy().get(0));
    }

    @Test
    public void theFramesStillWorkAfterRotation() {
        ActivityController<Wybor> kontroler = otworz(5);
        Wybor wybor = kontroler.get();
        Configuration poziomo = new Configuration(app.getResources().getConfiguration());
        poziomo.orientation = Configuration.ORIENTATION_LANDSCAPE;
        kontroler.configurationChange(poziomo);
        // The same instance means the rotation did not recreate the activity, so the click below
        // reaches the live screen holding widget id 5.
        assertSame(wybor, kontroler.get());
        wybor.findViewById(R.id.frame6).performClick();

        assertEquals(5, app.getSharedPreferences("BATWIDG_PREFS", 0).getInt("wybor5", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(wybor).getResultCode());
    }
}
