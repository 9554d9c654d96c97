/*
 * Drives the address screens end to end against the test backend and checks what reaches its store
 * and what the screens send back. The list screen reads the logged-in user's saved addresses, and
 * tapping a row finishes it with an OrderInfor under "orderInfo". The add form is reached from the
 * list's add button. It takes its location as a result from SelectLocationActivity and saves to
 * the store. Its result is then fed back to the list so the new row can be picked. The helpers
 * share the fixed PHONE and the backend's per-user address part, so each test builds its own users
 * and addresses before starting a screen.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.AddressApi;
import backend.Store;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.model.OrderInfor;
import tordaro.msunsoft.com.myapplication.ui.home.activities.AddLocationActivity;
import tordaro.msunsoft.com.myapplication.ui.home.activities.SelectLocationActivity;
import tordaro.msunsoft.com.myapplication.ui.home.data.AddLocationBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved addresses: pick one, add one, and the add form's checks. */
public class AddressTest extends AppTest {

    /**
     * Telephone put on every address built by address(), and also the login of the main user, so
     * picked rows can be checked against one value.
     */
    private static final String PHONE = "13800001111";

    /**
     * Returns the live list the backend keeps for this user, so adding to it seeds the server and
     * reading it shows what a save wrote.
     */
    private List<AddressApi.Address> addressesOf(Store.User user) {
        return backend.store().part(AddressApi.Addresses.class).of(user);
    }

    /**
     * Builds an address without a door number; tests set number afterwards when they need one.
     */
    private static AddressApi.Address address(String name, String province, String city,
                                              String county, String detail, double lat, double lng) {
        AddressApi.Address a = new AddressApi.Address();
        a.userName = name;
        a.telNumber = PHONE;
        a.provinceName = province;
        a.cityName = city;
        a.countyName = county;
        a.detailInfo = detail;
        a.latitude = lat;
        a.longitude = lng;
        return a;
    }

