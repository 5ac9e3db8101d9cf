/*
 * Keeps a most-recent-first list of strings capped at maxSize, and round-trips it through
 * tab-separated text: toString writes the size and then each entry, and update reads that form
 * back. add moves an existing entry to the front, or drops the oldest one when the list is full.
 * setMaxSize, which update also calls, always empties the list first.
 */
package nga.model;

import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * 履歴情報を管理します。
 */
public class History implements Iterable<String>, UpdatableByText {
    private final static String DELIM = "\t";
    private LinkedList<String> list = new LinkedList<String>();
    private int maxSize = 10;

    public History() {
    }

    public History(int maxSize) {
        setMaxSize(maxSize);
    }

    /** 履歴最大サイズを設定します。 */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        list.clear();
    }

    /** 履歴最大サイズを返します。 */
    public int getMaxSize() {
        return maxSize;
    }

    /** 履歴リストの先頭に指定されたオブジェクトを追加します。すでにリストに存在する場合は先頭に移動します。 */
    public void add(String o) {
        // Tabs are stripped so that an entry cannot split into extra tokens in the text form; for
        // example "a\tb" is stored as "ab".
        int t = o.indexOf(DELIM);
        if (t > -1) {
            o = o.replaceAll(DELIM, "");
        }
        // remove returns true when the value was already present, so only a new entry can push the
        // last one out.
        if (!list.remove(o)) {
            if (list.size() == getMaxSize()) {
                list.removeLast();
            }
        }
        list.addFirst(o);
    }

    /** この履歴リスト要素を反復するイテレータを返します。 */
    public Iterator<String> iterator() {
        return list.iterator();
    }

    /** 指定されたテキストで履歴リストを更新します。 */
    public void update(String value) throws ParseException {
        if (value == null || value.length() == 0) {
            return;
        }
        StringTokenizer st = new StringTokenizer(value, DELIM);
        setMaxSize(Integer.parseInt(st.nextToken()));
        while (st.hasMoreTokens()) {
            // テキストは新しい順なので、古いものを末尾に追加します。
            String o = st.nextToken();
            if (list.size() < getMaxSize() && !list.contains(o)) {
                list.addLast(o);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With max 3 and entries a, b, the output is "3\ta\tb\t", including a trailing tab.
        sb.append(getMaxSize()).append(DELIM);
        for (String s : this) {
            sb.append(s).append(DELIM);
        }
        return sb.toString();
    }
}
