// Part of the stand-in for the AMap SDK (no class of the SDK): the place texts the search, location and
// navigation stand-ins share. Names are plain texts built from the coordinates (no map data behind
// them): a 1-degree cell is a "city" (纬39经116市, code "129296" = lat+90, lon+180), finer roundings
// give district, street and number. Names searched for are placed at a fixed offset from their city.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaceNames {

    private static final Pattern CITY = Pattern.compile("纬(-?\\d+)经(-?\\d+)市");
    private static final Pattern CODE = Pattern.compile("^(\\d{3})(\\d{3})$");

    private PlaceNames() {
    }

    private static int cell(double deg) {
        return (int) Math.floor(deg);
    }

    public static String province(double lat, double lon) {
        return "纬" + (int) (Math.floor(lat / 10) * 10) + "经" + (int) (Math.floor(lon / 10) * 10) + "省";
    }

    public static String city(double lat, double lon) {
        return "纬" + cell(lat) + "经" + cell(lon) + "市";
    }

    public static String cityCode(double lat, double lon) {
        return String.format(Locale.US, "%03d%03d", cell(lat) + 90, cell(lon) + 180);
    }

    public static String district(double lat, double lon) {
        return String.format(Locale.US, "纬%.1f经%.1f区", lat, lon);
    }

    public static String street(double lat, double lon) {
        return String.format(Locale.US, "纬%.2f经%.2f路", lat, lon);
    }

    public static String number(double lat, double lon) {
        long n = Math.round(Math.abs(lat) * 10000) % 100 + Math.round(Math.abs(lon) * 10000) % 100;
        return (n + 1) + "号";
    }

    public static String address(double lat, double lon) {
        return province(lat, lon) + city(lat, lon) + district(lat, lon) + street(lat, lon) + number(lat, lon);
    }

    /** The centre of the city a name ("纬39经116市…") or a code ("129296") stands for, or null. */
    public static double[] cityCenter(String cityOrCode) {
        if (cityOrCode == null) {
            return null;
        }
        Matcher m = CITY.matcher(cityOrCode);
        if (m.find()) {
            return new double[]{Integer.parseInt(m.group(1)) + 0.5, Integer.parseInt(m.group(2)) + 0.5};
        }
        m = CODE.matcher(cityOrCode.trim());
        if (m.find()) {
            return new double[]{Integer.parseInt(m.group(1)) - 90 + 0.5, Integer.parseInt(m.group(2)) - 180 + 0.5};
        }
        return null;
    }

    /** The phone's last known position (network or GPS), or null. */
    public static Location lastFix(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // provider missing or no permission: no fix from it
            }
        }
        return best;
    }

    /**
     * Where a searched name lies: around the city's centre, else around the phone's last position,
     * else anywhere (a nationwide search). index picks the n-th place of that name; spread is in degrees.
     */
    public static double[] locate(Context context, String name, String cityOrCode, int index, double spread) {
        double[] base = cityCenter(cityOrCode);
        if (base == null) {
            Location l = lastFix(context);
            if (l != null) {
                base = new double[]{l.getLatitude(), l.getLongitude()};
            }
        }
        if (base == null) {
            double[] o = offset(name, index, 1);
            return new double[]{o[0] * 60, o[1] * 180};
        }
        double[] o = offset(name, index, spread);
        return new double[]{base[0] + o[0], base[1] + o[1]};
    }

    /** A fixed offset (each part within -spread..spread) for the n-th place of a name. */
    public static double[] offset(String name, int index, double spread) {
        Random r = new Random((name == null ? 0 : name.hashCode()) * 31L + index);
        return new double[]{(r.nextDouble() * 2 - 1) * spread, (r.nextDouble() * 2 - 1) * spread};
    }

    /** Great-circle distance in metres (mean Earth radius). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from the first point to the second, degrees clockwise from north (0..360). */
    public static float bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
