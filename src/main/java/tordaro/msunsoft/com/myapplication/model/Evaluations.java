/*
 * Plain mutable holder for one tag: its name, an integer value and a sort number, each reachable
 * both as a public field and through matching getters and setters.
 */
package tordaro.msunsoft.com.myapplication.model;

public class Evaluations {
    public int tagValue;

    public int getTagValue() {
        return tagValue;
    }

    public void setTagValue(int tagValue) {
        this.tagValue = tagValue;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int sortNumber;

    public String tagName;
    public String getTagName () {
        return this.tagName;
    }
    public void setTagName (String tagName) {
        this.tagName = tagName;
    }
}
