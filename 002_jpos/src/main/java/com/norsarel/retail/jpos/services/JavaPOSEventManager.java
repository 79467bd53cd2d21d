/*
 * Queues events and fires them to a JavaPOSEventManagerUser from its own thread, started by the
 * constructor. Every change to the queue or to the enabled, frozen, suspended or data-enabled
 * flags runs eventFiringConditionsChanged, which sets evtThreadFireEvent only when the head event
 * may fire. run takes one event per wakeup under the object lock and calls the matching callback
 * outside it. terminate ends the thread and waits for it before dropping the user.
 */
package com.norsarel.retail.jpos.services;

import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import jpos.JposConst;
import jpos.JposException;

public class JavaPOSEventManager extends Thread {
	private boolean bEventsEnabled;
	private boolean bEventsSuspended;
	private boolean bEventsFrozen;
	private boolean bDataEventsEnabled;
	private LinkedList llEvents;
	private int nQueuedDataEvents;
	private NCREvent evtThreadFireEvent;
	private NCREvent evtThreadShouldTerminate;
	private NCREvent evtThreadTerminated;
	private JavaPOSEventManagerUser iUser;
	private boolean bServiceAutoDisable;
	private boolean bDisableDataEventsAfterError;
	
	public JavaPOSEventManager(JavaPOSEventManagerUser iUser) {
		this.iUser = iUser;
		llEvents = new LinkedList();
		evtThreadFireEvent = new NCREvent();
		evtThreadShouldTerminate = new NCREvent();
		evtThreadTerminated = new NCREvent();
		// Default: firing an error event that needs data events enabled also turns data events
		// off.
		bDisableDataEventsAfterError = true;
		setName("JavaPOSEventManager");
		start();
	}
	
	public boolean areDataEventsEnabled() { return bDataEventsEnabled; }
	public boolean areEventsEnabled() { return bEventsEnabled; }
	public boolean areEventsFrozen() { return bEventsFrozen; }
	public boolean areEventsSuspended() { return bEventsSuspended; }
	public int getNumberOfQueuedDataEvents() { return nQueuedDataEvents; }
	
	public void setDataEventsEnabled(boolean bDataEventsEnabled) { 
		this.bDataEventsEnabled = bDataEventsEnabled; 
		eventFiringConditionsChanged(); 
	}
	
	public void setDisableDataEventsAfterError(boolean bDisableDataEventsAfterError) {
		this.bDisableDataEventsAfterError = bDisableDataEventsAfterError;
		eventFiringConditionsChanged(); 
	}
	
	public void setEventsEnabled(boolean bEventsEnabled) { 
		this.bEventsEnabled = bEventsEnabled;
		eventFiringConditionsChanged(); 
	}

	public void setEventsFrozen(boolean bEventsFrozen) { 
		this.bEventsFrozen = bEventsFrozen; 
		eventFiringConditionsChanged(); 
	}
	
	public void setEventsSuspended(boolean bEventsSuspended) { 
		this.bEventsSuspended = bEventsSuspended; 
		eventFiringConditionsChanged(); 
	}

	public void enqueueErrorEvent(JavaPOSErrorEvent event) {
		if (isDSEnabled()) {
			synchronized(this) {
				// An input data error goes ahead of the queued data events; it is discarded
				// if no data events are queued.
				boolean bMustDiscard = false;
				if (event.getErrorLocus() != JposConst.JPOS_EL_OUTPUT)
					bMustDiscard =  event.getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA;
			
				if (bMustDiscard) {
					// Example: with two data events queued, an input-data error goes to the head
					// and fires before them; with none queued it is not queued and its completion
					// event is set at once, releasing any waiter.
					if (nQueuedDataEvents > 0) {
						llEvents.addFirst(event);
						eventFiringConditionsChanged();
					}
					else
						event.getProcessingCompletedEvent().setEvent();				
				}
				
				if (!bMustDiscard) {
					llEvents.add(event);
					eventFiringConditionsChanged();			
				}
			}
		}
	}
	
	public void enqueueEvent(JavaPOSBaseEvent event) {
		enqueueEvent(event, false);
	}

	public void enqueueEvent(JavaPOSBaseEvent event, boolean bForce) {
		if (bForce || isDSEnabled()) {
			synchronized(this) {
				llEvents.add(event);
				if (event.isDataEvent()) {
					nQueuedDataEvents++;
					// With auto-disable on, each queued data event asks the user to disable the
					// device.
					if (bServiceAutoDisable)
						iUser.setDeviceDisabled();
				}
				eventFiringConditionsChanged();			
			}
		}
	}
	
	public void removeAllEvents() {
		synchronized(this) {
			llEvents.clear();
			nQueuedDataEvents = 0;
		}
	}
	
	public void removeDataEvents() {
		synchronized(this) {
			LinkedList llDataEvents = new LinkedList();
			Iterator it = llEvents.iterator();
			while (it.hasNext()) {
				JavaPOSBaseEvent event = (JavaPOSBaseEvent)it.next();
				// Collects every gated event, which covers data events and non-output error
				// events, and removes them in a second pass so the list is not changed while
				// iterating.
				if (event.needsDataEventEnabled()) 
					llDataEvents.add(event);
			}
			while (llDataEvents.size() > 0) {
				JavaPOSBaseEvent event = (JavaPOSBaseEvent)llDataEvents.removeFirst();
				llEvents.remove(event);
			}
			nQueuedDataEvents = 0;		
		}
	}
	
