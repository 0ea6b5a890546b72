/*
 * Stand-in for NotASCIIException of the outside org.renvivel.ohs.core.utilities library, which
 * no registry serves. Paramfile throws it for a file holding a byte outside ASCII.
 */
package org.renvivel.ohs.core.utilities;

public class NotASCIIException extends Exception
{
	public NotASCIIException(String message)
	{
		super(message);
	}
}
