// A replacement for the app's server, which can't be had, written from the app's calls.
// The data it ships (resources/backend/*.json, read from the class path) and the small helpers
// every part uses: distances, fares, Int2010 times and generated photos.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Data {
    static final int COMPANY_ID = 10;
    static final String COMPANY = "Taxi 10";

    static class Vehicle {
        int id;
        String taxiNo;
        String plate;
        int seats;
        double lat;
        double lng;
        int heading;
        int speed;
        long gpsTime;
        int driverId;
        String driverName;
        String driverPhone;
        String driverCode;
        double rating;
    }

    static class Place {
        String name;
        String locality;
        String county;
        String region;
        double lat;
        double lng;
    }

    static class Promotion {
        int id;
        String code;
        int percent;
        int amount;
        int validDays;
        int toTime;
    }

    static class Notice {
        String id;
        String title;
        String content;
    }

    static class Notices {
        List<Notice> ads;
        List<Notice> notifications;
    }

    final List<Vehicle> vehicles;
    final List<Place> places;
    final List<Promotion> promotions;
    final Notices notices;

    Data() {
        vehicles = load("vehicles.json", new TypeToken<List<Vehicle>>() { }.getType());
        places = load("places.json", new TypeToken<List<Place>>() { }.getType());
        promotions = load("promotions.json", new TypeToken<List<Promotion>>() { }.getType());
        notices = load("notices.json", Notices.class);
        long now = System.currentTimeMillis();
        for (Vehicle v : vehicles) {
            v.gpsTime = now;
        }
        for (Promotion p : promotions) {
            p.toTime = int2010(now + p.validDays * 86400000L);
        }
    }

    private static <T> T load(String name, java.lang.reflect.Type type) {
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/backend/" + name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + name, e);
        }
    }

    /** Whole seconds since 2010-01-01T00:00:00 UTC. */
    static int int2010(long epochMs) {
        return (int) ((epochMs - 1262304000000L) / 1000);
    }

    static int micro(double degrees) {
        return (int) (degrees * 1e6);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in km, one decimal, between two micro-degree points; 0 when either is unset. */
    static double km(int fromX, int fromY, int toX, int toY) {
        if (fromX == 0 || fromY == 0 || toX == 0 || toY == 0) {
            return 0;
        }
        return Math.round(metres(fromY / 1e6, fromX / 1e6, toY / 1e6, toX / 1e6) / 100) / 10.0;
    }

    /** Flag fall plus a rate per km, rounded up to 1000 VND; seven seats cost more. */
    static int fare(double km, boolean sevenSeats) {
        double vnd = sevenSeats ? 13000 + 17500 * km : 12000 + 15500 * km;
        return (int) Math.ceil(vnd / 1000) * 1000;
    }

    /** Compass bearing in degrees from the first point to the second. */
    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double y = Math.sin(Math.toRadians(lng2 - lng1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng2 - lng1));
        return (int) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** A 48x48 PNG: a light disc on a colour chosen by the seed, as a face-less avatar. */
    static byte[] photo(int seed) {
        int size = 48;
        int r = 60 + (seed * 67) % 160, g = 60 + (seed * 131) % 160, b = 60 + (seed * 197) % 160;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                boolean disc = (x - 24) * (x - 24) + (y - 20) * (y - 20) < 100 || (x - 24) * (x - 24) + (y - 48) * (y - 48) < 300;
                pixels.write(disc ? 240 : r);
                pixels.write(disc ? 240 : g);
                pixels.write(disc ? 240 : b);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
                z.write(pixels.toByteArray());
            }
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
