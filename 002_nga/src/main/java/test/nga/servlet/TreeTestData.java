/*
 * Builds a food tree in the constructor; open later adds children to the selected node when it is
 * expanded.
 */
package test.nga.servlet;

import nga.model.Tree;
import nga.model.TreeNode;

public class TreeTestData extends TestData {

	private Tree<String> tree = new Tree<String>();
	
	public TreeTestData() {
		
		// Meat and vegetable children are added with true, while 魚, 刺身 and 果物 are not, and only 刺身
		// and 果物 get children in open.
		TreeNode<String> root = tree.createRootNode("食料");
		
		TreeNode<String> niku = root.add("肉");
		niku.add("牛", true);
		niku.add("豚", true);
		niku.add("鶏", true);
		
		TreeNode<String> yasai = root.add("野菜");
		yasai.add("きゃべつ", true);
		yasai.add("にんじん", true);
		
		TreeNode<String> sakana = root.add("魚");
		sakana.add("刺身");
		
		root.add("果物");
	}
	
    public void setTree(Tree<String> tree) {
    	this.tree = tree;
    }
    
    public Tree<String> getTree() {
    	return tree;
    }
    
    /**
     * ツリーノードの子ノードを作成する。一度読み込みを行ったノードは実行されない
     */
    public void open() {
    	TreeNode<String> node = tree.getSelectedNode();
        // A loaded node is left as is, so opening it again adds no duplicates; nodes other than 果物
        // or 刺身 get nothing.
        if(node.isLoaded()) {
        	
        }else if (node.getNodeValue().equals("果物")) {
        	node.add("りんご", true);
        	node.add("みかん", true);
        }else if (node.getNodeValue().equals("刺身")) {
        	node.add("トロ", true);
        	TreeNode<String> quahog = node.add("貝");
        	quahog.add("貝柱", true);
        	quahog.add("赤貝", true);
        }
    }
}
