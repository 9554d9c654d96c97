/*
 * Read-only message record with getters only; orderId and orderType tie a message to an order, and
 * each field is null until filled from outside the class.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 消息: one message of the user.
 */
public class MesaageModel {

    private String title;
    private String content;
    private String orderId;
    private String orderType;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }
}
