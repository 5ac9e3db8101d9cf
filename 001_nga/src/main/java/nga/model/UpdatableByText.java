package nga.model;

import java.text.ParseException;

/**
 * 指定されたテキスト文字列でインスタンスの値を更新できることを表すインターフェースです。
 */
public interface UpdatableByText {
    /** 指定されたテキスト文字列インスタンスの値を反映します。 */
    public void update(String value) throws ParseException;
}
