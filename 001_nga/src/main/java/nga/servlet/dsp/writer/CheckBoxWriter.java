/*
 * Writes a check box as attributes on the target element, with the label as its content.
 * Subclasses can change the input type and the change script.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * チェックボックスを出力するクラスです。
 * ターゲット要素に入力要素の属性（type, value, checked, onchange）を出力し、内容にラベルを出力します。
 */
public class CheckBoxWriter extends TargetValueWriter {

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#isCdataSection()
     */
    public boolean isCdataSection() {
        return false;
    }

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#writeAttribute()
     */
    public void writeAttribute() throws IOException, ServletException {
        attr("type", getType());
        setValue();
        String script = getOnchangeScript();
        // An empty script leaves out the onchange attribute, so a subclass can turn it off by
        // returning "".
        if (script.length() > 0) {
            attr("onchange", script);
        }
    }

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#write()
     */
    public void write() throws IOException, ServletException {
        // The label is written only when printErrorValue returns false.
        if (!printErrorValue()) {
            format(getLabel(targetValue.getTargetInfo(), targetValue.getResultObject()));
        }
    }

    /** 値の変更時に実行するスクリプトを返します。チェック状態を値に反映します。 */
    protected String getOnchangeScript() {
        return "this.value=this.checked;";
    }

    /** 入力要素の種類を返します。 */
    protected String getType() {
        return "checkbox";
    }

    /** 値（"true" または "false"）を出力し、値が真の場合はチェック状態を出力します。 */
    protected void setValue() {
        Object value = targetValue.getValue();
        // Boolean.parseBoolean ignores case, so "TRUE" checks the box. Any other text, such as
        // "yes", and null leave it unchecked. The value attribute is therefore always "true" or
        // "false".
        boolean checked = value != null && Boolean.parseBoolean(value.toString());
        attr("value", String.valueOf(checked));
        if (checked) {
            attr("checked", "checked");
        }
    }
}
