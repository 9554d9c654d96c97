// Part of the stand-in for the app's backend: payments, wallet, account flow, collection QR codes.
package backend;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class PayApi {

    /** The merchant's WeChat app, partner number and API key, which sign the PayReq fields. */
    static final String WX_APP_ID = "wx6a1c0e8f3b2d4c57";
    static final String WX_PARTNER_ID = "1520000001";
    private static final String WX_KEY = "9f2c41d07be85a63c1e0f4d29b7a8e35";

    /**
     * A payment handed to Alipay or WeChat, waiting for its notification: a recharge of the user's
     * balance (type 06) or the payment of an order (type 01).
     */
    static final class Trade {
        String outTradeNo;
        String type;
        Store.User user;
        OrderApi.Order order;
        double amount;
        boolean paid;
    }

    /** One move of a user's money; Gson writes it as pay/flow/queryFlow answers it (model.FlowDetails). */
    public static final class Flow {
        public String id;
        public String outOrderNo;
        /** 01 订单支付, 02 提现, 03 退款, 04 结算付费, 05 结算收款, 06 余额充值, 07 扫码付款, 08 扫码收款. */
        public String tradeType;
        public double totalAmount;
        public String createTime;
        transient Store.User user;
    }

    /** This server's trades by out_trade_no, and the flow records of every user, oldest first. */
    public static final class Payments {
        private final Map<String, Trade> trades = new HashMap<String, Trade>();
        private final List<Flow> flows = new ArrayList<Flow>();
        private long next = 1;

        /** The user's flow records, newest first. */
        public synchronized List<Flow> flowsOf(Store.User user) {
            List<Flow> mine = new ArrayList<Flow>();
            for (int i = flows.size() - 1; i >= 0; i--) {
                if (flows.get(i).user == user) {
                    mine.add(flows.get(i));
                }
            }
            return mine;
        }

        /** A new merchant trade number: the time and a sequence number. */
        synchronized String number() {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                    + String.format(Locale.US, "%04d", next++);
        }

        synchronized void add(Trade trade) {
            trade.outTradeNo = number();
            trades.put(trade.outTradeNo, trade);
        }

        synchronized Trade trade(String outTradeNo) {
            return trades.get(outTradeNo);
        }

        /** Adds a flow record of the user (tests may seed records with it). */
        public synchronized void flow(Store.User user, String type, String outOrderNo, double amount) {
            Flow flow = new Flow();
            flow.id = String.valueOf(next++);
            flow.user = user;
            flow.tradeType = type;
            flow.outOrderNo = outOrderNo;
            flow.totalAmount = amount;
            flow.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            flows.add(flow);
        }
    }

    private PayApi() {
    }

    static void install(BackendServer server) {
        server.route("pay/alipay/createOrder", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                alipayOrder(call);
            }
        });
        server.route("pay/alipay/notify", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                alipayNotify(call);
            }
        });
        server.route("pay/wxpay/createOrder", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                wxpayOrder(call);
            }
        });
        server.route("pay/tx/payToUser", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                withdraw(call);
            }
        });
        server.route("pay/flow/queryFlow", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                queryFlow(call);
            }
        });
        server.route("pay/QRCode/getQRCode", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                qrCode(call);
            }
        });
    }

    static Payments payments(Call call) {
        return call.store().part(Payments.class);
    }

    /**
     * The body of both createOrder calls, {out_trade_no, subject, total_amount, method, type,
     * orderType}: checks the payment and keeps it as a trade waiting for its notification; null
     * after a refusal.
     */
    private static Trade trade(Call call, JsonObject body) {
        Trade trade = new Trade();
        trade.user = call.user();
        trade.type = string(body, "type");
        trade.amount = cents(amount(string(body, "total_amount"))) / 100.0;
        if (trade.amount <= 0) {
            call.fail("金额有误");
            return null;
        }
        if (trade.type.equals("01")) {
            OrderApi.Order order = call.store().part(OrderApi.Orders.class).byId(string(body, "out_trade_no"));
            if (order == null || order.employer != trade.user) {
                call.fail("订单不存在");
                return null;
            } else if (!order.orderType.equals(string(body, "orderType"))) {
                call.fail("订单类型有误");
                return null;
            } else if (!"NEED_PAY".equals(order.orderState)) {
                call.fail("订单无需支付");
                return null;
            } else if (cents(trade.amount) != cents(order.salary)) {
                // The forms send the salary, the employer's list the workerSalary: equal here.
                call.fail("支付金额与订单不符");
                return null;
            }
            trade.order = order;
        } else if (!trade.type.equals("06")) {
            call.fail("支付类型有误");
            return null;
        }
        payments(call).add(trade);
        return trade;
    }

    /**
     * The order string for PayTask.payV2: out_trade_no, total_amount, subject and the
     * notify_url that Alipay calls once paid, URL-encoded.
     */
    static void alipayOrder(Call call) throws Exception {
        JsonObject body = call.json();
        Trade trade = trade(call, body);
        if (trade == null) {
            return;
        }
        String notifyUrl = "http://" + call.header("Host") + "/pay/alipay/notify";
        JsonObject data = new JsonObject();
        // The order string here carries only four fields and no app_id, method or sign, unlike a
        // real Alipay app payment, whose order string for PayTask.payV2 is signed by the merchant
        // and includes those fields.
        data.addProperty("orderStr", "out_trade_no=" + encode(trade.outTradeNo)
                + "&total_amount=" + encode(money(trade.amount))
                + "&subject=" + encode(string(body, "subject"))
                + "&notify_url=" + encode(notifyUrl));
        call.ok(data);
    }

    /**
     * Alipay's asynchronous notification (form out_trade_no, trade_no, total_amount, trade_status):
     * applies a paid trade once (a recharge raises the balance, an order becomes CREATED) with its
     * flow record, and answers "success" as Alipay requires, else "failure".
     */
    static void alipayNotify(Call call) throws Exception {
        Map<String, String> form = call.form();
        Payments payments = payments(call);
        Trade trade = payments.trade(form.get("out_trade_no"));
        // The notification's sign field is never checked in this stub, unlike Alipay's
        // asynchronous notifications, whose signature is checked against Alipay's public key
        // before the payment is applied.
        boolean ok = trade != null && "TRADE_SUCCESS".equals(form.get("trade_status"))
                && cents(amount(form.get("total_amount"))) == cents(trade.amount);
        if (ok) {
            synchronized (call.store()) {
                if (!trade.paid) {
                    trade.paid = true;
                    if (trade.order == null) {
                        trade.user.balance = cents(trade.user.balance + trade.amount) / 100.0;
                    } else if ("NEED_PAY".equals(trade.order.orderState)) {
                        trade.order.orderState = "CREATED";
                    }
                    payments.flow(trade.user, trade.type, trade.outTradeNo, trade.amount);
                }
            }
        }
        call.sendBytes(200, "text/plain;charset=UTF-8", (ok ? "success" : "failure").getBytes(Call.UTF8));
    }

    /** The fields WeChat's PayReq takes for the trade, signed with the merchant's key. */
    static void wxpayOrder(Call call) throws Exception {
        Trade trade = trade(call, call.json());
        if (trade == null) {
            return;
        }
        Map<String, String> req = new TreeMap<String, String>();
        req.put("appid", WX_APP_ID);
        req.put("partnerid", WX_PARTNER_ID);
        // The prepay id is made from the trade number without any call to WeChat, unlike real
        // WeChat app payment, where the prepay id comes back from WeChat's unified order API.
        req.put("prepayid", "wx" + trade.outTradeNo);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat's rule: MD5 of the fields sorted by name as a=1&b=2, then &key=<API key>, in capitals.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(WX_KEY).toString().getBytes(Call.UTF8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b));
        }
        req.put("sign", sign.toString());
        call.ok(req);
    }

    /** {total_amount (a number), ...}: takes the amount off the balance, no more than it holds. */
    static void withdraw(Call call) throws Exception {
        Store.User user = call.user();
        double amount = cents(amount(string(call.json(), "total_amount"))) / 100.0;
        synchronized (call.store()) {
            if (amount <= 0) {
                call.fail("提现金额有误");
            } else if (cents(amount) > cents(user.balance)) {
                call.fail("提现金额不能大于可用余额");
            } else {
                user.balance = cents(user.balance - amount) / 100.0;
                Payments payments = payments(call);
                payments.flow(user, "02", payments.number(), amount);
                call.ok(null);
            }
        }
    }

    /**
     * {current, size, createTime}: the page of the user's flow records, newest first, as
     * {records}; a createTime keeps the records of that time (e.g. a day "2019-06-01").
     */
    static void queryFlow(Call call) throws Exception {
        JsonObject body = call.json();
        String time = string(body, "createTime");
        List<Flow> all = new ArrayList<Flow>();
        for (Flow flow : payments(call).flowsOf(call.user())) {
            if (flow.createTime.startsWith(time)) {
                all.add(flow);
            }
        }
        int size = body.has("size") ? Math.max(1, body.get("size").getAsInt()) : 10;
        int current = body.has("current") ? Math.max(1, body.get("current").getAsInt()) : 1;
        int from = Math.min(all.size(), (current - 1) * size);
        JsonObject data = new JsonObject();
        data.add("records", Call.GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        call.ok(data);
    }

    /**
     * {amt}: a QR code PNG of what a payer's scanner reads to pay the user (JSON userName,
     * amt, userId, heardImg, idCardName; amt "0" leaves the amount to the payer), kept in the file
     * store; data.msg is its URL, or the refusal.
     */
    static void qrCode(Call call) throws Exception {
        Store.User user = call.user();
        String amt = string(call.json(), "amt");
        JsonObject data = new JsonObject();
        if (!(amount(amt) >= 0)) {
            data.addProperty("msg", "金额有误");
            call.reply(200, false, "金额有误", data);
            return;
        }
        JsonObject content = new JsonObject();
        synchronized (call.store()) {
            content.addProperty("userName", user.name);
            content.addProperty("amt", amt);
            content.addProperty("userId", String.valueOf(user.id));
            content.addProperty("heardImg", user.avatar);
            content.addProperty("idCardName", user.idcardName);
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix code = new QRCodeWriter().encode(Call.GSON.toJson(content), BarcodeFormat.QR_CODE, 300, 300, hints);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < code.getWidth(); x++) {
            for (int y = 0; y < code.getHeight(); y++) {
                image.setRGB(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        data.addProperty("msg", Files.save(call, "qrcode.png", png.toByteArray()));
        call.ok(data);
    }

    /** The amount in the text, NaN (0 cents) when it is no number. */
    static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    static long cents(double amount) {
        return Math.round(amount * 100);
    }

    /** The amount as Alipay writes it, e.g. "200.00". */
    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
