/*
 * Read-only record of one account-flow entry: there are no setters or constructors, so the fields
 * are filled only from outside the class, and until then each String getter returns null and
 * getTotalAmount returns 0.0.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 账户流水: one record of the account flow; tradeType is "01" to "08".
 */
public class FlowDetails {

    private String id;
    private String outOrderNo;
    private String tradeType;
    private double totalAmount;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
