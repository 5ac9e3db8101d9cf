/*
 * Unit tests of the model classes' selection rules: each test fills a list, history or tree, feeds
 * text to update as a request parameter would, and checks what ends up selected or what is thrown.
 */
package nga.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nga.servlet.WriterUtil;

import org.junit.Test;

public class ModelTest {

	@Test
	public void keyValueListSelectsByIndexTextAndWritesEntriesWithAFormat() throws Exception {
		KeyValueList<String, String> list = new KeyValueList<String, String>();
		list.add("1", "apple");
		list.add("2", "<pear>");
		// The text is read as an index, not a key: "1" picks the second entry, whose key is "2".
		list.update("1");
		assertEquals("2", list.getSelectedKey());
		assertEquals("<pear>", list.getSelectedValue());
		// format escapes for markup, so "<pear>" is written as "&lt;pear&gt;"; with no format an
		// entry comes out as key:value.
		assertEquals("2=&lt;pear&gt;", WriterUtil.format(list.getSelected(), "%s=%s"));
		assertEquals("1:apple", WriterUtil.format(list.get(0)));
		// Index 2 is past the last entry, and the test expects no selection rather than an
		// exception.
		list.update("2");
		assertNull(list.getSelectedKey());
		assertNull(new KeyValueList<String, String>().getSelectedValue());
	}

	@Test
	public void historyKeepsTheNewestFirstUpToItsSize() throws Exception {
		History history = new History(3);
		// Trace with size 3: after c the order is c, b, a; a again moves to the front, giving a,
		// c, b; d then pushes out the oldest, b.
		for (String s : new String[] { "a", "b", "c", "a", "d" }) {
			history.add(s);
		}
		List<String> keys = new ArrayList<String>();
		for (String s : history) {
			keys.add(s);
		}
		assertEquals("[d, a, c]", keys.toString());
		History restored = new History();
		restored.update(history.toString());
		assertEquals(history.toString(), restored.toString());
	}

	@Test
	public void selectableListRejectsTextThatIsNotAnIndex() throws Exception {
		SelectableArrayList<String> list = new SelectableArrayList<String>();
		list.add("x");
		try {
			list.update("x");
			fail();
		} catch (ParseException e) {
			assertEquals(0, list.getSelectedIndex());
		}
	}

	@Test
	public void treeSelectsTheNodeOfTheIdAndTogglesIt() throws Exception {
		Tree<String> tree = new Tree<String>();
		TreeNode<String> root = tree.createRootNode("root");
		TreeNode<String> child = root.add("child");
		TreeNode<String> leaf = child.add("leaf", true);
		// Updating with a node's id selects it and toggles it open or closed, while a leaf stays
		// closed when selected.
		tree.update(child.getId());
		assertSame(child, tree.getSelectedNode());
		assertTrue(child.isOpened());
		tree.update(child.getId());
		assertFalse(child.isOpened());
		tree.update(leaf.getId());
		assertFalse(leaf.isOpened());
		// An unknown id must throw ParseException and leave the earlier selection, leaf, in place.
		try {
			tree.update("no such id");
			fail();
		} catch (ParseException e) {
			assertSame(leaf, tree.getSelectedNode());
		}
	}
}
