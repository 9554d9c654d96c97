/*
 * Holds one location result filled by GDLocationHelper, plus a separate address the user picked,
 * and chooses between them by isUserSelectLocation. The helper writes the located fields through
 * package-private setters, while outside code sets the selected fields and the flag through public
 * ones. getCurrentCompletionAddress, getCurrentCityCode and getCurrentAddressCode return the
 * selected value when the flag is true and the located value otherwise. Both coordinate setters
 * skip zero coordinates and empty strings and keep the earlier value. Parcelable support writes
 * and reads the fields in one fixed order, so both methods must change together.
 */
package tordaro.msunsoft.com.myapplication.ui.home.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import tordaro.msunsoft.com.myapplication.Utils.StringUtil;

/**
 * 定位结果bean.<br>
 * 添加{@link android.os.Parcelable}方式传递此参数.
 */
public final class LocationBean implements Parcelable {
    /**
     * 描述地位状态信息.
     */
    private String mStateInfoDes;
    /**
     * 纬度.
     */
    private double mLatitude;
    /**
     * 经度.
     */
    private double mLongitude;
    /**
     * 地址.
     */
    private String mSimpleAddress = "";

    /**
     * Full address from the last fix; getCurrentCompletionAddress returns it when the user has not
     * picked a location.
     */
    private String mCompletionAddress= "";
    /**
     * 区/县.
     */
    private String mCounty = "";
    /**
     * 区/县.
     */
    private String mPrivateCounty = "";
    /**
     * 市.
     */
    private String mCity = "";
    /**
     * 省
     */
    private String mProvince = "";

    //============用户选址start==============
    private double mSelectLatitude;
    private double mSelectLongitude;
    /**
     * Set only by setSelectLatitudeAndLongitude; getCurrentCompletionAddress returns it when
     * isUserSelectLocation is true.
     */
    private String mSelectAddress = "";
    //============用户选址end==============

    //============添加adCode(区域编码)、cityCode(城市区号)start==============
    private String mAutoAddressCode = "";
    /**
     * The selected codes mirror the located codes; the getCurrent methods choose between the two
     * pairs by isUserSelectLocation.
     */
    private String mSelectAddressCode = "";
    private String mAutoCityCode = "";
    private String mSelectCityCode = "";
    //============添加adCode(区域编码)、cityCode(城市区号)end==============

    /**
     * 用户是否手动选址.
     * value = true ，使用用户选址
     * value = false ，使用地址信息
     */
    private boolean isUserSelectLocation;

    /**
     * Package-private: outside code gets instances from GDLocationHelper or from a Parcel.
     */
    LocationBean() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. County, city and province go through their
     * setters, so values read from the parcel pass through StringUtil.nonNull just as direct
     * assignments do.
     */
    private LocationBean(Parcel in) {
        mStateInfoDes = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mSimpleAddress = in.readString();
        mCompletionAddress = in.readString();
        setCounty(in.readString());
        mPrivateCounty = in.readString();
        setCity(in.readString());
        setProvince(in.readString());
        mSelectLatitude = in.readDouble();
        mSelectLongitude = in.readDouble();
        mSelectAddress = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false.
        isUserSelectLocation = in.readByte() != 0;

        // The four codes come after the flag both when writing and when reading.
        mAutoAddressCode = in.readString();
        mSelectAddressCode = in.readString();
        mAutoCityCode = in.readString();
        mSelectCityCode = in.readString();
    }

    /**
     * Parcelable needs this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel in) {
            return new LocationBean(in);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };

    /**
     * 是否定位成功.
     *
     * @return true ：定位成功，否则失败.
     */
    public boolean isSuccess() {
        // A null or empty description means success. The helper sets null after a fix and error
        // text after a failure, so a new bean that has had no callback yet also reports success.
        return TextUtils.isEmpty(mStateInfoDes);
    }

    /**
     * 获取地位状态信息或失败信息描述.
     *
     * @return .
     */
    public String getStateInfoDes() {
        return mStateInfoDes;
    }

