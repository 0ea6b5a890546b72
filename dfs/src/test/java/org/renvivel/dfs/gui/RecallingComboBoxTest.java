/*
 * Checks recall lists for combo boxes: a capped RecallingComboBox, a sorted
 * RecallingComboBoxModel, and a SharedList whose SharedListComboBoxModel views follow it until
 * detached.
 */
package org.renvivel.dfs.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;

import org.junit.Test;
import org.renvivel.dfs.util.SharedList;

public class RecallingComboBoxTest
{
	/**
	 * Copies a model's elements in index order so that whole lists can be compared.
	 */
	private static List<Object> items(ComboBoxModel model)
	{
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getElementAt(i));
		return items;
	}

	@Test
	public void testComboKeepsTheMostRecentEntries()
	{
		RecallingComboBox combo = new RecallingComboBox(false, 3);
		// The empty string and null are not kept; if they were, capacity 3 would have pushed out
		// more than b.
		for (String entry : new String[] { "a", "b", "c", "a", "", null, "d" })
			combo.setText(entry);
		// "a" was chosen again, so "b" is the least recent entry and makes room for "d"
		assertEquals(Arrays.asList("a", "c", "d"), items(combo.getModel()));

		// The true argument sorts the model, so b, c, a are listed as a, b, c.
		RecallingComboBoxModel sorted = new RecallingComboBoxModel(true);
		for (String entry : new String[] { "b", "c", "a" })
			sorted.addElement(entry);
		assertEquals(Arrays.asList("a", "b", "c"), items(sorted));
	}

	@Test
	public void testCombosSharingAListSeeEachOthersEntries()
	{
		SharedList shared = new SharedList();
		shared.setSortList(true);
		RecallingComboBox one = new RecallingComboBox(new SharedListComboBoxModel(shared));
		RecallingComboBox two = new RecallingComboBox(new SharedListComboBoxModel(shared));
		one.setText("b");
		two.setText("a");
		assertEquals(Arrays.asList("a", "b"), items(one.getModel()));
		assertEquals(Arrays.asList("a", "b"), items(two.getModel()));
		// Adding a through the other combo leaves this combo's own text at b.
		assertEquals("b", one.getText());
	}

	@Test
	public void testSharedListDropsLeastRecentAndDetachedModelStopsFollowing()
	{
		SharedList shared = new SharedList();
		shared.setMaxCapacity(2);
		SharedListComboBoxModel model = new SharedListComboBoxModel(shared);
		// a is added again before c, so b is the least recent entry and is dropped at capacity 2.
		// The empty and null entries are not added.
		for (String entry : new String[] { "a", "b", "a", "c", "", null })
			shared.add(entry);
		assertEquals(Arrays.asList("a", "c"), items(model));

		// After detach, the model keeps its last contents and never sees d.
		model.detach();
		shared.add("d");
		assertEquals(Arrays.asList("a", "c"), items(model));

		// Entries a list starts with are recalled and trimmed like added ones
		SharedList given = new SharedList(Arrays.asList("x", "y"));
		given.add("y");
		given.setMaxCapacity(1);
		assertEquals(1, given.size());
		assertEquals("y", given.get(0));
	}
}
