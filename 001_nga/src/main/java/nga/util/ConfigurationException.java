package nga.util;

/**
 * 設定の誤りを表す実行時例外です。
 */
public class ConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @param message 詳細メッセージ
     */
    public ConfigurationException(String message) {
        // Unchecked, so configuration errors propagate without throws clauses.
        super(message);
    }

    /**
     * @param message 詳細メッセージ
     * @param cause 原因となった例外
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
