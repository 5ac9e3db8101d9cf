/*
 * Holds one result element: its attributes live in the inherited map, alongside the writer class
 * and an ordered list of target elements.
 */
package nga.servlet.config;

import nga.servlet.spi.ResultWriter;

/**
 * リザルト要素内の要素を保持するクラスです。
 */
public class ResultInfo extends ConfigurationInfo {
    private static final long serialVersionUID = 1L;
    
    private Class<ResultWriter> writer;

    /**
     * @param mi モジュール情報インスタンス
     */
    public ResultInfo(ModuleInfo mi) {
        super(mi);
    }

    /**
     * Created with the instance, so getTargetInfoList never returns null and callers add targets
     * to the returned list directly.
     */
    private TargetInfoList targetInfoList = new TargetInfoList();

    /**
     * リザルト・ライタ・クラス を返します。
     * @return リザルト・ライタ・クラス。
     */
    public Class<ResultWriter> getWriter() {
        return writer;
    }

    /**
     * リザルト・ライタ・クラスを設定します。
     * @param writer リザルト・ライタ・クラス。
     */
    public void setWriter(Class<ResultWriter> writer) {
        this.writer = writer;
    }

    /**
     * ターゲット情報リストを返します。
     * @return ターゲット情報リスト。
     */
    public TargetInfoList getTargetInfoList() {
        return targetInfoList;
    }

    /**
     * forward属性を返します。
     * @return forward属性。
     */
    public String getForward() {
        // Goes through ConfigurationInfo.get, so a forward value whose first character is the
        // module's resource tag is replaced by that resource text.
        return get("forward");
    }
}
