// Part of the stand-in for the app's backend: orders: posting, the worker's and the employer's sides, messages, settlement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class OrderApi {

    /** An order type: its code, its name (the screens branch on it), whether it has a skill grade, its text. */
    public static final class Type {
        public final String code;
        public final String isGrade;
        public final String name;
        public final String text;

        Type(String code, String name, String isGrade, String text) {
            this.code = code;
            this.name = name;
            this.isGrade = isGrade;
            this.text = text;
        }
    }

    /**
     * Every order type. A group (BUILD_PERSON, TIME_JOB, ...) is the code's part before its last
     * "_"; WAY_BUY and WAY_EXPRESS are posted without a code and have no group list.
     */
    public static final List<Type> TYPES = Arrays.asList(
            new Type("WAY_BUY", "代买", "N", "代买物品送到家"),
            new Type("WAY_EXPRESS", "同城快递", "N", "同城取件送件"),
            new Type("BUILD_PERSON_MU", "木工", "Y", "木作、门窗、吊顶安装"),
            new Type("BUILD_PERSON_DIAN", "电工", "Y", "布线、灯具、开关插座安装"),
            new Type("BUILD_PERSON_WA", "瓦工", "Y", "砌墙、贴砖、抹灰"),
            new Type("BUILD_PERSON_SHUI", "水工", "Y", "水管铺设与维修"),
            new Type("BUILD_PERSON_QINGLI", "清理工", "Y", "施工垃圾清理"),
            new Type("BUILD_PERSON_BANYUN", "搬运工", "Y", "建材搬运"),
            new Type("BUILD_PERSON_XIAO", "小工", "Y", "工地杂活"),
            new Type("BUILD_PROJECT_SHUI", "水", "N", "给排水工程"),
            new Type("BUILD_PROJECT_DIAN", "电", "N", "强弱电工程"),
            new Type("TIME_JOB_PAGE", "传单", "N", "发放传单"),
            new Type("TIME_JOB_WAITER", "服务员", "N", "餐饮服务"),
            new Type("TIME_JOB_SHOW", "商演", "N", "商业演出"),
            new Type("CLEANUP_APPARATUS", "清洗家电", "N", "家电清洗"),
            new Type("CLEANUP_CLEAN", "打扫卫生", "N", "家庭保洁"));

    /** A picture of an order, as uploaded through common/upload. */
    public static final class File {
        public String fileUrl;
    }

    /**
     * An order: the posting form's fields under the names the forms send and the order screens
     * read (model.OrderInfor), and what the server sets. Written by Gson as an OrderInfor.
     */
    public static final class Order {
        public String id;
        public String orderType;
        public String orderTypeName;
        /** NEED_PAY when posted (unpaid, "待支付"); then CREATED, GET, FINISH, CLOSED. */
        public String orderState;
        /** The employer's comment state: "N" (the app sends no rating by the employer). */
        public String commentState;
        public String createTime;
        public transient Store.User employer;
        public String province, city, area, address, house, longitude, latitude, linkman, sex, phone;
        /** "" for orders that have none, as the screens compare them without a null check. */
        public String skillGrade = "", materialType = "";
        public int numberOfPeople;
        public String workBegin, workEnd, oneDayBegin, oneDayEnd;
        public double salary;
        /** What the worker gets: the salary (the stand-in takes no fee). */
        public double workerSalary;
        public String describeText;
        public List<File> files = new ArrayList<File>();
        public String goodsName, receivingTime, buyType, buyAddress;
        public String getGoodsTime, goodsType, insuranceType;
        public double goodsWeight;
        public String fromProvince, fromCity, fromArea, fromAddress, fromHouse, fromLongitude,
                fromLatitude, fromLinkman, fromSex, fromPhone;
        public String toProvince, toCity, toArea, toAddress, toHouse, toLongitude, toLatitude,
                toLinkman, toSex, toPhone;
    }

    /**
     * A worker's take of an order, as model.WorkInfoOrder reads it: its state for the worker and
     * the worker's rating of the employer.
     */
    public static final class Bid {
        public String id;
        /** GET when grabbed; then FINISH, GIVE_UP or CLOSED. */
        public String orderState = "GET";
        /** "N" until the worker rates the employer, then "Y". */
        public String commentState = "N";
        public String workerId;
        public int startToEmployer;
        public String tagToEmployer;
        public String toEmployerTime;
        public transient Order order;
        public transient Store.User worker;
        /** The order's state before the grab, which a give-up puts back. */
        transient String stateBefore;
        /** The days (yyyy-MM-dd) it was grabbed and finished. */
        transient String getDay, finishDay;
    }

    /** A message to a user about an order (model.MesaageModel). */
    public static final class Message {
        public String title, content, orderId, orderType;
        public transient Store.User user;
    }

    /** A day's settlement of an order for its worker (model.HistoryModel): the share of the day wage paid. */
    public static final class Settlement {
        public double percentage;
        public String forDate;
        public transient Order order;
        public transient Store.User worker;
    }

    /** A complaint about an order. */
    public static final class Complaint {
        public String orderId, contentText, person, phone;
        public List<File> files = new ArrayList<File>();
        public transient Store.User user;
    }

    /**
     * This server's orders, in the order they were posted (ids are unique across types), and
     * what workers did with them. Handlers work on it inside {@code synchronized (orders)}.
     */
    public static final class Orders {
        private final List<Order> orders = new ArrayList<Order>();
        final List<Bid> bids = new ArrayList<Bid>();
        final List<Complaint> complaints = new ArrayList<Complaint>();
        final List<Message> messages = new ArrayList<Message>();
        final List<Settlement> settlements = new ArrayList<Settlement>();
        /** When each worker first opened the dashboard today (ms). */
        final Map<Store.User, Long> online = new HashMap<Store.User, Long>();
        private long nextId = 1;

        public synchronized List<Order> list() {
            return new ArrayList<Order>(orders);
        }

        public synchronized List<Bid> bids() {
            return new ArrayList<Bid>(bids);
        }

        public synchronized List<Complaint> complaints() {
            return new ArrayList<Complaint>(complaints);
        }

        public synchronized List<Message> messages() {
            return new ArrayList<Message>(messages);
        }

        public synchronized List<Settlement> settlements() {
            return new ArrayList<Settlement>(settlements);
        }

        public synchronized Order byId(String id) {
            for (Order order : orders) {
                if (order.id.equals(id)) {
                    return order;
                }
            }
            return null;
        }

        public synchronized void add(Order order) {
            order.id = String.valueOf(nextId++);
            orders.add(order);
        }

        /** Posts the order (its type code set) for the employer, unpaid. Tests may seed orders with it. */
        public synchronized void add(Order order, Store.User employer) {
            order.orderTypeName = type(order.orderType).name;
            order.orderState = "NEED_PAY";
            order.commentState = "N";
            order.createTime = now();
            order.employer = employer;
            order.workerSalary = order.salary;
            add(order);
        }

        /** The worker takes the open order. Tests may seed grabs with it. */
        public synchronized Bid take(Order order, Store.User worker) {
            Bid bid = new Bid();
            bid.id = String.valueOf(bids.size() + 1);
            bid.workerId = String.valueOf(worker.id);
            bid.order = order;
            bid.worker = worker;
            bid.stateBefore = order.orderState;
            bid.getDay = today();
            order.orderState = "GET";
            bids.add(bid);
            tell(order.employer, order, "订单已被接单", worker.name + "接下了您发布的" + order.orderTypeName + "订单");
            tell(worker, order, "接单成功", "您接下了" + order.employer.name + "发布的" + order.orderTypeName + "订单");
            return bid;
        }

        /**
         * Finishes a grabbed order for its worker (the worker's finish or the employer's), which
         * settles its days: each day from workBegin to workEnd (one of them when only one is set,
         * the finish day when none) is paid in full.
         */
        public synchronized void finish(Bid bid) {
            Order order = bid.order;
            bid.orderState = "FINISH";
            bid.finishDay = today();
            order.orderState = "FINISH";
            String first = order.workBegin != null ? order.workBegin : order.workEnd != null ? order.workEnd : bid.finishDay;
            String last = order.workEnd != null ? order.workEnd : first;
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(first));
                do {
                    Settlement settlement = new Settlement();
                    settlement.percentage = 1;
                    settlement.forDate = day(day.getTimeInMillis());
                    settlement.order = order;
                    settlement.worker = bid.worker;
                    settlements.add(settlement);
                    day.add(Calendar.DATE, 1);
                } while (day(day.getTimeInMillis()).compareTo(last) <= 0);
            } catch (ParseException e) {
                throw new IllegalArgumentException("日期有误: " + first);
            }
            tell(order.employer, order, "订单已完成", bid.worker.name + "完成了您发布的" + order.orderTypeName + "订单");
            tell(bid.worker, order, "订单已完成", "您接下的" + order.orderTypeName + "订单已完成");
        }

        private void tell(Store.User user, Order order, String title, String content) {
            Message message = new Message();
            message.title = title;
            message.content = content;
            message.orderId = order.id;
            message.orderType = order.orderType;
            message.user = user;
            messages.add(message);
        }

        /** The worker gives the order up: it is open again as it was before the grab. */
        public synchronized void giveUp(Bid bid) {
            bid.orderState = "GIVE_UP";
            bid.order.orderState = bid.stateBefore;
        }
    }

    private OrderApi() {
    }

    static void install(BackendServer server) {
        server.route("order/orderTypeCode/query", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                types(call);
            }
        });
        add(server, "order/orderWayBuy/add", "WAY_BUY");
        add(server, "order/orderWayExpress/add", "WAY_EXPRESS");
        add(server, "order/orderBuildPerson/add", "BUILD_PERSON");
        add(server, "order/orderBuildProject/add", "BUILD_PROJECT");
        add(server, "order/orderTimeJob/add", "TIME_JOB");
        add(server, "order/orderCleanup/add", "CLEANUP");
        BackendServer.Handler worker = new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.User user = call.user();
                Orders orders = call.store().part(Orders.class);
                synchronized (orders) {
                    worker(call, user, orders, call.json());
                }
            }
        };
        for (String path : new String[]{"order/viewOrderWait/workerInfo", "order/viewOrderWait/query",
                "order/common/worker/bid", "order/common/worker/query", "order/common/worker/giveUp",
                "order/common/worker/finish", "order/startTag/queryByType", "order/common/worker/comment",
                "order/orderComplaint/add"}) {
            server.route(path, worker);
        }
        BackendServer.Handler employer = new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.User user = call.user();
                Orders orders = call.store().part(Orders.class);
                synchronized (orders) {
                    employer(call, user, orders, call.json());
                }
            }
        };
        for (String path : new String[]{"order/common/employer/query", "order/viewOrderWait/orderInfo",
                "order/userMassage/query/my", "order/orderSettlementLog/query", "order/orderSettlementLog/query/worker"}) {
            server.route(path, employer);
        }
        server.prefix("order/employerOrderOther/close/", employer);
        server.prefix("order/orderBuildPerson/finish/", employer);
    }

    /** The employer's side (list, close, finish), and the order view, messages and settlements. */
    private static void employer(Call call, Store.User me, Orders orders, JsonObject q) {
        String path = call.path.substring("order/".length());
        Order order = orders.byId(call.tail != null ? call.tail : str(q, "orderId"));
        List<Object> records = new ArrayList<Object>();
        if (path.equals("common/employer/query")) {
            for (Order mine : orders.list()) {
                if (mine.employer == me && shows(mine.orderState, mine.commentState, str(q, "orderState"))) {
                    records.add(0, record(mine, "employerInfo", employerInfo(mine)));
                }
            }
            call.ok(page(call, records));
        } else if (call.tail != null) {
            boolean close = path.startsWith("employerOrderOther/close/");
            Bid bid = order == null ? null : current(orders, order);
            if (order == null || order.employer != me) {
                call.fail("订单不存在");
            } else if (close ? order.orderState.equals("FINISH") || order.orderState.equals("CLOSED")
                    : bid == null || !bid.orderState.equals("GET") || !order.orderType.startsWith("BUILD_PERSON_")) {
                call.fail(close ? "订单已结束" : "订单不在进行中");
            } else if (close) {
                order.orderState = "CLOSED";
                if (bid != null) {
                    bid.orderState = "CLOSED";
                }
                call.ok(null);
            } else {
                orders.finish(bid);
                call.ok(null);
            }
        } else if (path.equals("viewOrderWait/orderInfo")) {
            if (order == null) {
                call.fail("订单不存在");
                return;
            }
            JsonObject data = record(order, "employerInfo", employerInfo(order));
            for (int i = orders.bids.size() - 1; i >= 0; i--) {
                if (orders.bids.get(i).order == order) {
                    records.add(orders.bids.get(i));
                }
            }
            data.add("workerInfo", Call.GSON.toJsonTree(records));
            data.addProperty("role", order.employer == me ? "EMPLOYER" : "WORKER");
            call.ok(data);
        } else if (path.equals("userMassage/query/my")) {
            String search = str(q, "queryStr");
            for (Message message : orders.messages) {
                if (message.user == me && (search == null || message.title.contains(search) || message.content.contains(search))) {
                    records.add(0, message);
                }
            }
            call.ok(page(call, records));
        } else {
            boolean mine = path.endsWith("/worker");
            for (Settlement settlement : orders.settlements) {
                if (settlement.order == order && (mine ? settlement.worker == me
                        : String.valueOf(settlement.worker.id).equals(str(q, "workerId")))) {
                    records.add(settlement);
                }
            }
            call.ok(page(call, records));
        }
    }

    /** The order's state and comment state for its employer (model.WorkInfoOrder). */
    private static JsonObject employerInfo(Order order) {
        JsonObject info = new JsonObject();
        info.addProperty("orderState", order.orderState);
        info.addProperty("commentState", order.commentState);
        return info;
    }

    /** The take of the order that hasn't been given up, or null. */
    private static Bid current(Orders orders, Order order) {
        for (Bid bid : orders.bids) {
            if (bid.order == order && !bid.orderState.equals("GIVE_UP")) {
                return bid;
            }
        }
        return null;
    }

    /** The tags a rating of 1 to 5 stars offers. */
    private static final String[][] TAGS = {{"态度恶劣", "拖欠工钱"}, {"沟通困难", "要求多变"},
            {"要求合理", "沟通顺畅"}, {"态度友好", "结算及时"}, {"非常满意", "结算及时", "下次还来"}};

    /** The worker's side: dashboard, offered orders, grabs, the worker's orders, rating, complaints. */
    private static void worker(Call call, Store.User me, Orders orders, JsonObject q) {
        String path = call.path.substring("order/".length());
        Order order = orders.byId(str(q, "orderId"));
        if (path.equals("viewOrderWait/workerInfo")) {
            dashboard(call, me, orders);
        } else if (path.equals("viewOrderWait/query")) {
            offered(call, me, orders, q);
        } else if (path.equals("common/worker/bid")) {
            if (order == null || !open(order)) {
                call.fail("订单已被抢");
            } else if (order.employer == me) {
                call.fail("不能抢自己的订单");
            } else {
                orders.take(order, me);
                call.ok(null);
            }
        } else if (path.equals("common/worker/query")) {
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (int i = orders.bids.size() - 1; i >= 0; i--) {
                Bid bid = orders.bids.get(i);
                if (bid.worker == me && shows(bid.orderState, bid.commentState, str(q, "orderState"))) {
                    records.add(record(bid.order, "workerInfo", bid));
                }
            }
            call.ok(page(call, records));
        } else if (path.startsWith("common/worker/")) {
            Bid bid = bid(orders, me, order, path.endsWith("comment") ? "FINISH" : "GET");
            if (bid == null) {
                call.fail(path.endsWith("comment") ? "订单未完成" : "订单不在进行中");
            } else if (path.endsWith("giveUp")) {
                orders.giveUp(bid);
                call.ok(null);
            } else if (path.endsWith("finish")) {
                orders.finish(bid);
                call.ok(null);
            } else if (!"N".equals(bid.commentState)) {
                call.fail("已评价");
            } else {
                StringBuilder tags = new StringBuilder();
                for (JsonElement tag : JsonParser.parseString(str(q, "tags")).getAsJsonArray()) {
                    tags.append(tags.length() == 0 ? "" : ",").append(tag.getAsJsonObject().get("").getAsString());
                }
                bid.commentState = "Y";
                bid.startToEmployer = Integer.parseInt(str(q, "startSize"));
                bid.tagToEmployer = tags.toString();
                bid.toEmployerTime = now();
                call.ok(null);
            }
        } else if (path.equals("startTag/queryByType")) {
            int stars = q.get("startNumber").getAsInt();
            List<JsonObject> tags = new ArrayList<JsonObject>();
            for (int i = 0; i < TAGS[stars - 1].length; i++) {
                JsonObject tag = new JsonObject();
                tag.addProperty("sortNumber", i + 1);
                tag.addProperty("tagValue", stars);
                tag.addProperty("tagName", TAGS[stars - 1][i]);
                tags.add(tag);
            }
            call.ok(tags);
        } else {
            Complaint complaint = Call.GSON.fromJson(q, Complaint.class);
            if (order == null) {
                call.fail("订单不存在");
            } else if (complaint.contentText == null || complaint.contentText.trim().isEmpty()) {
                call.fail("请填写投诉内容");
            } else {
                complaint.user = me;
                orders.complaints.add(complaint);
                call.ok(null);
            }
        }
    }

    /**
     * Today's income (finished today) and grabs, credit (100 less 10 per order given up),
     * hours since the dashboard was first opened today, the worker's score, and the share of
     * finished among finished and given-up orders.
     */
    private static void dashboard(Call call, Store.User me, Orders orders) {
        double money = 0;
        int got = 0, finished = 0, givenUp = 0;
        for (Bid bid : orders.bids) {
            if (bid.worker == me) {
                got += today().equals(bid.getDay) ? 1 : 0;
                if (bid.orderState.equals("FINISH")) {
                    finished++;
                    money += today().equals(bid.finishDay) ? bid.order.workerSalary : 0;
                }
                givenUp += bid.orderState.equals("GIVE_UP") ? 1 : 0;
            }
        }
        Long since = orders.online.get(me);
        if (since == null || !day(since).equals(today())) {
            since = System.currentTimeMillis();
            orders.online.put(me, since);
        }
        JsonObject data = new JsonObject();
        data.addProperty("todayMoney", money);
        data.addProperty("todayGet", got);
        data.addProperty("creditScore", Math.max(0, 100 - 10 * givenUp));
        data.addProperty("onlineTime", Math.round((System.currentTimeMillis() - since) / 360000.0) / 10.0);
        data.addProperty("myScore", me.workerScore);
        data.addProperty("finishProportion", finished + givenUp == 0 ? 0 : finished / (double) (finished + givenUp));
        call.ok(data);
    }

    /**
     * The open orders other users posted, each {orderInfo, orderType, orderId, distance (m
     * from the worker's place to the order's, 0 when either is unknown)}, sorted by orderBy
     * (orderTime, salary, distance; else as posted) in the direction descOrAsc.
     */
    private static void offered(Call call, Store.User me, Orders orders, JsonObject q) {
        final String by = str(q, "orderBy");
        final boolean desc = "desc".equals(str(q, "descOrAsc"));
        final Map<Order, Double> distance = new HashMap<Order, Double>();
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders.list()) {
            if (order.employer != me && open(order)) {
                boolean express = order.orderType.equals("WAY_EXPRESS");
                distance.put(order, metres(str(q, "latitude"), str(q, "longitude"),
                        express ? order.fromLatitude : order.latitude, express ? order.fromLongitude : order.longitude));
                list.add(order);
            }
        }
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                int c = "orderTime".equals(by) ? a.createTime.compareTo(b.createTime)
                        : "salary".equals(by) ? Double.compare(a.workerSalary, b.workerSalary)
                        : "distance".equals(by) ? Double.compare(distance.get(a), distance.get(b)) : 0;
                c = c != 0 ? c : Long.compare(Long.parseLong(a.id), Long.parseLong(b.id));
                return desc ? -c : c;
            }
        });
        JsonArray data = new JsonArray();
        for (Order order : list) {
            JsonObject row = new JsonObject();
            row.add("orderInfo", Call.GSON.toJsonTree(order));
            row.addProperty("orderType", order.orderType);
            row.addProperty("orderId", order.id);
            row.addProperty("distance", distance.get(order));
            data.add(row);
        }
        call.ok(data);
    }

    /** Great-circle distance in metres between two places given as text; 0 when one is unknown. */
    private static double metres(String lat1, String lng1, String lat2, String lng2) {
        if (lat1 == null || lat1.isEmpty() || lng1 == null || lng1.isEmpty() || lat2 == null || lng2 == null) {
            return 0;
        }
        double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
        double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** An order no worker has taken yet, paid or not. */
    private static boolean open(Order order) {
        return order.orderState.equals("NEED_PAY") || order.orderState.equals("CREATED");
    }

    /** Whether a state shows under a tab: "" all, ING not yet ended, FINISH, COMMENT finished and unrated. */
    private static boolean shows(String state, String comment, String tab) {
        boolean ended = state.equals("FINISH") || state.equals("CLOSED") || state.equals("GIVE_UP");
        return tab == null || tab.isEmpty() || tab.equals("ING") && !ended || tab.equals(state)
                || tab.equals("COMMENT") && state.equals("FINISH") && comment.equals("N");
    }

    /** The worker's take of the order in the state, or null. */
    private static Bid bid(Orders orders, Store.User worker, Order order, String state) {
        for (Bid bid : orders.bids) {
            if (bid.worker == worker && bid.order == order && bid.orderState.equals(state)) {
                return bid;
            }
        }
        return null;
    }

    /** {orderInfo: the order, key: info}, a record of the order lists. */
    private static JsonObject record(Order order, String key, Object info) {
        JsonObject record = new JsonObject();
        record.add("orderInfo", Call.GSON.toJsonTree(order));
        record.add(key, Call.GSON.toJsonTree(info));
        return record;
    }

    /** {records: the page of the list the query's pageNum and pageSize name (all when absent)}. */
    private static JsonObject page(Call call, List<?> list) {
        int size = call.query("pageSize") == null ? list.size() : Integer.parseInt(call.query("pageSize"));
        int from = call.query("pageNum") == null ? 0 : (Integer.parseInt(call.query("pageNum")) - 1) * size;
        JsonObject data = new JsonObject();
        data.add("records", Call.GSON.toJsonTree(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
        return data;
    }

    /** A string member of the body; null when absent or null. */
    private static String str(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    public static Type type(String code) {
        for (Type type : TYPES) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** {"orderType": group} → the group's types {code, isGrade, name, text}. */
    static void types(Call call) throws Exception {
        call.user();
        String group = call.json().get("orderType").getAsString();
        List<Type> types = new ArrayList<Type>();
        for (Type type : TYPES) {
            if (type.code.startsWith(group + "_")) {
                types.add(type);
            }
        }
        call.ok(types);
    }

    /**
     * Posts an order of the group (for WAY_BUY and WAY_EXPRESS, the type itself) for the
     * logged-in user, unpaid; answers {orderType, id, salary}.
     */
    private static void add(BackendServer server, String path, final String group) {
        server.route(path, new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.User user = call.user();
                Order order = Call.GSON.fromJson(call.json(), Order.class);
                if (group.startsWith("WAY_")) {
                    order.orderType = group;
                }
                Type type = type(order.orderType);
                boolean express = group.equals("WAY_EXPRESS");
                if (type == null || !(type.code.equals(group) || type.code.startsWith(group + "_"))) {
                    call.fail("订单类型有误");
                } else if (express ? (order.fromAddress == null || order.toAddress == null) : order.address == null) {
                    call.fail("请填写地址");
                } else if (!group.startsWith("WAY_") && order.numberOfPeople < 1) {
                    call.fail("请输入人数");
                } else if (order.salary <= 0) {
                    call.fail("请填写费用");
                } else {
                    call.store().part(Orders.class).add(order, user);
                    JsonObject data = new JsonObject();
                    data.addProperty("orderType", order.orderType);
                    data.addProperty("id", order.id);
                    data.addProperty("salary", order.salary);
                    call.ok(data);
                }
            }
        });
    }
}
