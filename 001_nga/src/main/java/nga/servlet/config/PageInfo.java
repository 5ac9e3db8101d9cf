package nga.servlet.config;

/**
 * ページに関する情報を保持するクラスです。
 */
public class PageInfo {
    private String id;
    /**
     * Null until setPageClass is called. RequestInfo.getPageClass reads this value for pages
     * defined in the module.
     */
    private Class pageClass;

    /**
     * @param pageId ページID。
     */
    public PageInfo(String pageId) {
        setId(pageId);
    }

    /**
     * ページidを返します。
     * @return ページid。
     */
    public String getId() {
        return id;
    }

    /**
     * ページidを設定します。
     * @param pageId ページid。
     */
    public void setId(String pageId) {
        id = pageId;
    }

    /**
     * ページクラスを返します。
     * @return ページクラス。
     */
    public Class getPageClass() {
        return pageClass;
    }

    /**
     * ページクラスを設定します。
     * @param pageClass ページクラス。
     */
    public void setPageClass(Class pageClass) {
        this.pageClass = pageClass;
    }
}
