// Part of the stand-in for the app's backend: the points market and exchanges, as CodeMarketAtivity,
// MoreMarketActivity, MarketMessageActivity, ExchangeActivity and ExchangeListActivity call them.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MarketApi {

    /** The channel kept in an exchange's modifyBy: every exchange is made in the app's market. */
    public static final String CHANNEL = "积分商城";

    /** A picture of a goods as the app reads it: {id, fileUrl}. */
    static final class Image {
        String id;
        String fileUrl;
    }

    /** A goods of the catalogue; Gson writes it as the goods list and detail answer it (fileUrl made absolute). */
    public static final class Goods {
        public String id;
        public String name;
        public String explainText;
        public double integral;
        public double price;
        double sortNumber;
        String createBy = "admin";
        String createTime = "2019-06-01 09:00:00";
        String modifyBy = "admin";
        String modifyTime = "2019-06-01 09:00:00";
        String onLine = "1";
        List<Image> headImg;
        List<Image> banners;
        List<Image> information;
    }

    /** One exchange; Gson writes the fields the app reads, the rest are kept only. */
    public static final class Exchange {
        public String code;
        public String goodsId;
        public int goodsNumber;
        public double integralSum;
        public String linkman;
        public String phone;
        public String address;
        public String createTime;
        /** The channel the exchange came through. */
        public String modifyBy = CHANNEL;
        public transient String province;
        public transient String city;
        public transient String area;
        public transient String house;
        public transient String sex;
        transient long userId;
    }

    /** The market's state, one per server: the catalogue, each user's points, the exchanges. */
    public static final class Market {
        public final List<Goods> goods = new ArrayList<Goods>();
        private final List<Exchange> exchanges = new ArrayList<Exchange>();
        private final Map<Long, Double> points = new HashMap<Long, Double>();
        private final Map<String, byte[]> images = new HashMap<String, byte[]>();
        private int nextCode = 1;

        public Market() {
            add("新疆红枣", "新疆和田骏枣，500克一袋，肉厚核小", 200, 39.9, 0xC0392B);
            add("不锈钢保温杯", "500毫升，保温12小时", 500, 89, 0x2E86C1);
            add("晴雨两用伞", "三折便携，防晒防雨", 300, 49, 0x27AE60);
            add("纯棉毛巾两条装", "全棉加厚，吸水柔软", 150, 25, 0xF39C12);
            add("充电宝", "10000毫安，双口快充", 1200, 129, 0x8E44AD);
            add("手机支架", "桌面折叠，角度可调", 100, 19, 0x7F8C8D);
        }

        private void add(String name, String explain, double integral, double price, int color) {
            Goods g = new Goods();
            int n = goods.size() + 1;
            g.id = String.valueOf(1000 + n);
            g.name = name;
            g.explainText = explain;
            g.integral = integral;
            g.price = price;
            g.sortNumber = n;
            Image image = new Image();
            image.id = String.valueOf(n);
            image.fileUrl = "market/img/" + n + ".png";
            images.put(n + ".png", png(color));
            g.headImg = g.banners = g.information = Collections.singletonList(image);
            goods.add(g);
        }

        /** The user's points; 0 for a user nothing has given points to. */
        public synchronized double points(long userId) {
            Double p = points.get(userId);
            return p == null ? 0 : p;
        }

        /** Gives the user points (the only way a user gets them). */
        public synchronized void give(long userId, double n) {
            points.put(userId, points(userId) + n);
        }

        public synchronized Goods goods(String id) {
            for (Goods g : goods) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
            return null;
        }

        /** Makes the exchange, taking integral × number points; the refusal's text, or null. */
        synchronized String exchange(long userId, JsonObject json) {
            Goods g = goods(string(json, "goodsId"));
            int number = json.has("goodsNumber") ? json.get("goodsNumber").getAsInt() : 0;
            if (g == null) {
                return "商品不存在";
            }
            if (number < 1) {
                return "兑换数量有误";
            }
            double sum = g.integral * number;
            if (points(userId) < sum) {
                return "积分不足";
            }
            points.put(userId, points(userId) - sum);
            Exchange e = new Exchange();
            Date now = new Date();
            e.code = "DH" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", nextCode++);
            e.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
            e.userId = userId;
            e.goodsId = g.id;
            e.goodsNumber = number;
            e.integralSum = sum;
            e.province = string(json, "province");
            e.city = string(json, "city");
            e.area = string(json, "area");
            e.address = string(json, "address");
            e.house = string(json, "house");
            e.linkman = string(json, "linkman");
            e.sex = string(json, "sex");
            e.phone = string(json, "phone");
            exchanges.add(e);
            return null;
        }

        /** The user's exchanges, newest first. */
        public synchronized List<Exchange> exchangesOf(long userId) {
            List<Exchange> mine = new ArrayList<Exchange>();
            for (int i = exchanges.size() - 1; i >= 0; i--) {
                if (exchanges.get(i).userId == userId) {
                    mine.add(exchanges.get(i));
                }
            }
            return mine;
        }
    }

    private MarketApi() {
    }

    static void install(BackendServer server) {
        // Makes the catalogue and its pictures at start-up.
        server.store().part(Market.class);
        server.route("pay/score/getSelfScore", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                JsonObject data = new JsonObject();
                data.addProperty("score", market(call).points(call.user().id));
                call.ok(data);
            }
        });
        server.route("order/goodsInfo/query", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                call.user();
                List<Goods> all = market(call).goods;
                List<JsonObject> answers = new ArrayList<JsonObject>();
                for (Goods g : all) {
                    answers.add(answer(call, g));
                }
                call.ok(page(call, answers));
            }
        });
        server.prefix("order/goodsInfo/info/", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                call.user();
                Goods g = market(call).goods(call.tail);
                if (g == null) {
                    call.fail("商品不存在");
                } else {
                    call.ok(answer(call, g));
                }
            }
        });
        server.route("order/goodsChange/add", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String refusal = market(call).exchange(call.user().id, call.json());
                if (refusal == null) {
                    call.ok(null);
                } else {
                    call.fail(refusal);
                }
            }
        });
        server.route("order/goodsChange/query/my", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                call.ok(page(call, market(call).exchangesOf(call.user().id)));
            }
        });
        // The goods' pictures, made at start-up; no log-in needed, as the app loads them by plain GET.
        server.prefix("market/img/", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                byte[] png = market(call).images.get(call.tail);
                if (png == null) {
                    call.reply(404, false, "图片不存在", null);
                } else {
                    call.sendBytes(200, "image/png", png);
                }
            }
        });
    }

    static Market market(Call call) {
        return call.store().part(Market.class);
    }

    /** The goods as the app reads it, its pictures' fileUrl made absolute on this server. */
    private static JsonObject answer(Call call, Goods g) {
        JsonObject o = Call.GSON.toJsonTree(g).getAsJsonObject();
        String base = "http://" + call.header("Host") + "/";
        for (String key : new String[]{"headImg", "banners", "information"}) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                JsonObject image = e.getAsJsonObject();
                image.addProperty("fileUrl", base + image.get("fileUrl").getAsString());
            }
        }
        return o;
    }

    /** The page the query's pageNum and pageSize name (1 and 10 by default), as {records}. */
    private static JsonObject page(Call call, List<?> all) {
        int num = Math.max(1, number(call.query("pageNum"), 1));
        int size = Math.max(1, number(call.query("pageSize"), 10));
        int from = Math.min(all.size(), (num - 1) * size);
        JsonObject data = new JsonObject();
        data.add("records", Call.GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        return data;
    }

    private static int number(String text, int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text);
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    /** A 64×64 PNG of one colour. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
