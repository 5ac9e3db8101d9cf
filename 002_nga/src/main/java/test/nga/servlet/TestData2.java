/*
 * Text plus a selectable list of TestData rows; updateText copies the selected row's number into
 * the text.
 */
package test.nga.servlet;

import nga.model.SelectableList;

public class TestData2 {

    private String text;

    private SelectableList<TestData> list;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public SelectableList<TestData> getList() {
        return list;
    }

    public void setList(SelectableList<TestData> list) {
        this.list = list;
    }

    /**
     * Needs the list set first, as TestController.download does; a selected row numbered 42 gives
     * text 42.
     */
    public void updateText() {
        text = String.valueOf(list.getSelected().getNum());
    }
}