    /** Waits until the address list shows this many rows. */
    private static RecyclerView waitForRows(Activity screen, final int count) throws Exception {
        // A RecyclerView can report items before it lays out their views, so the wait below needs
        // both counts to match. text() and pick() then can use getChildAt(row) safely. With count
        // 0 it only waits for the adapter to be set with no items.
        final RecyclerView rows = screen.findViewById(R.id.rv_address);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                        && rows.getChildCount() == count;
            }
        });
        return rows;
    }

    /**
     * Reads the text of one view inside a laid-out row; row is a child index, so it is valid only
     * after waitForRows has seen that many children.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps the row and returns the address the screen answered with. */
    private static OrderInfor pick(Activity screen, RecyclerView rows, int row) throws Exception {
        // The click goes to the row's ll_address view, not the row itself, because that is where
        // the screen listens.
        rows.getChildAt(row).findViewById(R.id.ll_address).performClick();
        waitForFinish(screen);
        // Fails the test if the screen finishes with any code other than RESULT_OK, before the
        // extra is read.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return (OrderInfor) shadowOf(screen).getResultIntent().getSerializableExtra("orderInfo");
    }

    @Test
    public void pickOneOfMySavedAddresses() throws Exception {
        Store.User me = logIn(PHONE, "secret1");
        // The second address gets a door number after it is added, through the live list, so only
        // that row carries one.
        addressesOf(me).add(address("张三", "北京市", "北京市", "东城区", "王府井大街255号", 39.914395, 116.410652));
        addressesOf(me).add(address("李四", "广东省", "广州市", "天河区", "天河路208号", 23.132252, 113.322929));
        addressesOf(me).get(1).number = "5栋201";
        // A second user with an address of their own; the list below must show two rows, not
        // three, so it lists only the logged-in user's addresses.
        Store.User other = backend.store().addUser("13800002222", "secret2", "王五");
        addressesOf(other).add(address("王五", "浙江省", "杭州市", "上城区", "河坊街100号", 30.242111, 120.169998));

        GetGoodsAddressActivity screen = start(GetGoodsAddressActivity.class);
        RecyclerView rows = waitForRows(screen, 2);
        assertEquals("张三", text(rows, 0, R.id.ad_name));
        // The address column joins province, city, county and detail with no separator.
        assertEquals("广东省广州市天河区天河路208号", text(rows, 1, R.id.address));
        assertEquals(PHONE, text(rows, 1, R.id.ad_phone));

        OrderInfor picked = pick(screen, rows, 1);
        assertEquals("广东省", picked.getProvince());
        assertEquals("广州市", picked.getCity());
        assertEquals("天河区", picked.getArea());
        assertEquals("天河路208号", picked.getAddress());
        assertEquals("5栋201", picked.getHouse());
        assertEquals("李四", picked.getLinkman());
        assertEquals(PHONE, picked.getPhone());
        // Coordinates arrive as strings, so 23.132252 must come back as the text "23.132252".
        assertEquals("23.132252", picked.getLatitude());
        assertEquals("113.322929", picked.getLongitude());
    }

    @Test
    public void addAnAddressThenItIsListed() throws Exception {
        Store.User me = logIn(PHONE, "secret1");
        GetGoodsAddressActivity list = start(GetGoodsAddressActivity.class);
        // Waiting for zero rows makes sure the first load finished before the add button is
        // tapped.
        waitForRows(list, 0);
        click(list, R.id.tv_add_address);
        // The add intent is kept so the form's result can later be delivered to the list against
        // the same request.
        Intent add = nextScreen();
        AddLocationActivity form = start(AddLocationActivity.class, add);
        type(form, R.id.et_name, "赵六");
        click(form, R.id.rb_sex_woman);
        type(form, R.id.et_phone, "13900003333");
        type(form, R.id.et_door, "8号楼101");

        // The location comes back from the search screen as it answers (see LocationTest).
        click(form, R.id.et_local);
        Intent search = nextScreen();
        assertEquals(SelectLocationActivity.class.getName(), search.getComponent().getClassName());
        // Stands in for the search screen's answer: the place travels as an extra under this key,
        // and bund() gives the place.
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("tordaro.msunsoft.SLA", bund()));
        click(form, R.id.btn_save);
        waitForFinish(form);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Exactly one address proves the save went to the server once and under the logged-in
        // user.
        assertEquals(1, addressesOf(me).size());
        AddressApi.Address saved = addressesOf(me).get(0);
        assertEquals("赵六", saved.userName);
        assertEquals("13900003333", saved.telNumber);
        assertEquals("上海市上海市黄浦区中山东一路13号", saved.provinceName + saved.cityName + saved.countyName + saved.detailInfo);
        // A delta of 0 demands the coordinates survive the trip unchanged, 31.240018 and
        // 121.490317 as bund() gave them.
        assertEquals(31.240018, saved.latitude, 0);
        assertEquals(121.490317, saved.longitude, 0);
        assertEquals("8号楼101", saved.number);

        // Back on the list, the new address shows; its door and sex go with the pick.
        shadowOf(list).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView rows = waitForRows(list, 1);
        assertEquals("上海市上海市黄浦区中山东一路13号", text(rows, 0, R.id.address));
        OrderInfor picked = pick(list, rows, 0);
        assertEquals("8号楼101", picked.getHouse());
        // The sex chosen on the form with rb_sex_woman is carried through the saved address into
        // the pick.
        assertEquals("女", picked.getSex());
        assertEquals("赵六", picked.getLinkman());
    }

    @Test
    public void theAddFormWantsANameAPhoneAndALocation() throws Exception {
        Store.User me = logIn(PHONE, "secret1");
        // The checks run in a fixed order, and each save below fails on the next missing field:
        // name, then empty phone, then a bad phone, then the location.
        AddLocationActivity form = start(AddLocationActivity.class);
        click(form, R.id.rb_sex_man);
        type(form, R.id.et_phone, "13900003333");
        type(form, R.id.et_door, "3单元");
        click(form, R.id.btn_save);
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_phone, "");
        click(form, R.id.btn_save);
        assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());

        // Ten digits starting with 2 is the case that passes the empty check but fails the format
        // check.
        type(form, R.id.et_phone, "2390000333");
        click(form, R.id.btn_save);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_phone, "13900003333");
        click(form, R.id.btn_save);
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        // After settle the form must still be open and the store empty, so no failed save sent
        // anything.
        settle();
        assertFalse(form.isFinishing());
        assertTrue(addressesOf(me).isEmpty());
    }

    @Test
    public void theAddFormSendsNothingWithoutAGender() throws Exception {
        Store.User me = logIn(PHONE, "secret1");
        AddLocationActivity form = start(AddLocationActivity.class);
        type(form, R.id.et_name, "赵六");
        type(form, R.id.et_phone, "13900003333");
        type(form, R.id.et_door, "3单元");
        click(form, R.id.et_local);
        // Location is given, so the only field left out is the gender.
        shadowOf(form).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putExtra("tordaro.msunsoft.SLA", bund()));
        click(form, R.id.btn_save);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        settle();
        // Only the save after a gender is chosen sends the address.
        click(form, R.id.rb_sex_man);
        click(form, R.id.btn_save);
        waitForFinish(form);
        settle();
        // One address after two saves shows the first, gender-less save sent nothing.
        assertEquals(1, addressesOf(me).size());
        // The form's result intent carries the chosen sex as a plain string extra "sex".
        assertEquals("男", shadowOf(form).getResultIntent().getStringExtra("sex"));
    }

    /** The place the search screen answers for the Bund address. */
    private static AddLocationBean bund() {
        // Province and city are both 上海市, which is why the joined address in the add test repeats
        // it.
        AddLocationBean place = new AddLocationBean();
        place.setAddress("中山东一路13号");
        place.setProvince("上海市");
        place.setCity("上海市");
        place.setArea("黄浦区");
        place.setLatitude(31.240018);
        place.setLongitude(121.490317);
        return place;
    }
}
