/*
 * Serializable carrier for one order and, reusing the same class, one saved address, with no logic
 * beyond getters and setters. Serializable lets an instance travel inside an Intent or Bundle, and
 * every field is a String, double or Double, so it serializes with no extra work. The location and
 * contact fields have setters, so a caller can fill an order before sending it, while the work,
 * goods and from/to fields have getters only and are filled from outside.
 */
package tordaro.msunsoft.com.myapplication.model;

import java.io.Serializable;

/**
 * 订单信息: one order as the order lists and details read it, and one saved address
 * (the address list fills userName, telNumber, provinceName, cityName, countyName, detailInfo).
 */
public class OrderInfor implements Serializable {

    /**
     * id and orderId are separate values; both can be read, but only orderId can be set here.
     */
    private String id;
    private String orderId;
    private String orderType;
    private String orderTypeName;
    /**
     * orderState and commentState are Strings with setters, so a screen can change them locally;
     * nothing here checks the value.
     */
    private String orderState;
    private String commentState;
    private String role;
    private String createTime;
    private String province;
    private String city;
    private String area;
    private String address;
    private String house;
    /**
     * longitude and latitude are held as Strings, so callers must parse them before doing any
     * arithmetic, and an unset value is null rather than 0.
     */
    private String longitude;
    private String latitude;
    private String linkman;
    private String sex;
    private String phone;
    /**
     * These address-list fields have getters only, so an address entry is only read through this
     * class and never built by it.
     */
    private String userName;
    private String telNumber;
    private String provinceName;
    private String cityName;
    private String countyName;
    private String detailInfo;
    private String number;
    private String skillGrade;
    private String materialType;
    /**
     * numberOfPeople, workBegin and workEnd are Strings, so counts and times arrive as text that
     * callers must parse.
     */
    private String numberOfPeople;
    private String workBegin;
    private String workEnd;
    /**
     * salary is a primitive double that reads 0.0 when absent, while workerSalary is a String;
     * they are separate values and neither is derived from the other here.
     */
    private double salary;
    private String workerSalary;
    private String describeText;
    private String goodsName;
    private String receivingTime;
    private String goodsType;
    private String goodsWeight;
    private String insuranceType;
    private String getGoodsTime;
    /**
     * The from* and to* groups hold the two ends of an order, each with an address, house, contact
     * and phone, all getters only.
     */
    private String fromAddress;
    private String fromHouse;
    private String fromLinkman;
    private String fromPhone;
    private String toAddress;
    private String toHouse;
    private String toLinkman;
    private String toPhone;
    /**
     * distance is a boxed Double, so getDistance returns null when it was never set. setDistance
     * takes a primitive double, so once it is set through this class it can't be null again.
     */
    private Double distance;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getCommentState() {
        return commentState;
    }

    public void setCommentState(String commentState) {
        this.commentState = commentState;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public String getNumber() {
        return number;
    }

    public String getSkillGrade() {
        return skillGrade;
    }

    public String getMaterialType() {
        return materialType;
    }

    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public String getWorkBegin() {
        return workBegin;
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public double getSalary() {
        return salary;
    }

    public String getWorkerSalary() {
        return workerSalary;
    }

    public String getDescribeText() {
        return describeText;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getReceivingTime() {
        return receivingTime;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public String getGoodsWeight() {
        return goodsWeight;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public String getGetGoodsTime() {
        return getGoodsTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromHouse() {
        return fromHouse;
    }

    public String getFromLinkman() {
        return fromLinkman;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getToHouse() {
        return toHouse;
    }

    public String getToLinkman() {
        return toLinkman;
    }

    public String getToPhone() {
        return toPhone;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
