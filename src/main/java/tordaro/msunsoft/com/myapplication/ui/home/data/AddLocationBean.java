/*
 * Carries one picked location between activities as a Parcelable: writeToParcel and the Parcel
 * constructor move the six fields, and CREATOR lets the framework rebuild the object from an
 * Intent extra. The no-argument constructor leaves the strings null and the coordinates 0.0 until
 * the setters fill them.
 */
package tordaro.msunsoft.com.myapplication.ui.home.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The location picked on SelectLocationActivity, handed back to AddLocationActivity.
 */
public class AddLocationBean implements Parcelable {

    private String address;
    private String province;
    private String city;
    private String area;
    private double latitude;
    private double longitude;

    public AddLocationBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, four strings then latitude and
     * longitude; reordering either side quietly swaps values, for example city with area.
     */
    protected AddLocationBean(Parcel in) {
        address = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The framework looks up a public static field named CREATOR, so this field must keep that
     * name and type.
     */
    public static final Creator<AddLocationBean> CREATOR = new Creator<AddLocationBean>() {
        @Override
        public AddLocationBean createFromParcel(Parcel in) {
            return new AddLocationBean(in);
        }

        @Override
        public AddLocationBean[] newArray(int size) {
            return new AddLocationBean[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
