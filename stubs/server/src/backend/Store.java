// A replacement for the app's server, which can't be had, written from the app's calls.
// The in-memory state (passengers, jobs, schedules, notification flags) and what every DataService
// call and dispatch step does with it. Answers are Integer/String (plain text), byte[] (raw),
// JsonNull (JSON null) or maps and lists (JSON); the keys are the app's.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Keeps the server's whole state in memory: passengers, their notice read/delete marks, jobs,
 * schedules, SMS codes and the statuses the app reports. Every public method is synchronized on
 * this one Store, and the vehicles in Data are changed in place as jobs move. Callers are matched
 * by user id and phone. A job only moves on through dispatch, cancelJob and confirmJob: it is
 * created at 1 and set to 2 by "notaxi"/"decline", 3 by "accept", 4 by "arrive", 5 by "pickup", 6
 * by "finish" and 7 by a cancel. Most steps push a numbered message to the passenger's phone.
 */
class Store {
    static class Passenger {
        int id;
        String phone;
        String name = "";
        String email = "";
        final Set<String> read = new HashSet<>();
        final Set<String> deleted = new HashSet<>();
    }

    static class Job {
        int id;
        Passenger passenger;
        int fromX, fromY, toX, toY, pickupX, pickupY, arrivalX, arrivalY;
        String fromAddress, toAddress, remark, code;
        int jobTime, pickupTime, finishTime;
        int vehicleType, vehicleOption, type;
        int status;
        long statusTime;
        int chosenVehicleId;
        String chosenTaxiNo;
        Data.Vehicle vehicle;
        String vehicleTaxiNo = "";
        int amount, discount;
        double distance;
        int rating;
        String comment = "";
        final List<int[]> waypoints = new ArrayList<>();
    }

    static class Schedule {
        int id;
        Passenger passenger;
        long time;
        int fromX, fromY, toX, toY;
        String fromAddress, toAddress, remark, code;
        int vehicleType, type;
    }

    /** A booking needs a free vehicle this close to the pickup. */
    private static final double BOOK_RADIUS_M = 3000;

    private final Data data;
    private final Push push;
    private final String pageUrl;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    /** Each job's statuses as the app's ClientStatus heartbeat reported them, in order. */
    private final Map<Integer, List<Integer>> clientStatuses = new HashMap<>();
    private final List<Passenger> passengers = new ArrayList<>();
    private final List<Job> jobs = new ArrayList<>();
    private final List<Schedule> schedules = new ArrayList<>();
    private int nextPassengerId = 1;
    private int nextJobId = 1;
    private int nextScheduleId = 1;

    Store(Data data, Push push, String pageUrl) {
        this.data = data;
        this.push = push;
        this.pageUrl = pageUrl;
    }

    // ---- identity

    /** The passenger whose UserId and Phone headers match, or null for nobody. */
    synchronized Passenger caller(String userId, String phone) {
        for (Passenger p : passengers) {
            if (String.valueOf(p.id).equals(userId) && p.phone.equalsIgnoreCase(phone)) {
                return p;
            }
        }
        return null;
    }

    private Passenger byPhone(String phone) {
        for (Passenger p : passengers) {
            if (p.phone.equalsIgnoreCase(phone)) {
                return p;
            }
        }
        return null;
    }

    synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    // ---- account and session

