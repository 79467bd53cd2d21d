/*
 * Service Discovery exception that carries a numeric status and, optionally, a wrapped exception,
 * both kept by the superclass. toString renders both on one line, e.g. "...NCRSDException: nStatus
 * = 5, originalException = ...".
 */
package com.norsarel.retail.service;

import com.norsarel.retail.system.ANCRRetailException;

public class       NCRSDException
       extends ANCRRetailException
{
    public NCRSDException(int  nStatus)
    {
        super(nStatus);
    }
        
    public NCRSDException(int         nStatus,
                                  Exception       e)
    {
        super(nStatus, e);
    }

    public String       toString()
    {
        StringBuffer      sb = new StringBuffer();
        
        sb.append(NCRSDException.class.getName()).append(": nStatus = ");
        sb.append(getStatus());
        sb.append(", originalException = ");
        sb.append(getOriginalException());

        return sb.toString();
    }

}
