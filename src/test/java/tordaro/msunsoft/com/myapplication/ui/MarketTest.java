/*
 * Tests the points market screens against the backend's market part, which holds the goods list,
 * each user's points and exchange records. The home and more lists, the detail and the records
 * each load from the server and are polled until their rows, texts or pictures appear. Exchanges
 * are opened either from those screens' buttons or directly by open(), which builds the intent the
 * screens send. Tests change the seeded goods before starting a screen, by giving points, saving
 * addresses or taking pictures away by reflection. A screen reads what exists when it starts.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.AddressApi;
import backend.MarketApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points market: home, more goods, a goods' detail, exchanges and the exchange records. */
public class MarketTest extends AppTest {

    private Store.User user;
    /**
     * The backend's market part, whose goods list and points tests change directly.
     */
    private MarketApi.Market market;

    @Before
    public void logInWithAMarket() {
        user = logIn("13800001111", "secret1");
        market = backend.store().part(MarketApi.Market.class);
    }


    /** Waits until the list shows this many rows; returns the row at the position. */
    private static View row(final RecyclerView list, final int count, int position) throws Exception {
        // Only one laid-out child is needed, and the row is found by adapter position, because a
        // long list may not lay out every row.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                        && list.getChildCount() > 0;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the server's picture has loaded into the view. */
    private static void waitForPicture(final View parent, final int id) throws Exception {
        // A drawable appears only once the picture from the server has loaded, so a non-null
        // drawable marks it loaded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) parent.findViewById(id)).getDrawable() != null;
            }
        });
    }

    private void assertExchangeScreen(Intent next, MarketApi.Goods goods, int number) {
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(goods.id, next.getStringExtra("id"));
        assertEquals(goods.name, next.getStringExtra("name"));
        // The goods price is carried as a double extra and compared exactly.
        assertEquals(goods.integral, next.getDoubleExtra("integral", 0), 0);
        assertEquals(number, next.getIntExtra("number", 0));
        // The picture link must point at the backend's base URL, not at a relative path.
        assertTrue(next.getStringExtra("fileUrl").startsWith(backend.baseUrl()));
    }


    /** Saves an address of the user on the server, as ui/AddressTest does. */
    private void save(String name, String phone, String detail) {
        AddressApi.Address a = new AddressApi.Address();
        a.userName = name;
        a.telNumber = phone;
        a.provinceName = "北京市";
        a.cityName = "北京市";
        a.countyName = "东城区";
        a.detailInfo = detail;
        backend.store().part(AddressApi.Addresses.class).of(user).add(a);
    }

    /** Opens the exchange screen as the market's screens do. */
    private ExchangeActivity open(MarketApi.Goods goods, int number) {
        Intent intent = new Intent(app, ExchangeActivity.class);
        intent.putExtra("id", goods.id);
        // A fixed picture on the backend stands in for the goods' own, since only the other extras
        // matter to these tests.
        intent.putExtra("fileUrl", backend.baseUrl() + "market/img/1.png");
        intent.putExtra("name", goods.name);
        intent.putExtra("integral", goods.integral);
        intent.putExtra("number", number);
        return start(ExchangeActivity.class, intent);
    }

    /** Confirms the exchange and waits for the app's answer. */
    private static void confirm(ExchangeActivity screen, String toast) throws Exception {
        // Resetting first stops waitForToast matching an older toast with the same text, as when a
        // test confirms two exchanges.
        ShadowToast.reset();
        click(screen, R.id.tv_query);
        waitForToast(toast);
    }

    private ExchangeActivity exchange(MarketApi.Goods goods, int number, String toast) throws Exception {
        ExchangeActivity screen = open(goods, number);
        confirm(screen, toast);
        return screen;
    }

    /** Takes the goods' pictures of one kind (headImg, banners or information) away. */
    private void noPictures(int goods, String kind) {
        // Sets the named list field on the seeded goods to empty; kind must match a field name of
        // the goods class exactly.
        ReflectionHelpers.setField(market.goods.get(goods), kind, new ArrayList<Object>());
    }

    @Test
    public void theHomeShowsMyPointsAndTheGoods() throws Exception {
        // Points are given before the screen starts, so its first load shows 500.
        market.give(user.id, 500);
        // A goods without banners still shows; one without a head picture is left out.
        noPictures(1, "banners");
        noPictures(3, "headImg");
        final CodeMarketAtivity home = start(CodeMarketAtivity.class);
        RecyclerView list = home.findViewById(R.id.rec_market);
        // One fewer row than goods because goods 3 has no head picture; goods 1, without banners,
        // still stays at row 1.
        View first = row(list, market.goods.size() - 1, 0);
        assertEquals(market.goods.get(1).name, text(row(list, market.goods.size() - 1, 1), R.id.goodsName));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "500".equals(text(home.getWindow().getDecorView(), R.id.Mycode));
            }
        });
        MarketApi.Goods goods = market.goods.get(0);
        assertEquals(goods.name, text(first, R.id.goodsName));
        assertEquals(goods.explainText, text(first, R.id.tv_goodMessgae));
        // The price is shown as a double, 200 becoming 200.0, with the points word appended.
        assertEquals("200.0积分", text(first, R.id.tv_codes));
        waitForPicture(first, R.id.im_shangpinurl);

        first.findViewById(R.id.tv_duihuan).performClick();
        // Exchanging from the home list always asks for quantity 1.
        assertExchangeScreen(nextScreen(), goods, 1);
        first.findViewById(R.id.ll_more).performClick();
        // The detail link passes the goods' list position, here 0, and not its id.
        assertEquals(0, nextScreen().getIntExtra("position", -1));
        click(home, R.id.tv_more);
        assertEquals(MoreMarketActivity.class.getName(), nextScreen().getComponent().getClassName());
        click(home, R.id.mine_exchange);
        assertEquals(ExchangeListActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void moreGoodsOpenAGoodsDetail() throws Exception {
        // Goods 0 loses its information pictures but more lists every goods, so that kind does not
        // filter the list.
        noPictures(0, "information");
        MoreMarketActivity more = start(MoreMarketActivity.class);
        // Row 2 is the third goods, so positions on this screen match the goods list one to one.
        View third = row(more.findViewById(R.id.rv_more), market.goods.size(), 2);
        assertEquals(market.goods.get(2).name, text(third, R.id.goodsName));
        third.findViewById(R.id.ll_more).performClick();
        Intent next = nextScreen();
        assertEquals(MarketMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("position", -1));
    }

    @Test
    public void aGoodsDetailChoosesTheQuantityForTheExchange() throws Exception {
        // Taking goods 3's head picture away does not shift position 1, which still opens goods 1.
        noPictures(3, "headImg");
        final MarketMessageActivity detail = start(MarketMessageActivity.class,
                new Intent(app, MarketMessageActivity.class).putExtra("position", 1));
        final MarketApi.Goods goods = market.goods.get(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return goods.name.equals(text(detail.getWindow().getDecorView(), R.id.name));
            }
        });
        assertEquals("500.0积分", text(detail.getWindow().getDecorView(), R.id.codes));
        // The market price is shown after its label with one decimal, 89.0.
        assertEquals("市场价：89.0", text(detail.getWindow().getDecorView(), R.id.shichangjia));
        waitForPicture(detail.getWindow().getDecorView(), R.id.im_datu);

        click(detail, R.id.tv_lijiduihuan);
        // The quantity popup is a private field, so it is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(detail, "popupWindow");
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.tv_minus).performClick();
        // Two taps up and one down leave 2, so the exchange screen is asked for number 2.
        assertEquals("2", text(pop, R.id.tv_number));
        pop.findViewById(R.id.tv_exchange).performClick();
        assertExchangeScreen(nextScreen(), goods, 2);

        // When the goods didn't load (here the log-in has run out), exchange does nothing.
        GlobalVar.access_token = "";
        // Started without a position and with no token, so the goods never load.
        MarketMessageActivity failed = start(MarketMessageActivity.class);
        settle();
        click(failed, R.id.tv_lijiduihuan);
        ((PopupWindow) ReflectionHelpers.getField(failed, "popupWindow")).getContentView().findViewById(R.id.tv_exchange).performClick();
        // No screen was started, so the exchange button in the popup does nothing here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anExchangeTakesQuantityTimesPricePointsToTheFirstOrAPickedAddress() throws Exception {
        market.give(user.id, 1200);
        save("张三", "13800001111", "王府井大街255号");
        save("李四", "13900002222", "东四十条8号");
        MarketApi.Goods goods = market.goods.get(0);
        ExchangeActivity screen = open(goods, 3);
        View view = screen.getWindow().getDecorView();
        // Here the price is shown as an integer, 200, and 200 × 3 gives the 600 total.
        assertEquals("200积分", text(view, R.id.goodscode));
        assertEquals("x3", text(view, R.id.shuliang));
        assertEquals("600积分", text(view, R.id.jifen));
        // The first saved address is filled in by default once it loads.
        waitForText(view, R.id.tv_usernames, "张三13800001111");
        assertEquals("北京市北京市东城区王府井大街255号", text(view, R.id.tv_add_address));
        confirm(screen, "支付成功");
        // 1200 − 600 leaves 600 points.
        assertEquals(600, market.points(user.id), 0);
        MarketApi.Exchange kept = market.exchangesOf(user.id).get(0);
        assertEquals(goods.id, kept.goodsId);
        assertEquals(3, kept.goodsNumber);
        assertEquals(600, kept.integralSum, 0);
        assertEquals(MarketApi.CHANNEL, kept.modifyBy);
        // Every exchange code the backend made here begins with DH.
        assertTrue(kept.code.startsWith("DH"));
        assertEquals("张三 13800001111 王府井大街255号", kept.linkman + " " + kept.phone + " " + kept.address);

        // The second address, as GetGoodsAddressActivity answers request 306, replaces the first.
        click(screen, R.id.ll_address);
        Intent pick = nextScreen();
        assertEquals(GetGoodsAddressActivity.class.getName(), pick.getComponent().getClassName());
        OrderInfor picked = new OrderInfor();
        picked.setProvince("北京市");
        picked.setCity("北京市");
        picked.setArea("东城区");
        picked.setAddress("东四十条8号");
        picked.setLinkman("李四");
        picked.setPhone("13900002222");
        // Answers the picker as GetGoodsAddressActivity does, with an OrderInfor under
        // "orderInfo"; the screen shows it at once.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("orderInfo", picked));
        assertEquals("李四13900002222", text(view, R.id.tv_usernames));
        assertEquals("北京市北京市东城区东四十条8号", text(view, R.id.tv_add_address));
        confirm(screen, "支付成功");
        // Index 0 holds the second exchange, so the list puts the newest first.
        kept = market.exchangesOf(user.id).get(0);
        assertEquals("李四 13900002222 东四十条8号", kept.linkman + " " + kept.phone + " " + kept.address);
    }

    @Test
    public void tooFewPointsAreRefusedAndJustEnoughExchanges() throws Exception {
        market.give(user.id, 300);
        // Two of goods 0 cost 2 × 200 = 400, more than the 300 given, so nothing is taken or
        // recorded.
        exchange(market.goods.get(0), 2, "积分不足");
        assertEquals(300, market.points(user.id), 0);
        assertTrue(market.exchangesOf(user.id).isEmpty());

        // One of goods 2 takes all 300 points, so its price equals exactly what was left.
        exchange(market.goods.get(2), 1, "支付成功");
        assertEquals(0, market.points(user.id), 0);
        assertEquals(1, market.exchangesOf(user.id).size());
    }

    @Test
    public void myExchangeRecordsAndOneRecord() throws Exception {
        market.give(user.id, 1000);
        save("张三", "13800001111", "王府井大街255号");
        MarketApi.Goods goods = market.goods.get(2);
        // Two of goods 2 at 300 each make the 600 the records show.
        ExchangeActivity exchange = open(goods, 2);
        waitForText(exchange.getWindow().getDecorView(), R.id.tv_usernames, "张三13800001111");
        confirm(exchange, "支付成功");
        MarketApi.Exchange kept = market.exchangesOf(user.id).get(0);

        ExchangeListActivity records = start(ExchangeListActivity.class);
        View row = row(records.findViewById(R.id.rv_exchange), 1, 0);
        assertEquals(kept.createTime, text(row, R.id.ex_time));
        assertEquals(goods.name, text(row, R.id.ex_goodsName));
        assertEquals("x2", text(row, R.id.ex_amount));
        assertEquals("600", text(row, R.id.ex_heji_amount));
        waitForPicture(row, R.id.ex_headurl);

        row.findViewById(R.id.ll_message).performClick();
        // The record's detail screen is built from the intent the row started, so its extras are
        // what the list sent.
        Activity one = Robolectric.buildActivity(DingdanMessageActivity.class, nextScreen()).setup().get();
        View screen = one.getWindow().getDecorView();
        assertEquals("张三 13800001111", text(screen, R.id.tv_name_phone));
        assertEquals("王府井大街255号", text(screen, R.id.tv_address));
        assertEquals(goods.name, text(screen, R.id.tv_goods));
        assertEquals("x2", text(screen, R.id.tv_number));
        assertEquals("600积分", text(screen, R.id.tv_sum));
        assertEquals("600", text(screen, R.id.shijizhifu));
        assertEquals(kept.code, text(screen, R.id.order_codes));
        assertEquals(MarketApi.CHANNEL, text(screen, R.id.qudao));
        assertEquals(kept.createTime, text(screen, R.id.time));
        waitForPicture(screen, R.id.im_head);
    }
}
