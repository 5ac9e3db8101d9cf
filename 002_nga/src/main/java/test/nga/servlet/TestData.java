/*
 * Plain mutable bean of a number, two texts and a date, each with a getter and setter and no other
 * logic; num starts at 0, the others at null.
 */
package test.nga.servlet;

import java.util.Date;

public class TestData {

    private int num;

    private String text;

    private String name;

    private Date date;

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
