/*
 * Holds one chosen piece of work as eleven plain String fields, each with a getter and setter and
 * no checks, so it can travel between screens as a Serializable extra in an Intent or Bundle.
 */
package tordaro.msunsoft.com.myapplication.ui.home.data;

import java.io.Serializable;

/**
 * The work chosen on TypeActivity or ContractActivity, handed back to the construction forms.
 */
public class ContractSelect implements Serializable {

    /**
     * Every field starts null and stays null until its setter runs; the getters hand back exactly
     * what was stored.
     */
    private String orderType;
    private String name;
    private String skillGrade;
    private String materialType;
    /**
     * Kept as text, not a number, so a reader must parse it and handle null or non-numeric input
     * itself.
     */
    private String numberOfPeople;
    /**
     * Nothing here ties a begin value to its end value or checks their format; any ordering rule
     * must be kept by the screens that fill them.
     */
    private String workBegin;
    private String workEnd;
    private String oneDayBegin;
    private String oneDayEnd;
    /**
     * Text as entered; any arithmetic on it needs parsing first.
     */
    private String salary;
    private String describeText;

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkillGrade() {
        return skillGrade;
    }

    public void setSkillGrade(String skillGrade) {
        this.skillGrade = skillGrade;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(String numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public String getWorkBegin() {
        return workBegin;
    }

    public void setWorkBegin(String workBegin) {
        this.workBegin = workBegin;
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public void setWorkEnd(String workEnd) {
        this.workEnd = workEnd;
    }

    public String getOneDayBegin() {
        return oneDayBegin;
    }

    public void setOneDayBegin(String oneDayBegin) {
        this.oneDayBegin = oneDayBegin;
    }

    public String getOneDayEnd() {
        return oneDayEnd;
    }

    public void setOneDayEnd(String oneDayEnd) {
        this.oneDayEnd = oneDayEnd;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getDescribeText() {
        return describeText;
    }

    public void setDescribeText(String describeText) {
        this.describeText = describeText;
    }
}
