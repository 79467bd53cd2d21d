/*
 * Holds pending trackers in the order they were added.
 */
package com.norsarel.retail.service.tracking;

import java.util.LinkedList;

public class NCRSDRequestTrackingList
{
  private LinkedList llTrackers;

  public NCRSDRequestTrackingList()
  {
    llTrackers = new LinkedList();
  }

  public void removeAllTrackers()
  {
    llTrackers.clear();
  }

  public NCRSDRequestTracker removeTracker(int reqID)
  {
    // A bare tracker with the wanted ID serves as a probe; indexOf uses the ID-only equals, so the
    // first tracker with that ID is removed, and null is returned if none matches.
    NCRSDRequestTracker existingTracker = new NCRSDRequestTracker(reqID);
    int index = llTrackers.indexOf(existingTracker);
    return index == -1 ? null : (NCRSDRequestTracker)llTrackers.remove(index);
  }

  public void trackRequest(NCRSDRequestTracker tracker)
  {
    llTrackers.add(tracker);
  }
}
