/*
 * Old-package serializable class whose public name carries the value to upgrade.
 */
package org.renvivel.dfs.io.v1;

import java.io.Serializable;

public class Sample implements Serializable
{
	public String name;
}
