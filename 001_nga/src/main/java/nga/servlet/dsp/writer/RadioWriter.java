/*
 * Renders a radio button by reusing CheckBoxWriter with the type radio and no onchange script.
 * setValue writes the target's value setting, or its id when that is unset, and adds checked when
 * it matches the current value.
 */
package nga.servlet.dsp.writer;

import nga.servlet.config.TargetInfo;
import nga.util.Checker;

/**
 * ラジオボタンを出力するクラスです。
 *
 */
public class RadioWriter extends CheckBoxWriter {

	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.CheckBoxWriter#getOnchangeScript()
	 */
	protected String getOnchangeScript() {
		return "";
	}
	
	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.CheckBoxWriter#getType()
	 */
	protected String getType() {
		return "radio";
	}
	
	/* (非 Javadoc)
	 * @see nga.servlet.dsp.writer.CheckBoxWriter#setValue()
	 */
	protected void setValue() {
		
		TargetInfo ti = targetValue.getTargetInfo();
		
		Object checkedValue = targetValue.getValue();
		// Non-string values are compared by their text, so Integer 2 checks the button whose value
		// is "2".
		if (checkedValue != null && !(checkedValue instanceof String)) {
			checkedValue = checkedValue.toString();
		}
		
		String value = ti.get("value", ti.getId());
		
		attr("value", value);
		if (Checker.equals(checkedValue, value)) {
			attr("checked", "checked");
		}
	}	
}
