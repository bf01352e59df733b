/*
 * Runs the whole flow by hand and saves pictures instead of asserting. System properties set the
 * battery level (bateria, default 100), charging (ladowanie) and the frame to pick in Wybor
 * (wybor, 1-based; absent means backing out). The widget is placed, and the services the app
 * started or stopped are run in order. Then the configuration screen and the widget are saved as
 * PNGs under target, and the result code, stored choice and the tap's extras are printed. The
 * uslugi map carries running service controllers across these steps.
 */
package com.bridazo.smilebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app as a home screen would, with a battery of the given state (see the README's start
 * line); it plays the widget host and the battery, and nothing of the app itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EkranDomowy {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running services keyed by class name, so a repeated start reuses the controller and a stop
     * can destroy it.
     */
    private final Map<String, ServiceController<? extends Service>> uslugi = new HashMap<>();

    @Test
    public void uruchom() throws Exception {
        // Sent before the widget exists, so the service's receiver gets this state as soon as it
        // registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("bateria", 100)).putExtra("scale", 100)
                .putExtra("plugged", Boolean.getBoolean("ladowanie") ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        ShadowAppWidgetManager ekran = shadowOf(AppWidgetManager.getInstance(app));
        int id = ekran.createWidget(BatteryWidget2.class, R.layout.widget);
        uruchomUslugi();

        // Opened with the standard widget-id extra, as a host does for configuration.
        Wybor wybor = Robolectric.buildActivity(Wybor.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        zapisz(wybor.getWindow().getDecorView(), "target/wybor.png");
        String ktory = System.getProperty("wybor");
        if (ktory == null) {
            wybor.onBackPressed();
        } else {
            // Frame number n maps to frame1 + n - 1, so wybor=3 clicks frame3. This needs the
            // frame ids to be consecutive.
            wybor.findViewById(R.id.frame1 + Integer.parseInt(ktory) - 1).performClick();
        }
        // Applies the stop and start the choice caused, so the widget is redrawn with the new set
        // before it is saved.
        uruchomUslugi();
        int kod = shadowOf(wybor).getResultCode();
        System.out.println("Wybor result: " + (kod == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
                + ", stored choice wybor" + id + " = " + app.getSharedPreferences("BATWIDG_PREFS", 0).getAll().get("wybor" + id));

        zapisz(ekran.getViewFor(id), "target/widget.png");
        ekran.getViewFor(id).findViewById(R.id.widget).performClick();
        Intent otwarta = shadowOf(app).getNextStartedActivity();
        System.out.print("Tapping the widget opens " + otwarta.getComponent().getClassName() + " with");
        for (String klucz : otwarta.getExtras().keySet()) {
            System.out.print(" " + klucz + "=" + otwarta.getExtras().get(klucz));
        }
        System.out.println();
    }

    /** Stops and starts the services that the app asked for, as Android would. */
    private void uruchomUslugi() throws ClassNotFoundException {
        Intent intent;
        // Stops are handled before starts, so a stop followed by a start becomes a fresh create
        // with onCreate running again. A stop for a service not running is ignored.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> dziala = uslugi.remove(intent.getComponent().getClassName());
            if (dziala != null) {
                dziala.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String nazwa = intent.getComponent().getClassName();
            if (!uslugi.containsKey(nazwa)) {
                // A controller is created only once per class. Every start request, new or
                // repeated, then gets its own startCommand.
                uslugi.put(nazwa, Robolectric.buildService(Class.forName(nazwa).asSubclass(Service.class), intent).create());
            }
            uslugi.get(nazwa).startCommand(0, 1);
        }
    }

    private void zapisz(View widok, String plik) throws Exception {
        // A view never laid out has zero size, and createBitmap rejects zero dimensions. So the
        // view is first measured unconstrained to its natural size and laid out.
        if (widok.getWidth() == 0) {
            int dowolny = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            widok.measure(dowolny, dowolny);
            widok.layout(0, 0, widok.getMeasuredWidth(), widok.getMeasuredHeight());
        }
        Bitmap obraz = Bitmap.createBitmap(widok.getWidth(), widok.getHeight(), Bitmap.Config.ARGB_8888);
        widok.draw(new Canvas(obraz));
        try (FileOutputStream out = new FileOutputStream(plik)) {
            // PNG is lossless, so the quality value 100 has no effect.
            obraz.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(plik).getAbsolutePath());
    }
}
