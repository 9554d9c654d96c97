/*
 * Holder for one work type: code and name can be both set and read, while isGrade and text have
 * setters only, so this class never returns them.
 */
package tordaro.msunsoft.com.myapplication.model;

/**
 * 工种: one trade or work type of the order forms.
 */
public class TypeModel {

    private String code;
    private String isGrade;
    private String name;
    private String text;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsGrade(String isGrade) {
        this.isGrade = isGrade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
