// Part of the stand-in for the app's backend: orders: posting, the worker's and the employer's sides, messages, settlement.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        /** "N" until rated. */
        public String commentState;
        public String createTime;
        public transient Store.User employer;
        public String province, city, area, address, house, longitude, latitude, linkman, sex, phone;
        public String skillGrade, materialType;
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

    /** This server's orders, in the order they were posted; ids are unique across types. */
    public static final class Orders {
        private final List<Order> orders = new ArrayList<Order>();
        private long nextId = 1;

        public synchronized List<Order> list() {
            return new ArrayList<Order>(orders);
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
    }

    public static Type type(String code) {
        for (Type type : TYPES) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** E42: {"orderType": group} → the group's types {code, isGrade, name, text}. */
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
     * E43–E48: posts an order of the group (for WAY_BUY and WAY_EXPRESS, the type itself) for the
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
                    order.orderTypeName = type.name;
                    order.orderState = "NEED_PAY";
                    order.commentState = "N";
                    order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                    order.employer = user;
                    order.workerSalary = order.salary;
                    call.store().part(Orders.class).add(order);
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