    synchronized Object passengerRegister(JsonObject body) {
        String phone = str(body, "phone").trim();
        if (phone.isEmpty()) {
            return map("State", 1);
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        // No message reaches the phone: the code is only printed to standard output and kept in
        // codes, where smsCode and passengerActivateAccount read it.
        System.out.println("SMS to " + phone + ": " + code);
        return map("State", 0);
    }

    synchronized Object passengerActivateAccount(JsonObject body) {
        String phone = str(body, "phone").trim();
        String code = codes.get(phone);
        if (code == null || !code.equals(str(body, "code").trim())) {
            return map("State", 1);
        }
        codes.remove(phone);
        Passenger p = byPhone(phone);
        if (p != null) {
            return map("State", 0, "UserId", p.id, "Email", p.email, "Name", p.name);
        }
        p = new Passenger();
        p.id = nextPassengerId++;
        p.phone = phone;
        passengers.add(p);
        return map("State", 5, "UserId", p.id, "Email", "", "Name", "");
    }

    synchronized Object logOn(JsonObject body) {
        Passenger p = caller(String.valueOf(num(body, "userId")), str(body, "phone"));
        return map("State", p == null ? 0 : 1, "NotiCounter", p == null ? 0 : unread(p), "Code", "");
    }

    synchronized Object login(JsonObject body) {
        return byPhone(str(body, "phone")) != null ? 0 : 1;
    }

    /** 1 for a known passenger, whose push sockets are then closed; 0 for an unknown caller. */
    synchronized Object logOut(Passenger p) {
        if (p == null) {
            return 0;
        }
        push.close(p.phone);
        return 1;
    }

    synchronized Object updateProfile(Passenger p, JsonObject body) {
        String phone = str(body, "phone").trim();
        Passenger owner = byPhone(phone);
        if (p == null || phone.isEmpty() || (owner != null && owner != p)) {
            return map("State", 0);
        }
        p.phone = phone;
        p.name = str(body, "name");
        p.email = str(body, "email");
        return map("State", 1);
    }

    synchronized Object confirmInvited(Passenger p, JsonObject body) {
        String code = str(body, "driverCode").trim();
        for (Data.Vehicle v : data.vehicles) {
            // Any vehicle's driver code is accepted for any known caller, and nothing is stored,
            // so the returned State is the call's only effect.
            if (p != null && v.driverCode.equalsIgnoreCase(code)) {
                return map("State", 1);
            }
        }
        return map("State", 0);
    }

    // ---- vehicles and prices

    synchronized Object vehiclesByRadius(JsonObject body) {
        double lat = num(body, "y") / 1e6, lng = num(body, "x") / 1e6;
        List<Data.Vehicle> near = nearest(lat, lng, num(body, "vehicleOption"), num(body, "radius"));
        List<Object> list = new ArrayList<>();
        for (Data.Vehicle v : near.subList(0, Math.min(near.size(), Math.max(0, num(body, "maxResult"))))) {
            list.add(map("Id", v.id, "TaxiNo", v.taxiNo, "Plate", v.plate, "X", Data.micro(v.lng), "Y", Data.micro(v.lat),
                    "Heading", v.heading, "VehicleType", v.seats == 7 ? 2 : 1));
        }
        return map("Vehicles", list);
    }

    /** Free vehicles of the seat type (0 any, 1 four, 2 seven) within the radius, nearest first. */
    private List<Data.Vehicle> nearest(final double lat, final double lng, int seatType, double radius) {
        List<Data.Vehicle> list = new ArrayList<>();
        for (Data.Vehicle v : data.vehicles) {
            if (fits(v, seatType) && busy(v) == null && Data.metres(lat, lng, v.lat, v.lng) <= radius) {
                list.add(v);
            }
        }
        Collections.sort(list, (a, b) -> Double.compare(Data.metres(lat, lng, a.lat, a.lng), Data.metres(lat, lng, b.lat, b.lng)));
        return list;
    }

    private static boolean fits(Data.Vehicle v, int seatType) {
        return seatType == 0 || (seatType == 2) == (v.seats == 7);
    }

    /** The job a vehicle is serving, or null when it is free. */
    private Job busy(Data.Vehicle v) {
        for (Job j : jobs) {
            if (j.vehicle == v && j.status >= 3 && j.status <= 5) {
                return j;
            }
        }
        return null;
    }

    private Data.Vehicle vehicle(int id) {
        for (Data.Vehicle v : data.vehicles) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    synchronized Object driverPhoto(JsonObject body) {
        Data.Vehicle v = vehicle(num(body, "vehicleId"));
        return v == null ? new byte[0] : Data.photo(v.driverId);
    }

    synchronized Object driverById(JsonObject body) {
        Data.Vehicle v = vehicle(num(body, "vehicleId"));
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        double rating = driverRating(v);
        return map("Id", v.driverId, "Name", v.driverName, "Phone", v.driverPhone, "Photo", Data.photo(v.driverId),
                "RatingStar", rating, "Plate", v.plate, "TaxiNo", v.taxiNo, "TaxiRatingStar", rating, "Company", Data.COMPANY,
                "LastModified", v.gpsTime, "Is7Seats", v.seats == 7, "IsFavourite", false, "GpsTime", v.gpsTime,
                "X", Data.micro(v.lng), "Y", Data.micro(v.lat), "Heading", v.heading, "Speed", v.speed);
    }

    /** The mean of the stars passengers gave the driver, or the shipped rating before any. */
    private double driverRating(Data.Vehicle v) {
        int sum = 0, count = 0;
        for (Job j : jobs) {
            if (j.vehicle != null && j.vehicle.driverId == v.driverId && j.rating > 0) {
                sum += j.rating;
                count++;
            }
        }
        return count == 0 ? v.rating : Math.round(10.0 * sum / count) / 10.0;
    }

    synchronized Object driverLocation(JsonObject body) {
        Data.Vehicle v = vehicle(num(body, "vehicleId"));
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        return map("GpsTime", v.gpsTime, "X", Data.micro(v.lng), "Y", Data.micro(v.lat), "Heading", v.heading, "Speed", v.speed);
    }

    synchronized Object amountByVehicleTypes(JsonObject body) {
        double km = Data.km(num(body, "x1"), num(body, "y1"), num(body, "x2"), num(body, "y2"));
        return Arrays.asList(
                map("VehicleTypeId", 1, "Amount", Data.fare(km, false), "Distance", km, "Is7Seats", false, "Type", 1),
                map("VehicleTypeId", 2, "Amount", Data.fare(km, true), "Distance", km, "Is7Seats", true, "Type", 2));
    }

    // ---- booking and the current job

    synchronized Object bookVehicle(Passenger p, JsonObject body) {
        int fromX = num(body, "fromX"), fromY = num(body, "fromY"), vehicleType = num(body, "vehicleType");
        int vehicleId = num(body, "vehicleId");
        if (p == null || (vehicleId > 0 && vehicle(vehicleId) == null)
                || nearest(fromY / 1e6, fromX / 1e6, vehicleType, BOOK_RADIUS_M).isEmpty()) {
            return map("JobId", 0);
        }
        Job j = new Job();
        j.id = nextJobId++;
        j.passenger = p;
        j.fromX = fromX;
        j.fromY = fromY;
        j.fromAddress = str(body, "fromAddress");
        j.toX = num(body, "toX");
        j.toY = num(body, "toY");
        j.toAddress = str(body, "toAddress");
        j.vehicleType = vehicleType;
        j.vehicleOption = num(body, "vehicleOption");
        j.type = num(body, "type");
        j.remark = str(body, "remark");
        j.code = str(body, "code");
        j.chosenVehicleId = vehicleId;
        j.chosenTaxiNo = str(body, "taxiNo");
        j.jobTime = Data.int2010(System.currentTimeMillis());
        j.distance = Data.km(j.fromX, j.fromY, j.toX, j.toY);
        j.amount = Data.fare(j.distance, vehicleType == 2);
        setStatus(j, 1);
        jobs.add(j);
        System.out.println("job " + j.id + " booked by " + p.phone + ": " + j.fromAddress + " -> " + j.toAddress
                + (j.chosenTaxiNo.isEmpty() ? "" : " (taxi " + j.chosenTaxiNo + ")"));
        return map("JobId", j.id);
    }

    private static void setStatus(Job j, int status) {
        j.status = status;
        j.statusTime = System.currentTimeMillis();
    }

    private Job job(Passenger p, JsonObject body) {
        int id = num(body, "jobId");
        for (Job j : jobs) {
            if (j.id == id && j.passenger == p) {
                return j;
            }
        }
        return null;
    }

    synchronized Object currentJobs(Passenger p) {
        List<Object> list = new ArrayList<>();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (j.passenger == p && p != null && j.status >= 1 && j.status <= 5) {
                list.add(jobJson(j));
            }
        }
        return map("Jobs", list);
    }

    private Map<String, Object> jobJson(Job j) {
        Data.Vehicle v = j.vehicle;
        return map("Id", j.id, "PassgerId", j.passenger.id, "PhoneNumber", j.passenger.phone,
                "FromAddress", j.fromAddress, "FromX", j.fromX, "FromY", j.fromY, "ToAddress", j.toAddress, "ToX", j.toX, "ToY", j.toY,
                "PickupX", j.pickupX, "PickupY", j.pickupY, "ArrivalX", j.arrivalX, "ArrivalY", j.arrivalY, "Remark", j.remark,
                "JobTime", j.jobTime, "PickupTime", j.pickupTime, "FinishTime", j.finishTime, "VehicleOption", j.vehicleOption,
                "Status", j.status, "StatusTime", j.statusTime, "PreferVehicleTaxiNo", j.chosenTaxiNo,
                "DriverId", v == null ? 0 : v.driverId, "VehicleId", v == null ? 0 : v.id, "CompanyId", Data.COMPANY_ID,
                "VehicleTaxiNo", j.vehicleTaxiNo, "vehicleType", j.vehicleType, "LastModified", j.statusTime, "Type", j.type,
                "PromotionCode", j.code, "Amount", j.amount, "Discount", j.discount, "Distance", j.distance);
    }

    synchronized Object cancelJob(Passenger p, JsonObject body) {
        Job j = job(p, body);
        if (j == null || j.status > 5) {
            return 0;
        }
        setStatus(j, 7);
        System.out.println("job " + j.id + " cancelled by the passenger, reason " + num(body, "reasonId") + " " + str(body, "content"));
        return 1;
    }

    /** The passenger agrees to any taxi after the chosen one did not accept: the job is searched for again. */
    synchronized Object confirmJob(Passenger p, JsonObject body) {
        Job j = job(p, body);
        if (j == null || j.status > 2) {
            return 1;
        }
        j.chosenVehicleId = 0;
        j.chosenTaxiNo = "";
        j.vehicleTaxiNo = "";
        setStatus(j, 1);
        return 0;
    }

    synchronized Object clientStatus(JsonObject body) {
        if (!clientStatuses.containsKey(num(body, "jobId"))) {
            clientStatuses.put(num(body, "jobId"), new ArrayList<Integer>());
        }
        clientStatuses.get(num(body, "jobId")).add(num(body, "status"));
        return "";
    }

    synchronized List<Integer> clientStatuses(int jobId) {
        return clientStatuses.containsKey(jobId) ? new ArrayList<>(clientStatuses.get(jobId)) : new ArrayList<Integer>();
    }

    synchronized Object confirmPickup(Passenger p, JsonObject body) {
        return job(p, body) == null ? 0 : 1;
    }

    // ---- history

    synchronized Object historyJobs(Passenger p) {
        List<Object> list = new ArrayList<>();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (j.passenger == p && p != null && j.status >= 6) {
                list.add(map("JobId", j.id, "Status", j.status, "FromAddress", j.fromAddress, "ToAddress", j.toAddress, "CallTime", j.jobTime));
            }
        }
        return list;
    }

