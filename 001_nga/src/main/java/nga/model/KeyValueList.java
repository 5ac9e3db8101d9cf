/*
 * A selectable list of key/value entries: selection by index is inherited, and getSelectedKey and
 * getSelectedValue read the fields of the selected Entry. Entry equality, hashing and ordering use
 * only the key, so two entries with the same key but different values count as equal. format hands
 * both fields to String.format.
 */
package nga.model;

import java.util.Locale;

/**
 * キーと値のペアオブジェクトをもつ選択リストです。
 * 
 * @param <K>
 *            キーの型
 * @param <V>
 *            値の型
 */
public class KeyValueList<K extends Comparable, V> extends SelectableArrayList<KeyValueList<K, V>.Entry> {
    private static final long serialVersionUID = 1L;

    /** 初期容量を設定してリストを生成します。 */
    public KeyValueList(int initialCapacity) {
        super(initialCapacity);
    }

    /** 空のリストを生成します。 */
    public KeyValueList() {
    }

    /** 他のリストをベースにリストを生成します。 */
    public KeyValueList(KeyValueList<K, V> c) {
        super(c);
    }

    /** 指定されたキーと値のペアをもつオブジェクトをリストの最後に追加します。 */
    public void add(K key, V value) {
        add(new Entry(key, value));
    }

    /** 選択中のキーを返します。 */
    public K getSelectedKey() {
        // getSelected returns null when the index is out of range, so both accessors yield null
        // for an empty list or for an index such as -1.
        Entry en = getSelected();
        if (en == null) {
            return null;
        }
        return en.key;
    }

    /** 選択中の値を返します。 */
    public V getSelectedValue() {
        Entry en = getSelected();
        if (en == null) {
            return null;
        }
        return en.value;
    }

    /** キーと値の組をもつリストエントリーです。 */
    public class Entry implements Comparable, Formattable {
        /** キー */
        public K key;
        /** 値 */
        public V value;

        public Entry() {
        }

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /** キーのハッシュ値を返します。 */
        @Override
        public int hashCode() {
            if (key != null) {
                return key.hashCode();
            }
            return 0;
        }

        /** 指定されたオブジェクトと比較の結果 true／false を返します。 */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            // A null key equals only another null key, which matches hashCode returning 0 for it.
            if (key == null) {
                if (((Entry) o).key != null) {
                    return false;
                }
                return true;
            }
            return key.equals(((Entry) o).key);
        }

        /** このオブジェクトのテキスト表現を返します。 */
        @Override
        public String toString() {
            return key + ":" + value;
        }

        /**
         * 指定されたオブジェクトと比較の結果 1,0,-1 のいずれかを返します。
         * 
         * @throws ClassCastException
         *             指定されたオブジェクトのクラスが Entry と互換性がない場合
         */
        public int compareTo(Object o) {
            // A null entry or a null key sorts before a non-null one, and two null keys compare as
            // 0; otherwise the key's own compareTo decides.
            Entry en = (Entry) o;
            if (en == null) {
                return 1;
            }
            if (this.key == null && en.key == null) {
                return 0;
            }
            if (this.key == null && en.key != null) {
                return -1;
            }
            if (this.key != null && en.key == null) {
                return 1;
            }
            return this.key.compareTo(en.key);
        }

        /**
         * フォーマットに対応するキーと値のテキスト表現を返します。
         * String#format(Locale, String, Object...) に key, value の順で引数を渡します。
         */
        public String format(Locale l, String format) {
            // Example: the format "%s=%s" with key 1 and value "x" yields "1=x".
            return String.format(l, format, key, value);
        }
    }
}
