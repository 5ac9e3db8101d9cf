package nga.model;

import java.util.List;

/**
 * 選択機能付きのリストインターフェースです。
 * 
 * @param <E>
 *            List のオブジェクト型
 */
public interface SelectableList<E> extends List<E>, UpdatableByText {
    /** 選択位置を設定します。 */
    public void setSelectedIndex(int index);

    /** 選択位置を返します。 */
    public int getSelectedIndex();

    /** 選択中のオブジェクトを返します。 */
    public E getSelected();
}