    synchronized Object detailJob(Passenger p, JsonObject body) {
        Job j = job(p, body);
        if (j == null) {
            return JsonNull.INSTANCE;
        }
        Data.Vehicle v = j.vehicle;
        return map("DriverId", v == null ? 0 : v.driverId, "DriverName", v == null ? "" : v.driverName,
                "DriverPhoto", v == null ? new byte[0] : Data.photo(v.driverId), "Place", v == null ? "" : v.plate,
                "Vehicle", v == null ? "" : v.taxiNo, "FromTime", j.pickupTime > 0 ? j.pickupTime : j.jobTime, "ToTime", j.finishTime,
                "FromAddress", j.fromAddress, "ToAddress", j.toAddress, "FromX", j.fromX, "FromY", j.fromY, "ToX", j.toX, "ToY", j.toY,
                "Remark", j.remark, "Amount", j.amount, "PromotionAmount", j.discount, "PromotionCode", j.code,
                "DriverRating", (double) j.rating, "Comment", j.comment);
    }

    synchronized Object waypoints(Passenger p, JsonObject body) {
        Job j = job(p, body);
        List<Object> list = new ArrayList<>();
        for (int[] point : j == null ? Collections.<int[]>emptyList() : j.waypoints) {
            list.add(map("X", point[0], "Y", point[1]));
        }
        return list;
    }

