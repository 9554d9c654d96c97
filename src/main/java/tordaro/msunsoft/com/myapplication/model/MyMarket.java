/*
 * Holder for one points-exchange record, mostly read-only from this class: the fields are filled
 * from outside and read through getters. Only headurl and goodsname also have setters, so those
 * two can be supplied or replaced after the rest is filled.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 兑换记录: one points exchange of the user.
 */
public class MyMarket {

    private String goodsId;
    private String createTime;
    /**
     * goodsNumber and integralSum are primitive doubles and read 0.0 when never filled.
     */
    private double goodsNumber;
    private double integralSum;
    private String linkman;
    private String phone;
    private String address;
    private String modifyBy;
    private String code;
    private String headurl;
    private String goodsname;

    public String getGoodsId() {
        return goodsId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getGoodsNumber() {
        return goodsNumber;
    }

    public double getIntegralSum() {
        return integralSum;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public String getCode() {
        return code;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }
}
