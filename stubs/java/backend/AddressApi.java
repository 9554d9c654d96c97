// Part of the stand-in for the app's backend: the saved addresses, as GetGoodsAddressActivity and
// ExchangeActivity list them and AddLocationActivity adds them.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AddressApi {

    /** The saved addresses of every user, by user id, oldest first. */
    public static final class Addresses {
        private final Map<Long, List<Address>> byUser = new HashMap<Long, List<Address>>();

        /** The user's addresses; tests may seed and read them. */
        public synchronized List<Address> of(Store.User user) {
            List<Address> list = byUser.get(user.id);
            if (list == null) {
                list = new ArrayList<Address>();
                byUser.put(user.id, list);
            }
            return list;
        }
    }

    /** One saved address, with the field names the app reads (model.OrderInfor). */
    public static final class Address {
        public String userName;
        public String telNumber;
        public String provinceName;
        public String cityName;
        public String countyName;
        public String detailInfo;
        public double latitude;
        public double longitude;
        /** The door number and the contact's sex ("男" or "女"). */
        public String number = "";
        public String sex = "";
    }

    private AddressApi() {
    }

    static void install(BackendServer server) {
        server.route("common/address/listAddress", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                list(call);
            }
        });
        server.route("common/address/insertAddress", new BackendServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                insert(call);
            }
        });
    }

    /** The logged-in user's addresses. */
    static void list(Call call) {
        Addresses addresses = call.store().part(Addresses.class);
        synchronized (addresses) {
            call.ok(addresses.of(call.user()));
        }
    }

    /** Form userName, telNumber, detailInfo, provinceName, cityName, countyName, latitude, longitude, number, sex. */
    static void insert(Call call) throws Exception {
        Store.User user = call.user();
        Map<String, String> form = call.form();
        Address address = new Address();
        address.userName = text(form, "userName");
        address.telNumber = text(form, "telNumber");
        address.detailInfo = text(form, "detailInfo");
        if (address.userName.isEmpty() || address.telNumber.isEmpty() || address.detailInfo.isEmpty()) {
            call.fail("联系人、电话和地址不能为空");
            return;
        }
        address.provinceName = text(form, "provinceName");
        address.cityName = text(form, "cityName");
        address.countyName = text(form, "countyName");
        address.latitude = Double.parseDouble(text(form, "latitude"));
        address.longitude = Double.parseDouble(text(form, "longitude"));
        address.number = text(form, "number");
        address.sex = text(form, "sex");
        Addresses addresses = call.store().part(Addresses.class);
        synchronized (addresses) {
            addresses.of(user).add(address);
        }
        call.ok(null);
    }

    private static String text(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value.trim();
    }
}
