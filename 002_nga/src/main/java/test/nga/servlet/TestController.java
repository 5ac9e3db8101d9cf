/*
 * Test handlers: countup adds one to the counter, and download replaces the data's list with
 * freshly generated rows.
 */
package test.nga.servlet;

import java.util.Date;

import nga.model.SelectableArrayList;

public class TestController {

    /**
     * カウントアップ
     */
    public void countup(TestData data) {

        data.setNum(data.getNum() + 1);
    }

    /**
     * ダウンロード
     */
    public void download(TestData2 data) {
        SelectableArrayList<TestData> list = new SelectableArrayList<TestData>();

        // Makes 100 rows numbered 0 to 99, each copying the request text and stamped with the
        // current time.
        for (int i = 0; i < 100; i++) {
            TestData line = new TestData();
            line.setNum(i);
            line.setText(data.getText());
            line.setDate(new Date());
            list.add(line);
        }

        data.setList(list);
    }
}
