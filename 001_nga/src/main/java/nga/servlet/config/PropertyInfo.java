package nga.servlet.config;

/**
 * プロパティ要素を保持するクラスです。
 */
public class PropertyInfo extends ConfigurationInfo implements Comparable {
    private static final long serialVersionUID = 1L;

    /**
     * @param mi モジュール情報インスタンス
     */
    public PropertyInfo(ModuleInfo mi) {
        super(mi, 20);
        // Starts with an empty name. An empty value skips the resource-tag lookup in get, so
        // compareTo, equals and hashCode work before a real name is set.
        setName("");
    }

    /**
     * プロパティ名称を返します。
     * @return プロパティ名称。
     */
    public String getName() {
        return get("name");
    }

    /**
     * プロパティ名称を設定します。
     * @param name プロパティ名。
     */
    public void setName(String name) {
        put("name", name);
    }

    /* (非 Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Ordering, equality and hash use only the resolved name, so they stay consistent with
        // each other.
        return getName().compareTo(((PropertyInfo) o).getName());
    }

    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            return getName().equals(((PropertyInfo) o).getName());
        }
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