    /**
     * 设置用户选中地址.
     *
     * @param selectLatitude  纬度
     * @param selectLongitude 经度
     * @param county          区县
     * @param address         描述
     */
    public void setSelectLatitudeAndLongitude(double selectLatitude,
                                              double selectLongitude,
                                              String county,
                                              String address,
                                              String addressCode,
                                              String cityCode) {
        // Zero or empty arguments keep the earlier value, so a call such as (45.75, 0, ...)
        // changes only the latitude.
        if (0 != selectLatitude) {
            mSelectLatitude = selectLatitude;
        }
        if (0 != selectLongitude) {
            mSelectLongitude = selectLongitude;
        }
        if (!TextUtils.isEmpty(county)) {
            // County has no separate selected field. This overwrites the same mCounty that
            // setPrivateCounty fills from a fix, while mPrivateCounty keeps the located value.
            mCounty = county;
        }

        if (!TextUtils.isEmpty(address)) {
            mSelectAddress = address;
        }

        if (!TextUtils.isEmpty(addressCode)) {
            mSelectAddressCode = addressCode;
        }

        if (!TextUtils.isEmpty(cityCode)) {
            mSelectCityCode = cityCode;
        }

    }

    /**
     * 获取用户手动选择的地址.
     *
     * @return 详细地址
     */
    public String getSelectAddress() {
        return mSelectAddress;
    }

    /**
     * 获取用户手动选择的纬度.
     *
     * @return 纬度
     */
    public double getSelectLatitude() {
        return mSelectLatitude;
    }

    /**
     * 获取用户手动选择的经度.
     *
     * @return 经度
     */
    public double getSelectLongitude() {
        return mSelectLongitude;
    }

    /**
     * 是否使用用户手动选址.
     *
     * @return true 使用用户选址，反之使用位置位置.
     */
    public boolean isUserSelectLocation() {
        return isUserSelectLocation;
    }

    /**
     * 是否使用用户手动选址.
     *
     * @param userSelectLocation true 是，反之否.
     */
    public void setUserSelectLocation(boolean userSelectLocation) {
        // Switches the getCurrent methods between selected and located values; the stored data is
        // not changed.
        isUserSelectLocation = userSelectLocation;
    }

    /**
     * 获取省份.
     * <br>
     * 如果isUserSelectLocation属性为true， 则此选址无效
     *
     * @return 省份
     */
    public String getProvince() {
        // Comes only from the last fix; nothing in the selection path sets it.
        return mProvince;
    }

    /**
     * 设置省份.
     *
     * @param province 省份值(如：黑龙江省；注【黑龙江】)
     */
    public void setProvince(String province) {
        mProvince = StringUtil.nonNull(province);
    }

    /**
     * 获取城市.
     * <br>
     * 如果isUserSelectLocation属性为true， 则此选址无效
     *
     * @return 城市值(如：哈尔滨市；注【哈尔滨】)
     */
    public String getCity() {
        return mCity;
    }

    /**
     * 设置城市.
     *
     * @param city 城市值(如：哈尔滨市；注【哈尔滨】).
     */
    public void setCity(String city) {
        mCity = StringUtil.nonNull(city);
    }

    /**
     * 获取完整定位地址(如：哈尔滨市龙虎区新宁街道)
     *
     * @return 完整定位地址
     */
    public String getCompletionAddress() {
        return mCompletionAddress;
    }

    /**
     * 获取当前的地址.
     * 注，根据此函数调用时的状态，返回的是如下信息：
     * @return 根据当前状态返回地址
     */
    public String getCurrentCompletionAddress() {
        // For example, with the flag true and a selected address set, the selected address is
        // returned even after a later fix changes the completion address.
        if (isUserSelectLocation) {
            return mSelectAddress;
        }
        return mCompletionAddress;
    }

    /**
     * 获取当前的城市区号Code.
     * 注，根据此函数调用时的状态，返回的是如下信息：
     * @return 根据当前状态返回城市区号Code
     */
    public String getCurrentCityCode() {
        // Same switch as getCurrentCompletionAddress, applied to the city code.
        if (isUserSelectLocation) {
            return mSelectCityCode;
        }
        return mAutoCityCode;
    }

    /**
     * 获取定位得到的城市区号Code.
     * @return 返回原始城市区号Code
     */
    public String getAutoCityCode() {
        // Ignores the flag and always returns the located code.
        return mAutoCityCode;
    }

    /**
     * 获取当前的地址Code(区域编码).
     * 注，根据此函数调用时的状态，返回的是如下信息：
     * @return 根据当前状态返回地址Code(区域编码)
     */
    public String getCurrentAddressCode() {
        if (isUserSelectLocation) {
            return mSelectAddressCode;
        }
        return mAutoAddressCode;
    }

