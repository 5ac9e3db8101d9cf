/*
 * Writes only the selected node of the Tree held by the target value, and tags the element with
 * that node's id as node-id when a node is selected.
 */
package nga.servlet.dsp.writer;

import java.io.IOException;

import javax.servlet.ServletException;

import nga.model.Tree;

/**
 * Treeの選択ノードを出力.
 */
public class TreeNodeWriter extends TreeWriter
{
	@Override
	public void writeAttribute() throws IOException, ServletException
	{
		Tree tree = (Tree)targetValue.getValue();
		if( tree.getSelectedNode() != null ){
			attr( "node-id", tree.getSelectedNode().getId() );
		}
	}
	
	@Override
	public void write() throws IOException
	{
		init();
		Tree tree = (Tree)targetValue.getValue();
		printNode( tree.getSelectedNode() );
	}
}
