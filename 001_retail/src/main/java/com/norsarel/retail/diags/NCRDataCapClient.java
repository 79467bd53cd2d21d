/*
 * Per-module trace client that forwards filtered trace lines to a shared NCRDataCapMaster. The
 * constructor takes a reference on the master; terminate reports the client offline, releases that
 * reference once and nulls the field, so later terminate and trace calls do nothing. Mask and
 * level both start at 0, so nothing is traced until both are set. Each shorter trace overload
 * fills in no flag, an empty extra string and no bytes, then calls the full version.
 */
package com.norsarel.retail.diags;

public class NCRDataCapClient
{
    private NCRDataCapMaster DCMaster;
    private String sModuleName;
    private int nTraceMask;
    private int nTraceLevel;
    private int nClientID;

    protected NCRDataCapClient(NCRDataCapMaster master, String sModuleName, int nClientID)
    {
        DCMaster = master;
        DCMaster.addRef();
        this.sModuleName = sModuleName;
        nTraceLevel = 0;
        nTraceMask = 0;
        this.nClientID = nClientID;
        
    }

    public void initialize()
    {}


    public synchronized void terminate()
    {
        if (DCMaster != null)
        {
            DCMaster.clientOffline(this);
            DCMaster.releaseRef();
            DCMaster = null;
        }
    }

   
    public int getTraceLevel()
    {
        return nTraceLevel;
    }
   

    public int getTraceMask()
    {
        return nTraceMask;
    }

 
    public void setTraceLevel(int nTraceLevel)
    {
        this.nTraceLevel = nTraceLevel;
    }

    public int getClientID()
    {
        return this.nClientID;
    }

    public void setTraceMask(int nTraceMask)
    {
        this.nTraceMask = nTraceMask;
    }


    public void trace(int nMask, int nLevel, String sClass, String sMethod, short nMsgID)
    {
        trace(nMask, nLevel, sClass, sMethod, nMsgID, false, "", null);
    }


    public void trace(int nMask, int nLevel, String sClass, String sMethod, short nMsgID, boolean bFlag)
    {
        trace(nMask, nLevel, sClass, sMethod, nMsgID, bFlag, "", null);
    }


    public void trace(int nMask, int nLevel, String sClass, String sMethod, short nMsgID, boolean bFlag, String sExtra)
    {
        trace(nMask, nLevel, sClass, sMethod, nMsgID, bFlag, sExtra, null);
    }


    /**
     * Both tests must pass. For example, with the mask set to DCM_ENTRY | DCM_TRACE (0x104) and
     * the level set to DCL_LOW, a call with DCM_ENTRY and DCL_LOW gives 0x100 and 0x4, so it is
     * emitted with a '+' prefix.
     */
    public void trace(int nMask, int nLevel, String sClass, String sMethod, short nMsgID, boolean bFlag, String sExtra, byte[] bytes)
    {
        if (((nTraceMask & nMask) > 0) && ((nTraceLevel & nLevel) > 0))
        {
            int prefix = ' ';
            if ((nMask & INCRDataCapConst.DCM_ENTRY) > 0)
                prefix = '+';
            else if ((nMask & INCRDataCapConst.DCM_EXIT) > 0)
                prefix = '-';
            else if ((nMask & INCRDataCapConst.DCM_ERROR) > 0)
                prefix = '*';
            
            // Locks the same monitor as terminate, so the master cannot be released and nulled
            // between the null check and the forwarded call.
            synchronized (this)
            {
                if (DCMaster != null)
                    DCMaster.trace(this, nMask, nLevel, sModuleName, sClass, sMethod, prefix, sExtra, bytes, bFlag);
            }
        }
    }
}
