package org.renvivel.dfs.services;

/**
 * Exception thrown when a service or one of its handlers fails.
 */
public class ServiceException extends Exception
{
    /**
     * AssociationService passes several joined handler reports here as one message.
     */
    public ServiceException(String message)
    {
        super(message);
    }
}
