/*
 * An ArrayList that also holds a selected index, starting at 0, which can be set directly or
 * parsed from text through update.
 */
package nga.model;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList のインターフェースを提供する選択機能付きのリストです。
 */
public class SelectableArrayList<E> extends ArrayList<E> implements SelectableList<E>, UpdatableByText {
    private static final long serialVersionUID = 1L;
    private int selectedIndex = 0;

    public SelectableArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public SelectableArrayList() {
    }

    public SelectableArrayList(Collection<E> c) {
        super(c);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public E getSelected() {
        // setSelectedIndex does not check the index, so an out-of-range value is kept and only
        // shows up here as null.
        if (selectedIndex < 0 || selectedIndex >= size()) {
            return null;
        }
        return get(selectedIndex);
    }

    /** 選択位置のテキスト表現を参照し反映します。 */
    public void update(String value) throws ParseException {
        try {
            setSelectedIndex(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // Non-numeric text is reported as a ParseException at offset 0, carrying the
            // exception's class name.
            throw new ParseException(e.getClass().getName(), 0);
        }
    }
}
