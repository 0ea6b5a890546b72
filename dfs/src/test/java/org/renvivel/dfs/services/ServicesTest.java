/*
 * Checks two singleton services. Image display stops at the first handler returning true, while
 * association calls every handler and reports failures afterwards. Both services outlive a test,
 * so each test removes its handlers in finally, and calls records invocations in order.
 */
package org.renvivel.dfs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvivel.dfs.services.data.AssociationHandler;
import org.renvivel.dfs.services.data.AssociationNode;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;
import org.renvivel.dfs.services.gui.FileImageDisplayHandler;
import org.renvivel.dfs.services.gui.FileImageDisplayService;

public class ServicesTest
{
	private List<String> calls = new ArrayList<String>();

	@Test
	public void testDisplayGoesToTheFirstHandlerThatTakesIt() throws Exception
	{
		FileImageDisplayService service = FileImageDisplayService.getInstance();
		// calls.add returns true, so refuses records its call yet returns false, while takes
		// returns true.
		FileImageDisplayHandler refuses = (files, newWindow) -> calls.add("refuses") && false;
		FileImageDisplayHandler takes = (files, newWindow) -> calls.add("takes " + files[0] + " " + newWindow);
		service.addFileImageDisplayHandler(refuses);
		service.addFileImageDisplayHandler(takes);
		try {
			service.displayFile(new String[] { "a.fits" }, true);
			assertEquals(Arrays.asList("refuses", "takes a.fits true"), calls);

			// With only refuses left, no handler takes the images and displayFile throws
			// ServiceException.
			service.removeFileImageDisplayHandler(takes);
			try {
				service.displayFile(new String[] { "a.fits" }, false);
				fail("no handler took the images");
			} catch (ServiceException expected) {
			}
		} finally {
			service.removeFileImageDisplayHandler(refuses);
			service.removeFileImageDisplayHandler(takes);
		}
	}

	/**
	 * Records its name with the first node's address, and throws when named failing.
	 */
	private class Handler implements AssociationHandler
	{
		private String name;

		Handler(String name) {
			this.name = name;
		}

		public void processNodes(AssociationNode[] data) throws ServiceException {
			calls.add(name + " " + ((FileAssociationNode) data[0]).getAddress());
			if (name.equals("failing"))
				throw new ServiceException("cannot classify");
		}

		public void addFiles(File[] nodes) {
		}

		public void removeFiles(File[] nodes) {
		}
	}

	@Test
	public void testAssociationRunsEveryHandlerThenReportsFailures()
	{
		AssociationService service = AssociationService.getInstance();
		Handler failing = new Handler("failing"), working = new Handler("working");
		service.addAssociationHandler(failing);
		service.addAssociationHandler(working);
		try {
			// failing throws first, yet working is still called, and the ServiceException raised
			// afterwards carries failing's message.
			service.processNodes(new AssociationNode[] { new FileAssociationNode(new File("a.fits")) });
			fail("the failure was not reported");
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cannot classify"));
		} finally {
			service.removeAssociationHandler(failing);
			service.removeAssociationHandler(working);
		}
		// Checked after cleanup, so the order shows that both handlers ran with failing first.
		assertEquals(Arrays.asList("failing a.fits", "working a.fits"), calls);
	}
}
