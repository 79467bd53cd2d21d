package com.norsarel.retail.service;

/**
 * Maps to a search request
 * 
 */
public class NCRSDFindProviderToken
{
    /**
     * Zero until setSearchID is called. Tokens can only be created inside this package.
     */
    private int                      nSearchID;

    /**
     * Package-private constructor
     */
    NCRSDFindProviderToken()
    {
    }

    
    /**
     * Returns the request ID of this search request
     * 
     * @return the request ID of this search request
     */
    int                   getSearchID()
    {
        return nSearchID;
    }
    
    
    /**
     * Sets the request ID of this search request
     * 
     * @param nSearchID - The request ID of this search request
     */
    void               setSearchID(int  nSearchID)
    {
        this.nSearchID = nSearchID;
    }
}