    synchronized Object updateDriverRating(Passenger p, JsonObject body) {
        Job j = job(p, body);
        if (j == null || j.vehicle == null || j.vehicle.driverId != num(body, "driverId")) {
            return 0;
        }
        j.rating = Math.max(0, Math.min(5, num(body, "star")));
        j.comment = str(body, "comment");
        return 1;
    }

    synchronized Object listAddress(Passenger p) {
        Map<String, Object> byAddress = new LinkedHashMap<>();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (j.passenger == p && p != null) {
                addAddress(byAddress, j.fromAddress, j.fromX, j.fromY);
                addAddress(byAddress, j.toAddress, j.toX, j.toY);
            }
        }
        return new ArrayList<>(byAddress.values());
    }

    private static void addAddress(Map<String, Object> byAddress, String address, int x, int y) {
        if (!address.isEmpty() && x != 0 && y != 0 && !byAddress.containsKey(address)) {
            byAddress.put(address, map("Name", "", "Address", address, "X", x, "Y", y));
        }
    }

    // ---- scheduled bookings

    synchronized Object bookBySchedule(Passenger p, JsonObject body) {
        if (p == null) {
            return 0;
        }
        if (lng(body, "time") <= System.currentTimeMillis()) {
            return 2;
        }
        Schedule s = new Schedule();
        s.id = nextScheduleId++;
        s.passenger = p;
        fill(s, body);
        schedules.add(s);
        return 1;
    }

    private static void fill(Schedule s, JsonObject body) {
        s.time = lng(body, "time");
        s.fromX = num(body, "fromX");
        s.fromY = num(body, "fromY");
        s.fromAddress = str(body, "fromAddress");
        s.toX = num(body, "toX");
        s.toY = num(body, "toY");
        s.toAddress = str(body, "toAddress");
        s.vehicleType = num(body, "vehicleType");
        s.remark = str(body, "remark");
        s.code = str(body, "code");
        s.type = num(body, "type");
    }

    private Schedule schedule(Passenger p, int id) {
        for (Schedule s : schedules) {
            if (s.id == id && s.passenger == p) {
                return s;
            }
        }
        return null;
    }

    synchronized Object scheduleList(Passenger p) {
        List<Schedule> mine = new ArrayList<>();
        for (Schedule s : schedules) {
            if (s.passenger == p && p != null) {
                mine.add(s);
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(a.time, b.time));
        List<Object> list = new ArrayList<>();
        for (Schedule s : mine) {
            list.add(map("Id", s.id, "FromAddress", s.fromAddress, "ToAddress", s.toAddress, "Time", Data.int2010(s.time),
                    "VehicleType", s.vehicleType));
        }
        return list;
    }

    synchronized Object scheduleDetail(Passenger p, JsonObject body) {
        Schedule s = schedule(p, num(body, "id"));
        if (s == null) {
            return JsonNull.INSTANCE;
        }
        return map("Id", s.id, "FromX", s.fromX, "FromY", s.fromY, "ToX", s.toX, "ToY", s.toY, "FromAddress", s.fromAddress,
                "ToAddress", s.toAddress, "VehicleType", s.vehicleType, "Remark", s.remark, "Code", s.code, "Type", s.type,
                "Time", Data.int2010(s.time));
    }

    synchronized Object updateSchedule(Passenger p, JsonObject body) {
        Schedule s = schedule(p, num(body, "scheduleId"));
        if (s == null) {
            return 0;
        }
        if (lng(body, "time") <= System.currentTimeMillis()) {
            return 2;
        }
        fill(s, body);
        return 1;
    }

    synchronized Object cancelSchedule(Passenger p, JsonObject body) {
        int deleted = 0;
        for (String id : str(body, "scheduleId").split(",")) {
            Schedule s = id.trim().matches("\\d+") ? schedule(p, Integer.parseInt(id.trim())) : null;
            if (s != null) {
                schedules.remove(s);
                deleted++;
            }
        }
        return deleted > 0 ? 1 : 0;
    }

    // ---- promotions and notifications

    synchronized Object promotions(Passenger p) {
        List<Object> list = new ArrayList<>();
        int now = Data.int2010(System.currentTimeMillis());
        for (Data.Promotion promotion : data.promotions) {
            if (p != null && promotion.toTime > now) {
                list.add(map("Id", promotion.id, "Code", promotion.code, "Percent", promotion.percent, "Amount", promotion.amount,
                        "ToTime", promotion.toTime));
            }
        }
        return list;
    }

    /** The discount a still valid code gives on an amount: a percentage capped at Amount, or Amount itself. */
    private int discount(String code, int amount) {
        int now = Data.int2010(System.currentTimeMillis());
        for (Data.Promotion promotion : data.promotions) {
            if (promotion.code.equalsIgnoreCase(code) && promotion.toTime > now) {
                int off = promotion.percent > 0 ? Math.min(amount * promotion.percent / 100, promotion.amount) : promotion.amount;
                return Math.min(off, amount);
            }
        }
        return 0;
    }

    synchronized Object advertisements() {
        List<Object> list = new ArrayList<>();
        for (Data.Notice ad : data.notices.ads) {
            list.add(map("Id", ad.id, "Title", ad.title, "Content", ad.content, "Url", pageUrl + ad.id, "IsRead", false));
        }
        return Server.GSON.toJson(list);
    }

    synchronized Object notificationList(Passenger p, JsonObject body) {
        List<Object> list = new ArrayList<>();
        boolean onlyNew = body.has("onlyNew") && body.get("onlyNew").getAsBoolean();
        for (Data.Notice n : p == null ? Collections.<Data.Notice>emptyList() : data.notices.notifications) {
            boolean read = p.read.contains(n.id);
            if (!p.deleted.contains(n.id) && !(onlyNew && read)) {
                list.add(map("Id", n.id, "Title", n.title, "Content", n.content, "Url", pageUrl + n.id, "IsRead", read));
            }
        }
        return Server.GSON.toJson(list);
    }

    private int unread(Passenger p) {
        int count = 0;
        for (Data.Notice n : data.notices.notifications) {
            if (!p.read.contains(n.id) && !p.deleted.contains(n.id)) {
                count++;
            }
        }
        return count;
    }

    private Data.Notice notice(String id) {
        List<Data.Notice> all = new ArrayList<>(data.notices.notifications);
        all.addAll(data.notices.ads);
        for (Data.Notice n : all) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    synchronized Object readNotification(Passenger p, JsonObject body) {
        String id = str(body, "id");
        if (p == null || notice(id) == null) {
            return 0;
        }
        p.read.add(id);
        return 1;
    }

    synchronized Object deleteNotification(Passenger p, JsonObject body) {
        String id = str(body, "id");
        if (p == null || notice(id) == null) {
            return 0;
        }
        p.deleted.add(id);
        return 1;
    }

    /** The notice as a small HTML page; "" for an unknown id. Also served at GET page/<id>. */
    synchronized String html(String id) {
        Data.Notice n = notice(id);
        if (n == null) {
            return "";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + escape(n.title) + "</h2><p>" + escape(n.content)
                + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    synchronized Object notificationPhotos(Passenger p) {
        List<Object> list = new ArrayList<>();
        for (Data.Notice n : p == null ? Collections.<Data.Notice>emptyList() : data.notices.notifications) {
            if (!p.deleted.contains(n.id)) {
                list.add(Data.photo(n.id.hashCode() & 0xffff));
            }
        }
        return list;
    }

    synchronized Object notificationPhoto(JsonObject body) {
        Data.Notice n = notice(str(body, "id"));
        return n == null ? new byte[0] : Data.photo(n.id.hashCode() & 0xffff);
    }

    // ---- dispatch stand-in: there is no driver app, so an operator moves the job on

    synchronized int dispatch(int jobId, String step) {
        Job j = null;
        for (Job candidate : jobs) {
            if (candidate.id == jobId) {
                j = candidate;
            }
        }
        if (j == null) {
            return 0;
        }
        String phone = j.passenger.phone;
        switch (step) {
            case "accept":
                if (j.status > 2) {
                    return 0;
                }
                Data.Vehicle chosen = vehicle(j.chosenVehicleId);
                List<Data.Vehicle> free = nearest(j.fromY / 1e6, j.fromX / 1e6, j.vehicleType, Double.MAX_VALUE);
                Data.Vehicle v = chosen != null && free.contains(chosen) ? chosen : free.isEmpty() ? null : free.get(0);
                if (v == null) {
                    return 0;
                }
                j.vehicle = v;
                j.vehicleTaxiNo = v.taxiNo;
                setStatus(j, 3);
                record(j);
                push.send(phone, 6, "");
                return 1;
            case "arrive":
                if (j.status != 3) {
                    return 0;
                }
                moveTo(j, j.fromY, j.fromX);
                setStatus(j, 4);
                push.send(phone, 25, "");
                return 1;
            case "pickup":
                if (j.status != 3 && j.status != 4) {
                    return 0;
                }
                pickup(j);
                push.send(phone, 9, "");
                return 1;
            case "finish":
                if (j.status < 3 || j.status > 5) {
                    return 0;
                }
                if (j.status != 5) {
                    pickup(j);
                }
                if (j.toX != 0 && j.toY != 0) {
                    moveTo(j, j.toY, j.toX);
                }
                j.arrivalX = Data.micro(j.vehicle.lng);
                j.arrivalY = Data.micro(j.vehicle.lat);
                j.finishTime = Data.int2010(System.currentTimeMillis());
                j.distance = Data.km(j.pickupX, j.pickupY, j.arrivalX, j.arrivalY);
                j.amount = Data.fare(j.distance, j.vehicle.seats == 7);
                j.discount = discount(j.code, j.amount);
                setStatus(j, 6);
                push.send(phone, 10, Server.GSON.toJson(map("FromAddress", j.fromAddress, "ToAddress", j.toAddress,
                        "Amount", j.amount, "Discount", j.discount, "Distance", j.distance)));
                return 1;
            case "notaxi":
            case "decline":
                if (j.status > 2) {
                    return 0;
                }
                j.vehicleTaxiNo = step.equals("decline") ? j.chosenTaxiNo : "";
                setStatus(j, 2);
                push.send(phone, 5, "");
                return 1;
            case "reset":
                push.send(phone, 18, "");
                return 1;
            case "logout":
                push.send(phone, 2, "");
                return 1;
            default:
                return 0;
        }
    }

    private void pickup(Job j) {
        moveTo(j, j.fromY, j.fromX);
        j.pickupX = Data.micro(j.vehicle.lng);
        j.pickupY = Data.micro(j.vehicle.lat);
        j.pickupTime = Data.int2010(System.currentTimeMillis());
        setStatus(j, 5);
    }

    /** Drives the job's vehicle to a micro-degree point in a few recorded steps. */
    private void moveTo(Job j, int y, int x) {
        Data.Vehicle v = j.vehicle;
        double lat0 = v.lat, lng0 = v.lng, lat1 = y / 1e6, lng1 = x / 1e6;
        if (Data.metres(lat0, lng0, lat1, lng1) < 1) {
            record(j);
            return;
        }
        v.heading = Data.bearing(lat0, lng0, lat1, lng1);
        v.speed = 30;
        // The route is simulated rather than taken from a GPS feed. The vehicle jumps along a
        // straight line in five equal steps at a fixed speed of 30, and each step is recorded as a
        // waypoint. For example, a 1000 m trip yields five points, 200 m apart.
        for (int step = 1; step <= 5; step++) {
            v.lat = lat0 + (lat1 - lat0) * step / 5;
            v.lng = lng0 + (lng1 - lng0) * step / 5;
            record(j);
        }
    }

    private static void record(Job j) {
        j.vehicle.gpsTime = System.currentTimeMillis();
        j.waypoints.add(new int[] {Data.micro(j.vehicle.lng), Data.micro(j.vehicle.lat)});
    }

    boolean isPushConnected(String phone) {
        return push.isConnected(phone);
    }

    // ---- small helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long lng(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
