/*
 * Keeps a tree's nodes in a map keyed by generated string IDs and tracks one root and one selected
 * node. Every node is created through createNode, which registers it under the next free ID.
 * update takes a node ID as text, records that node as selected and tells the node it is selected.
 */
package nga.model;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ツリーです。ツリーに属するノードを生成し、IDで管理します。
 * テキスト（ノードID）で更新するとそのノードを選択します。
 * 
 * @see TreeNode
 */
public class Tree<T> implements UpdatableByText {
    private Map<String, TreeNode<T>> nodeMap = new HashMap<String, TreeNode<T>>();
    private TreeNode<T> rootNode;
    private TreeNode<T> selectedNode;

    /** ノード値を保持したルートノードを生成します。 */
    public TreeNode<T> createRootNode(T nodeValue) {
        rootNode = createNode(nodeValue, false);
        return rootNode;
    }

    /** ノード値を保持した、ツリー内で一意なIDをもつノードを生成します。 */
    public TreeNode<T> createNode(T nodeValue, boolean leaf) {
        // The ID is the count of nodes created so far, so IDs run "0", "1", "2", and so on. They
        // stay unique because nothing is ever removed from the map. If createRootNode is the first
        // call, the root gets "0".
        String id = String.valueOf(nodeMap.size());
        TreeNode<T> node = new TreeNode<T>(this, id, nodeValue, leaf);
        nodeMap.put(id, node);
        return node;
    }

    /** ルートノードを返します。 */
    public TreeNode<T> getRootNode() {
        return rootNode;
    }

    /** 選択中のノードを返します。 */
    public TreeNode<T> getSelectedNode() {
        return selectedNode;
    }

    /** 指定されたIDのノードを選択します。 */
    public void update(String nodeId) throws ParseException {
        TreeNode<T> node = nodeMap.get(nodeId);
        if (node == null) {
            // An ID that was never issued is reported as a parse failure at offset 0, and the
            // current selection stays as it was.
            throw new ParseException(nodeId, 0);
        }
        selectedNode = node;
        node.select();
    }
}
