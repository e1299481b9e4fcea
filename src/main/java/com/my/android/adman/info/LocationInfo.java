package com.my.android.adman.info;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.my.android.adman.Tracer;
import com.my.android.adman.net.Sender;

/**
 * Contains location info.
 */
public class LocationInfo {
    public static class AdmanLocation {
        public AdmanLocation(Location loc, String provider, float accuracy) {
            location = loc;
            this.provider = provider;
            this.accuracy = accuracy;
        }

        public Location location;
        public String provider;
        public float accuracy;
    }


    /**
     * Функция обнаружения положения. Перебираем все провайдеры, спрашиваем у них последнюю позицию и сравниваем ее с лучшей,
     * если она лучше (точность и время), то сохраняем ее в локальной переменной.
     * В результате получаем самый лучший последний провайдер. При этом не происходит обращений непосредственно к системе определения позиции,
     * поэтому если провайдеры еще не запускались, позиция не будет найдена.
     * @return null если определить позицию не удалось
     */

    public static  AdmanLocation getLocation(Context context) {
        Location bestLocation = null;
        AdmanLocation admanLocation = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = 0;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        String providerName = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    Tracer.d("locationProvider:" + provider);
                    float accuracy = location.getAccuracy();
                    long time = location.getTime();


                    if (bestLocation == null || time > bestTime && accuracy < bestAccuracy) {
                        bestLocation = location;
                        providerName = provider;
                        bestAccuracy = accuracy;
                        bestTime = time;
                    }
                }
            } catch (SecurityException e) {
                Tracer.d("No permissions for get geo data");
            }
        }
        if (bestLocation != null) {
            Tracer.d("location: "+bestLocation.getLatitude()+", "+bestLocation.getLongitude()+"  provider: "+providerName);
            admanLocation = new AdmanLocation(bestLocation,providerName,bestAccuracy);
        } else {
                Sender.addRBCounter(1818147, context);
        }
        return admanLocation;
    }

}
