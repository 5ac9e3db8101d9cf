/*
 * Writes the Tree held by the target value as nested n elements, starting from the root. Each
 * element carries the node's ID, formatted value, leaf and opened flags and type. Child nodes are
 * written recursively inside their parent.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

import nga.model.Tree;
import nga.model.TreeNode;

/**
 * Treeを出力するクラスです。
 * 各ノードを n 要素（id, value, leaf, opened, type 属性）として子ノードとともに入れ子で出力します。
 */
public class TreeWriter extends TargetValueWriter {

    /** ノード値の書式 */
    private String format;

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#isContainer()
     */
    @Override
    public boolean isContainer() {
        return true;
    }

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#isCdataSection()
     */
    @Override
    public boolean isCdataSection() {
        return false;
    }

    /** 出力の準備をします。 */
    protected void init() {
        // The format is read from the target definition on every write, and printNode then uses it
        // for each node's value.
        format = getFormat(targetValue.getTargetInfo());
    }

    /** ノードを子ノードとともに出力します。 */
    protected void printNode(TreeNode node) {
        if (node == null) {
            // A tree without a root node writes nothing.
            return;
        }
        print("<n");
        attr("id", node.getId());
        attr("value", node.getNodeValue(), format);
        attr("leaf", node.isLeaf());
        attr("opened", node.isOpened());
        attr("type", node.getNodeType());
        // A node without children is written as a self-closing element. Otherwise its children
        // follow in the order getChildren gives them, and recursion depth equals tree depth.
        if (!node.hasChildren()) {
            println("/>");
            return;
        }
        println(">");
        for (Object child : node.getChildren()) {
            printNode((TreeNode) child);
        }
        println("</n>");
    }

    /* (非 Javadoc)
     * @see nga.servlet.dsp.writer.TargetValueWriter#write()
     */
    @Override
    public void write() throws IOException {
        // init has to run first, because printNode reads the format field it sets.
        init();
        printNode(((Tree) targetValue.getValue()).getRootNode());
    }
}
