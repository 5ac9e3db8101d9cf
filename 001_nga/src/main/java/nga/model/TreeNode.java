/*
 * A node in a Tree that holds an id, a value and its children, plus leaf, opened and loaded flags
 * that drive expansion. Child nodes built from a value are created through the owning tree's
 * createNode and then linked, so their parent points back here. Whether a node is the root is
 * decided by identity against the tree's root node.
 */
package nga.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ツリーのノードクラスです。
 * 
 * @see Tree
 */
public class TreeNode<T> {
    private final Tree<T> tree;
    private String id;
    private T nodeValue;
    private TreeNode<T> parent;
    private List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();
    private boolean leaf;
    private boolean opened;
    private boolean loaded;
    private String nodeType;

    TreeNode(Tree<T> tree, String id, T nodeValue, boolean leaf) {
        this.tree = tree;
        this.id = id;
        this.nodeValue = nodeValue;
        this.leaf = leaf;
    }

    /** ツリーノードの値を返します。 */
    public T getNodeValue() {
        return nodeValue;
    }

    /** ツリーノードのIDを返します。 */
    public String getId() {
        return id;
    }

    /** ツリーノードにノードを追加します。 */
    public void add(TreeNode<T> node) {
        // The parent link is overwritten, and the node is not removed from the children of any
        // earlier parent.
        node.parent = this;
        children.add(node);
    }

    /** ツリーノードにノード値を保持したノードを追加します。 */
    public TreeNode<T> add(T nodeValue) {
        return add(nodeValue, false);
    }

    /** ツリーノードにノード値を保持したノードを追加します。 */
    public TreeNode<T> add(T nodeValue, boolean leaf) {
        // The owning tree builds the node from the value and the leaf flag; this node only links
        // it in as a child.
        TreeNode<T> node = tree.createNode(nodeValue, leaf);
        add(node);
        return node;
    }

    /** 下位のノードリストを返します。 */
    public List<TreeNode<T>> getChildren() {
        return children;
    }

    /** 親ノードを返します。 */
    public TreeNode<T> getParent() {
        return parent;
    }

    /** このノードが子ノードをもたないノードか判定します。 */
    public boolean isLeaf() {
        return leaf;
    }

    /** このノードが子ノードをもつノードか判定します。 */
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** このノードのすべての子ノードがロード済みに設定されます。 */
    public void setLoaded() {
        // The flag matters only for a non-leaf node that has no children yet, because isLoaded
        // already reports true once any child has been added.
        loaded = true;
    }

    /** このノードのすべての子ノードがロード済みか判定します。 */
    public boolean isLoaded() {
        // 葉ノード、子ノードあり、もしくはロード済みに設定済みの場合は「ロード済み」とみなす
        return isLeaf() || hasChildren() || loaded;
    }

    /** ノードタイプを設定します。 */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /** ノードタイプを返します。 */
    public String getNodeType() {
        return nodeType;
    }

    /** このノードが開いた状態かどうかを返します。 */
    public boolean isOpened() {
        return this.opened;
    }

    /** このノードに関連づく子ノードを開いた状態に設定します。ただし子を持たないノードには影響しません。 */
    public void setOpened(boolean opened) {
        // A leaf node keeps opened at false, so select has no effect on it.
        if (!isLeaf()) {
            this.opened = opened;
        }
    }

    /** このノードを選択します。これによって開かれたノードは閉じ、閉じられたノードは開きます。 */
    public void select() {
        setOpened(!isOpened());
    }

    /** このノードはルートノードかどうかを返します。 */
    public boolean isRootNode() {
        return tree.getRootNode() == this;
    }
}
