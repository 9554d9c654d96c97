/*
 * Read-only settlement entry; percentage is a boxed Double, so it can be null and callers must
 * check it before unboxing.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 结算记录: one daily settlement of an order.
 */
public class HistoryModel {

    private Double percentage;
    private String forDate;

    public Double getPercentage() {
        return percentage;
    }

    public String getForDate() {
        return forDate;
    }
}
