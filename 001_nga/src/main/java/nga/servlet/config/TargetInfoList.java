package nga.servlet.config;

import java.util.ArrayList;

/**
 * ターゲット要素を保持するリストです。
 */
public class TargetInfoList extends ArrayList<TargetInfo> {
    /**
     * Keeps targets in insertion order and allows duplicates.
     */
    private static final long serialVersionUID = 1L;
}
