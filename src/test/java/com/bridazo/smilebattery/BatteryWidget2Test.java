/*
 * Checks the rendered widget through Robolectric's widget host. Each test sends a sticky battery
 * broadcast, places a widget and runs UpdateService so its receiver draws. Single pixels of the
 * widget bitmap are compared with pixels of the drawable expected at that spot, which shows which
 * set, face and charger were drawn. The second test follows a tap into Wybor and on to a redraw
 * with the new set.
 */
package com.bridazo.smilebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryWidget2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow widget manager acting as the home screen; createWidget calls onUpdate, which starts
     * the service.
     */
    private final ShadowAppWidgetManager ekran = shadowOf(AppWidgetManager.getInstance(app));

    private Intent bateria(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged);
    }

    private Bitmap obraz(int id) {
        ImageView widok = ekran.getViewFor(id).findViewById(R.id.widgetimage);
        return ((BitmapDrawable) widok.getDrawable()).getBitmap();
    }

    private int kolor(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(x, y);
    }

    private int[] chmurka(Bitmap obraz) {
        // Reads a 48 by 24 block at x 48, y 0 (stride 48), where the percentage cloud lies, so two
        // levels can be told apart by their text.
        int[] piksele = new int[48 * 24];
        obraz.getPixels(piksele, 0, 48, 48, 0, 48, 24);
        return piksele;
    }

    @Test
    public void theWidgetShowsTheChosenSetTheLevelAndTheCharger() {
        app.sendStickyBroadcast(bateria(45, 100, 1));
        int id = ekran.createWidget(BatteryWidget2.class, R.layout.widget);
        // Stored before the service starts, because the choice is read on each redraw; 2 selects
        // dbaza03.
        app.getSharedPreferences("BATWIDG_PREFS", 0).edit().putInt("wybor" + id, 2).commit();
        Intent uruchomiona = shadowOf(app).getNextStartedService();
        // create registers the receiver, which gets the sticky 45%, plugged state straight away.
        Robolectric.buildService(BatteryWidget2.UpdateService.class, uruchomiona).create().startCommand(0, 1);

        Bitmap przy45 = obraz(id);
        assertEquals(kolor(R.drawable.dbaza03, 0, 0), przy45.getPixel(4, 4));
        assertEquals(kolor(R.drawable.demot05, 28, 28), przy45.getPixel(48, 48));
        assertEquals(kolor(R.drawable.dladowanie, 10, 10), przy45.getPixel(10, 82));

        // Level 50 of scale 50 is 100%. The new broadcast reaches the live receiver only once the
        // main looper is idled.
        app.sendStickyBroadcast(bateria(50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap przy100 = obraz(id);
        assertEquals(kolor(R.drawable.demot10, 28, 28), przy100.getPixel(48, 48));
        // Unplugged, so the spot where the charger was now shows the set's corner colour.
        assertEquals(kolor(R.drawable.dbaza03, 0, 0), przy100.getPixel(10, 82));
        assertFalse(Arrays.equals(chmurka(przy45), chmurka(przy100)));
    }

    @Test
    public void tappingThePlacedWidgetReconfiguresIt() {
        app.sendStickyBroadcast(bateria(80, 100, 0));
        int id = ekran.createWidget(BatteryWidget2.class, R.layout.widget);
        // No choice is stored here, so the default 0 draws dbaza01.
        Robolectric.buildService(BatteryWidget2.UpdateService.class).create();
        assertEquals(kolor(R.drawable.dbaza01, 0, 0), obraz(id).getPixel(4, 4));

        View widget = ekran.getViewFor(id).findViewById(R.id.widget);
        widget.performClick();
        Intent otwarta = shadowOf(app).getNextStartedActivity();
        assertEquals(Wybor.class.getName(), otwarta.getComponent().getClassName());
        assertEquals(id, otwarta.getIntExtra("widgetID", 0));

        // frame6 stores choice 5, and a fresh service then redraws the widget with dbaza06.
        Robolectric.buildActivity(Wybor.class, otwarta).setup().get().findViewById(R.id.frame6).performClick();
        Robolectric.buildService(BatteryWidget2.UpdateService.class).create();
        assertEquals(kolor(R.drawable.dbaza06, 0, 0), obraz(id).getPixel(4, 4));
    }
}
