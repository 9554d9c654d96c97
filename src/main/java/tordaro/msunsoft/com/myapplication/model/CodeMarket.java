/*
 * Mutable holder for one points-market goods with no logic of its own: values go in through the
 * setters and come out through the getters. createBy, createTime, modifyBy, modifyTime, onLine,
 * sortNumber, banners and information have a setter but no getter, so this class never hands them
 * back.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 积分商城商品: one goods of the points market.
 */
public class CodeMarket {

    private String id;
    private String createBy;
    private String createTime;
    private String modifyBy;
    private String modifyTime;
    private String name;
    private String explainText;
    private String onLine;
    /**
     * integral, price and sortNumber are primitive doubles, so a value that was never set reads as
     * 0.0 rather than null, unlike the object-typed fields.
     */
    private double integral;
    private double price;
    private double sortNumber;
    /**
     * The nested picture objects stay null until set, so getHeadImg can return null.
     */
    private HeadImg headImg;
    private Banners banners;
    private Information information;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExplainText() {
        return explainText;
    }

    public void setExplainText(String explainText) {
        this.explainText = explainText;
    }

    public void setOnLine(String onLine) {
        this.onLine = onLine;
    }

    public double getIntegral() {
        return integral;
    }

    public void setIntegral(double integral) {
        this.integral = integral;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSortNumber(double sortNumber) {
        this.sortNumber = sortNumber;
    }

    public HeadImg getHeadImg() {
        return headImg;
    }

    public void setHeadImg(HeadImg headImg) {
        this.headImg = headImg;
    }

    public void setBanners(Banners banners) {
        this.banners = banners;
    }

    public void setInformation(Information information) {
        this.information = information;
    }
}