	public void removeOutputErrorEvents() {
		synchronized(this) {	
			LinkedList llOutputEvents = new LinkedList();
			Iterator it = llEvents.iterator();
			while (it.hasNext()) {
				JavaPOSBaseEvent event = (JavaPOSBaseEvent)it.next();
				if (event instanceof JavaPOSErrorEvent)
					if (((JavaPOSErrorEvent)event).getErrorLocus() == JposConst.JPOS_EL_OUTPUT)
						llOutputEvents.add(event);
			}
			while (llOutputEvents.size() > 0) {
				JavaPOSBaseEvent event = (JavaPOSBaseEvent)llOutputEvents.removeFirst();
				llEvents.remove(event);
			}
		}
	}
	
	public void setServiceAutoDisable(boolean bServiceAutoDisable) { this.bServiceAutoDisable = bServiceAutoDisable; }
	
	public void terminate() {
		synchronized(this) {
			// Signals the thread, then blocks on evtThreadTerminated, which only run sets; called
			// from a fire callback, which runs on this thread, it would wait on itself.
			evtThreadShouldTerminate.setEvent();
		}
		if (!evtThreadTerminated.waitEvent(-1L)) {}
		iUser = null;
	}
	
    private boolean isDSEnabled() {
    	boolean bEnabled = false;
    	
    	try {
    		bEnabled = iUser.getDeviceEnabled();
    	}
    	catch(JposException je) {}

    	return bEnabled;	
	}

    private void eventFiringConditionsChanged() {
    	synchronized(this) {
    		// Reset then set under the lock so the signal matches the current head and flags; left
    		// set on an empty queue, run would keep waking.
    		evtThreadFireEvent.resetEvent();
    		if (okToFireEvents())
    			evtThreadFireEvent.setEvent();
    	} 		
    }
    
    private boolean okToFireEvents() {
    	boolean bOk = false;
    	
    	synchronized(this) {
    		JavaPOSBaseEvent event;
    		try {
    			event = (JavaPOSBaseEvent)llEvents.getFirst();
    		}
    		catch(NoSuchElementException nsee) {
    			event = null;
    		}
    		// Only the head is checked: if it is a data event and data events are disabled, a
    		// direct I/O event behind it waits too.
    		if (bEventsEnabled && !bEventsFrozen && !bEventsSuspended && (event != null) && (!event.needsDataEventEnabled() || bDataEventsEnabled))
    			bOk = true;
    	} 
    	
    	
    	return bOk;
    }

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		ANCRSynch[] evt = new ANCRSynch[2];
		evt[0] = evtThreadShouldTerminate;
		evt[1] = evtThreadFireEvent;
		NCRWaitMany waitObj = new NCRWaitMany(evt);
		int nEvent;
		
		while (true)  {
			// Index 0 is termination and 1 is firing, matching the array order; -1 is ignored and
			// the wait repeats.
			nEvent = waitObj.waitOnList(-1L);
			if (nEvent == -1) { continue; }
			else if (nEvent == 0) { 
				llEvents.clear();
				evtThreadTerminated.setEvent();
				return; 
			}
			else if (nEvent == 1) {
				JavaPOSBaseEvent event = null;
				synchronized(this) {
					// Extract next event from the queue only if it is OK to fire events, and the  
					// queue is not empty.
					if ((llEvents.size() > 0) && okToFireEvents()) {
						event = (JavaPOSBaseEvent)llEvents.removeFirst();
						if (event.isDataEvent())
							--nQueuedDataEvents;
						// Firing a gated event turns data events off, so the application must
						// re-enable them for the next one; a gated error event skips this when
						// bDisableDataEventsAfterError is false.
						if (event.needsDataEventEnabled())
							if (!(event instanceof JavaPOSErrorEvent) || bDisableDataEventsAfterError)
								bDataEventsEnabled = false;
					}
				}
				
				// This will be null if it is now okay to fire events but another event could
				// not yet be extracted, or if we were just suspended or frozen.
				if (event != null) {
					// Callbacks run outside the lock so producer threads can keep enqueueing while
					// the user handles the event.
					if (event instanceof JavaPOSDataEvent)
						iUser.fireDataEvent((JavaPOSDataEvent)event);
					else if (event instanceof JavaPOSDirectIOEvent)
						iUser.fireDirectIOEvent((JavaPOSDirectIOEvent)event);
					else if (event instanceof JavaPOSErrorEvent)
						iUser.fireErrorEvent((JavaPOSErrorEvent)event);
					else if (event instanceof JavaPOSOutputCompleteEvent)
						iUser.fireOutputCompleteEvent((JavaPOSOutputCompleteEvent)event);
					else if (event instanceof JavaPOSStatusUpdateEvent)
						iUser.fireStatusUpdateEvent((JavaPOSStatusUpdateEvent)event);
					// Set after the callback returns, so a waiting thread knows the event was
					// delivered.
					event.getProcessingCompletedEvent().setEvent();
				}
			}
			
			// Recomputed after every wakeup; once the queue empties or firing is blocked the
			// signal is cleared.
			eventFiringConditionsChanged();
		}
	}
}
