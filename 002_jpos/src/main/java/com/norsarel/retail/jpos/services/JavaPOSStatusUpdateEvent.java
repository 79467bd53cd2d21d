package com.norsarel.retail.jpos.services;

/** <p>This class is a replacement for the JavaPOS implemented StatusUpdateEvent.  It adds the ability
 *  to identify the object sending the event by code.</p> 
 */
public class JavaPOSStatusUpdateEvent extends JavaPOSBaseEvent
{
	/** StatusUpdateEvent equivalent */
	private int nStatus;
	
	/** Creates a JavaPOSStatusUpdateEvent - equivalent to jpos.events.StatusUpdateEvent
	 *  @param aStatus The status update constant of the event we are sending
	 */
	public JavaPOSStatusUpdateEvent(int aStatus)
	{
		// No sender is recorded; use the two-argument form when receivers must tell senders apart.
		this(aStatus, null);
	}
	
	/** Creates a JavaPOSStatusUpdateEvent - equivalent to jpos.events.StatusUpdateEvent
	 *  @param aStatus The status update constant of the event we are sending
	 *  @param obSender The object sending the status update
	 */
	public JavaPOSStatusUpdateEvent( int aStatus, Object obSender)
	{
		// Both flags are passed to JavaPOSBaseEvent as false for every status update event.
		super(false, false, obSender);
		this.nStatus = aStatus;
	}
	
	/** Get the status update constant of this event 
	 *  @return The status update constant of this event.
	 */
    public int getStatus()
    {
    	return nStatus;
    }
    
	/** Set the status update constant
	 */
    public void setStatus( int nNewStatus)
    {
    	nStatus = nNewStatus;
    }
}
