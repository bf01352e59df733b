/*
 * Draws a home-screen battery widget. onUpdate only starts UpdateService, which listens for
 * battery broadcasts and redraws every placed widget on each change. For each widget id it reads
 * the chosen picture set from BATWIDG_PREFS under "wybor" plus the id, and composes one bitmap. It
 * also points a tap at Wybor for that id. Each redraw is built only from the latest battery intent
 * and the stored choice.
 */
package com.bridazo.smilebattery;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

public class BatteryWidget2 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Drawing is left to the service, which does all the work from its battery receiver.
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Listens to the battery while it runs; the battery broadcast is sticky, so the current state
     * arrives as soon as the receiver is registered.
     */
    public static class UpdateService extends Service {
        private final BroadcastReceiver odbiornikBaterii = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                odswiez(intent);
            }
        };

        @Override
        public void onCreate() {
            super.onCreate();
            registerReceiver(this.odbiornikBaterii, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in onCreate, so a destroyed service leaves no receiver
            // behind.
            unregisterReceiver(this.odbiornikBaterii);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        private void odswiez(Intent bateria) {
            // Percent is computed with integer math, multiplying before dividing so the quotient
            // is not truncated to 0 or 1: level 45 of scale 100 gives 45, and level 50 of scale 50
            // gives 100.
            int poziom = 100 * bateria.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / bateria.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Any nonzero plug type counts as charging.
            boolean ladowanie = bateria.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            SharedPreferences settings = getSharedPreferences("BATWIDG_PREFS", MODE_PRIVATE);
            for (int id : manager.getAppWidgetIds(new ComponentName(this, BatteryWidget2.class))) {
                // With no stored choice the default is 0, the first set.
                int wybor = settings.getInt("wybor" + id, 0);
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
                views.setImageViewBitmap(R.id.widgetimage, rysuj(wybor, poziom, ladowanie));
                Intent konfiguracja = new Intent(this, Wybor.class);
                konfiguracja.putExtra("widgetID", id);
                // The request code id keeps one PendingIntent per widget. Intents differing only
                // in extras match, so with a shared code FLAG_UPDATE_CURRENT would give every
                // widget the last widgetID.
                views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(this, id, konfiguracja,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                manager.updateAppWidget(id, views);
            }
        }

        /** The chosen set, the face for the level, the level on its cloud and, when plugged in, the charger. */
        private Bitmap rysuj(int wybor, int poziom, boolean ladowanie) {
            Resources res = getResources();
            // Decoded resources are immutable, so a mutable ARGB_8888 copy is made for the Canvas.
            // The set is chosen by offset from dbaza01, which needs consecutive set ids.
            Bitmap obraz = BitmapFactory.decodeResource(res, R.drawable.dbaza01 + wybor).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(obraz);
            int w = obraz.getWidth();
            int h = obraz.getHeight();
            // The face index is the tens digit capped at 9: 45% gives index 4 (demot05), and 100%
            // gives 10, capped to 9 (demot10).
            canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.demot01 + Math.min(poziom / 10, 9)), w / 4f, h / 4f, null);
            Bitmap chmurka = BitmapFactory.decodeResource(res, R.drawable.dchmurka);
            canvas.drawBitmap(chmurka, w / 2f, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(chmurka.getHeight() / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centred on the cloud, which starts at w/2. Its baseline at 0.7 of the
            // cloud height keeps the half-height text inside the cloud.
            canvas.drawText(poziom + "%", w / 2f + chmurka.getWidth() / 2f, chmurka.getHeight() * 0.7f, paint);
            if (ladowanie) {
                canvas.drawBitmap(BitmapFactory.decodeResource(res, R.drawable.dladowanie), 0, h * 3 / 4f, null);
            }
            return obraz;
        }
    }
}
