/*
 * Models one order record from an order-information lookup, built from JSON by Gson through
 * objectFromData and then read or changed through plain getters and setters. Fields are private
 * and are filled by Gson by field name, so each JSON key must match a field exactly. Most fields
 * are strings, including state and time values, while startToEmployer and startToWorker are ints.
 * No value is checked or converted, so states and times keep whatever text the JSON held.
 */
package tordaro.msunsoft.com.myapplication.model;

import com.google.gson.Gson;

/***
 *
 *工头到情求报价  查看订单信息接口的订单对象 属性
 */
public class WorkInfoOrder {

    private String id;
    private String commentState;
    private String orderState;
    private String workerId;
    private String toWorkerTime;
    private String tagToEmployer;
    private String tagToWorker;
    /**
     * Int fields default to 0 when the JSON omits them, so 0 cannot be told apart from an absent
     * value.
     */
    private int startToEmployer;
    private int startToWorker;
    private String toEmployerTime;

    /**
     * Gson returns null for null input and throws JsonSyntaxException on malformed JSON; unknown
     * keys are ignored and missing string keys stay null.
     */
    public static WorkInfoOrder objectFromData(String str) {

        return new Gson().fromJson(str, WorkInfoOrder.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Delegates to Object.equals, so two orders are equal only when they are the same instance,
     * even if every field matches; hashCode is likewise inherited.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCommentState() {
        return commentState;
    }

    public void setCommentState(String commentState) {
        this.commentState = commentState;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public String getToWorkerTime() {
        return toWorkerTime;
    }

    public void setToWorkerTime(String toWorkerTime) {
        this.toWorkerTime = toWorkerTime;
    }

    public String getTagToEmployer() {
        return tagToEmployer;
    }

    public void setTagToEmployer(String tagToEmployer) {
        this.tagToEmployer = tagToEmployer;
    }

    public String getTagToWorker() {
        return tagToWorker;
    }

    public void setTagToWorker(String tagToWorker) {
        this.tagToWorker = tagToWorker;
    }

    public int getStartToEmployer() {
        return startToEmployer;
    }

    public void setStartToEmployer(int startToEmployer) {
        this.startToEmployer = startToEmployer;
    }

    public int getStartToWorker() {
        return startToWorker;
    }

    public void setStartToWorker(int startToWorker) {
        this.startToWorker = startToWorker;
    }

    public String getToEmployerTime() {
        return toEmployerTime;
    }

    public void setToEmployerTime(String toEmployerTime) {
        this.toEmployerTime = toEmployerTime;
    }
}