    /**
     * 获取当前原始的地址Code(区域编码).
     *
     * @return 获取设备上原始的地址Code（区域编码）
     */
    public String getAutoAddressCode() {
        return mAutoAddressCode;
    }

    /**
     * 获取经度.
     *
     * @return 经度值
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * 获取简单地址(如：新宁路)
     *
     * @return 新宁路
     */
    public String getSimpleAddress() {
        return mSimpleAddress;
    }

    /**
     * 获取纬度.
     *
     * @return 纬度值
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * 设置区/县.
     *
     * @param county 龙虎区/淳化县
     */
    public void setCounty(String county) {
        mCounty = StringUtil.nonNull(county);
    }

    /**
     * 获取区/县.
     * <br>
     * <b>
     * 如果isUserSelectLocation属性为true， 则此选址无效(eg：龙虎区/淳化县)
     * </b>
     *
     * @return 区
     */
    public String getCounty() {
        return mCounty;
    }


    /**
     * 获取真实的 区/县 地址.
     *
     * @return 区/县(eg：龙虎【龙虎区】/淳化县)
     */
    public String getPrivateCounty() {
        // Set only by setPrivateCounty; unlike mCounty, a user selection does not overwrite it and
        // resetLocationData does not clear it.
        return mPrivateCounty;
    }

    /**
     * 设置区 真实的 区/县.
     *
     * @param privateCounty 通过API获取的 县/市 值如: 龙虎区(eg: 龙虎)
     */
    void setPrivateCounty(String privateCounty) {
        mPrivateCounty = StringUtil.nonNull(privateCounty);
        // Also copies the value into mCounty, so getCounty follows the latest fix until a
        // selection or a reset changes it.
        setCounty(privateCounty);
    }

    /**
     * 设置状体描述.
     *
     * @param stateInfoDes .
     */
    void setStateInfoDes(@Nullable String stateInfoDes) {
        // Null or empty marks success for isSuccess; any other text marks failure.
        mStateInfoDes = stateInfoDes;
    }

    /**
     * 设置此次定位结果的纬度,经度,地址.
     *
     * @param latitude          纬度
     * @param longitude         经度
     * @param simpleAddress     简单地址(如：新宁路)
     * @param completionAddress 完整地址(如：哈尔滨市龙虎区新宁路)
     */
    void setLatitudeAndLongitude(double latitude, double longitude,
                                 String simpleAddress, String completionAddress,
                                 String autoAddressCode,
                                 String autoCityCode) {
        // Zero or empty inputs are skipped, so a fix without an address keeps the last known one;
        // a latitude of exactly 0 is never stored here.
        if (0 != latitude) {
            mLatitude = latitude;
        }
        if (0 != longitude) {
            mLongitude = longitude;
        }
        if (!TextUtils.isEmpty(simpleAddress)) {
            mSimpleAddress = simpleAddress;
        }
        if (!TextUtils.isEmpty(completionAddress)) {
            mCompletionAddress = completionAddress;
        }

        if (!TextUtils.isEmpty(autoAddressCode)) {
            mAutoAddressCode = autoAddressCode;
        }

        if (!TextUtils.isEmpty(autoCityCode)) {
            mAutoCityCode = autoCityCode;
        }
    }

    /**
     * reset LocationBean data.
     */
    void resetLocationData() {
        // Only county, city and province are cleared; coordinates, addresses, private county,
        // codes and the user selection stay.
        mCounty = "";
        mCity = "";
        mProvince = "";

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field by field; one mismatch shifts every
        // later read.
        dest.writeString(mStateInfoDes);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mSimpleAddress);
        dest.writeString(mCompletionAddress);
        dest.writeString(mCounty);
        dest.writeString(mPrivateCounty);
        dest.writeString(mCity);
        dest.writeString(mProvince);
        dest.writeDouble(mSelectLatitude);
        dest.writeDouble(mSelectLongitude);
        dest.writeString(mSelectAddress);
        dest.writeByte((byte) (isUserSelectLocation ? 1 : 0));
        dest.writeString(mAutoAddressCode);
        dest.writeString(mSelectAddressCode);
        dest.writeString(mAutoCityCode);
        dest.writeString(mSelectCityCode);
    }
}
