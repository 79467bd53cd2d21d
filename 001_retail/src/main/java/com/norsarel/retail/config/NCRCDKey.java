/*
 * Acts as a client-side proxy for one key, known only by an integer handle, on the far side of the
 * helper's message channel. Each operation checks its arguments and fails with code 4 before
 * anything is sent. It then fills a helper-supplied buffer: a short request code, this key's
 * handle, then the arguments. It transmits the buffer with a request tracker and reads status or
 * response from that tracker. A non-zero status becomes an NCRCDException carrying that status,
 * and other failures are wrapped as code 6. Subkey calls return new key objects that share the
 * same helper, while listener calls also update a registry kept by the helper.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.service.tracking.NCRSDBooleanRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.LinkedList;

/**
 * Holds no remote state of its own; everything it knows about the key is the handle, so two
 * objects with the same handle address the same key.
 */
class NCRCDKey implements INCRCDKey {

    /**
     * One tracer is shared by all instances; methods log at level 7 on entry and when rejecting a
     * parameter, and at level 8 only on normal exit.
     */
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
    /**
     * Class label passed to every trace call so entries from this class can be told apart.
     */
    private static final String gsClassName = "NCRCDKey";
    /**
     * Supplies request IDs, message buffers, transport and the listener registry; subkey objects
     * made here get this same helper, so one helper serves a whole tree of keys.
     */
    private INCRCDHelper cdHelper;
    /**
     * Handle returned by the other side when the key was opened or created; it is written right
     * after the request code in each outgoing message.
     */
    private int          hKey;

    /**
     * Package-private and unchecked: the handle and helper are stored as given, and in this class
     * only openSubkey and createSubkey call it, with the handle read from a reply.
     */
    NCRCDKey(int hKey, INCRCDHelper cdHelper){

        this.hKey = hKey;
        this.cdHelper = cdHelper;

    }

    /**
     * Sends only the request code and handle, so no arguments are checked; the object is not
     * marked closed and its handle stays set afterwards.
     */
    public void             closeKey() throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"closeKey");

        // Each call draws its own request ID from the helper before building the message and hands
        // it to the tracker that later holds the reply's status.
        NCRSDStatusRequestTracker	request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        try {

            // Size 6 matches the two fields written: a 2-byte short request code plus a 4-byte int
            // handle.
            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(6);
            sdbuffer.addShortInteger((short) 1026);
            sdbuffer.addInteger(this.hKey);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            // Zero means success; any other status is passed to the caller unchanged as the
            // exception's code.
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            // This clause must stay ahead of the generic one; without it a status error raised
            // above would be caught as Exception and rewrapped as code 6, losing the real status.
            throw ce;
        }
        catch(Exception e){
            // Any other failure while building, sending or reading the reply, including runtime
            // exceptions, is reported as code 6 with the original exception as cause.
            throw new NCRCDException(6,e);
        }
        // Reached only on success, since every failure path above throws, so a missing exit trace
        // marks a failed call.
        gSysTrace.trace(8,gsClassName,"closeKey");

    }

    /**
     * Returns a new key object for the handle in the reply; the caller owns it and closes it
     * separately from this key.
     */
    public INCRCDKey        createSubkey(java.lang.String sSubkey) throws NCRCDException{

        Object obj = null;
        gSysTrace.trace(7,gsClassName,"createSubkey",new StringBuffer().append("sSubkey = \"").append(sSubkey).append("\"").toString());
        // A null or empty name is refused here before a request ID is taken, so nothing is sent
        // and the code is 4.
        if(sSubkey == null || sSubkey.length() == 0){
            gSysTrace.trace(7,gsClassName,"createSubkey","Invalid parameter: null or empty sSubkey");
            throw new NCRCDException(4);
        }
        // This tracker carries both a status and an integer response; the integer is the new
        // subkey's handle.
        NCRSDStatusIntegerRequestTracker	request = new NCRSDStatusIntegerRequestTracker(cdHelper.getRequestID());
        // The sizing allows 3 bytes plus 2 per character for a string on top of the 6-byte header;
        // for sSubkey "ab" this gives 9 + 2 * 2 = 13.
        int msgLen = 9 + sSubkey.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1027);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sSubkey);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            // Built only after the status check passed, so a failed create never yields an object
            // wrapping an unset handle.
            NCRCDKey subKeyObject = new NCRCDKey(request.getResponse(), cdHelper);
            gSysTrace.trace(7,gsClassName,"createSubkey",
                new StringBuffer().append("Created key object ").append(subKeyObject).append(" for the returned handle").toString());
            obj = subKeyObject;
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"createSubkey");
        // The cast cannot fail because obj is only ever assigned an NCRCDKey, and a null return is
        // impossible since every failure throws first.
        return (INCRCDKey)obj;

    }

    /**
     * Same message shape as createSubkey but uses a status-only tracker, since nothing comes back
     * except success or failure.
     */
    public void             deleteSubkey(java.lang.String sSubkey) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"deleteSubkey",new StringBuffer().append("sSubkey = \"").append(sSubkey).append("\"").toString());
        if(sSubkey == null || sSubkey.length() == 0){
            gSysTrace.trace(7,gsClassName,"deleteSubkey","Invalid parameter: null or empty sSubkey");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker	request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int msgLen = 9 + sSubkey.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1028);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sSubkey);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"deleteSubkey");

    }

    /**
     * Returns the tracker's boolean answer directly; unlike its neighbours it reads no status and
     * has no separate NCRCDException clause.
     */
    public boolean          isSubkeyPresent(java.lang.String sSubkey) throws NCRCDException{

        boolean booleanobj = false;
        gSysTrace.trace(7,gsClassName,"isSubkeyPresent",new StringBuffer().append("sSubkey = \"").append(sSubkey).append("\"").toString());
        if(sSubkey == null || sSubkey.length() == 0){
            gSysTrace.trace(7,gsClassName,"isSubkeyPresent","Invalid parameter: null or empty sSubkey");
            throw new NCRCDException(4);
        }
        NCRSDBooleanRequestTracker request = new NCRSDBooleanRequestTracker(cdHelper.getRequestID());
        int msgLen = 9 + sSubkey.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1029);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sSubkey);
            cdHelper.transmitMessage(sdbuffer,request);

            // No status is checked, so the result is whatever boolean the tracker holds after
            // transmission.
            booleanobj = request.getResponse();

        }
        catch(Exception e){
            // Every exception here, including an NCRCDException raised during transmission, leaves
            // as code 6.
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"isSubkeyPresent");
        return booleanobj;

    }

    /**
     * Fills the caller's list with the subkeys reported for this key; the list type of its entries
     * is set by the iteration tracker.
     */
    public void             iterateSubkeys(java.util.LinkedList llSubkeys) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"iterateSubkeys");
        if(llSubkeys == null){
            gSysTrace.trace(7, gsClassName, "iterateSubkeys", "Invalid parameter: null llSubkeys");
            throw new NCRCDException(4);
        }
        // Cleared before sending so results never mix with earlier contents; on a failed call the
        // list may still hold whatever the tracker added before the error.
        llSubkeys.clear();
        // The tracker gets the caller's list itself, so entries are added to it directly rather
        // than copied in after the call.
        NCRCDIterationRequestTracker request = new NCRCDIterationRequestTracker(cdHelper.getRequestID(), llSubkeys);
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(6);
            sdbuffer.addShortInteger((short) 1031);
            sdbuffer.addInteger(this.hKey);
            cdHelper.transmitMessage(sdbuffer, request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"iterateSubkeys");

    }

    /**
     * Identical to createSubkey except for the request code, so both return a fresh key object
     * over the returned handle.
     */
    public INCRCDKey        openSubkey(java.lang.String sSubkey) throws NCRCDException{

        Object obj = null;
        gSysTrace.trace(7,gsClassName,"openSubkey",new StringBuffer().append("sSubkey = \"").append(sSubkey).append("\"").toString());
        if(sSubkey == null || sSubkey.length() == 0){
            gSysTrace.trace(7,gsClassName,"openSubkey","Invalid parameter: null or empty sSubkey");
            throw new NCRCDException(4);
        }
        NCRSDStatusIntegerRequestTracker request = new NCRSDStatusIntegerRequestTracker(cdHelper.getRequestID());
        int msgLen = 9 + sSubkey.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1030);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sSubkey);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            NCRCDKey subKeyObject = new NCRCDKey(request.getResponse(), cdHelper);
            gSysTrace.trace(7,gsClassName,"openSubkey",
                new StringBuffer().append("Created key object ").append(subKeyObject).append(" for the returned handle").toString());
            obj = subKeyObject;
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"openSubkey");
        return (INCRCDKey)obj;

    }

    /**
     * Same layout as deleteSubkey: request code, handle, then the property name, with a
     * status-only reply.
     */
    public void             deleteProperty(java.lang.String sProperty) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"deleteProperty",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"deleteProperty","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int msgLen = 9 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1056);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"deleteProperty");

    }

    /**
     * Reuses the general property read with a one-name request, then asks the returned property
     * for its boolean form.
     */
    public boolean          getBooleanValue(java.lang.String sProperty) throws NCRCDException{

        boolean obj = false;
        gSysTrace.trace(7,gsClassName,"getBooleanValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"getBooleanValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        // Private list that the tracker fills with property objects from the reply; only its first
        // entry is used.
        LinkedList llProperty = new LinkedList();
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperty);
        // The header grows to 13 because a 4-byte name count follows the handle; for "ab" this is
        // 13 + 4 = 17.
        int msgLen = 13 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            // Name count of 1, the same field getPropertyBatch fills with the array length, so one
            // request code serves single and batch reads.
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            // If the reply produced no entry, removeFirst throws NoSuchElementException, and the
            // generic clause reports it as code 6; a non-property entry fails the cast the same
            // way.
            INCRCDProperty objRtn = (INCRCDProperty)llProperty.removeFirst();
            obj = objRtn.getBooleanValue();
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getBooleanValue");
        return obj;

    }

    /**
     * The initial '\0' is never returned to a caller, since any failure throws; a returned value
     * always comes from the property object.
     */
    public char             getCharacterValue(java.lang.String sProperty) throws NCRCDException{

        char obj = '\0';
        gSysTrace.trace(7,gsClassName,"getCharacterValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"getCharacterValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        LinkedList llProperty = new LinkedList();
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperty);
        int msgLen = 13 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            INCRCDProperty objRtn = (INCRCDProperty)llProperty.removeFirst();
            obj = objRtn.getCharacterValue();
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getCharacterValue");
        return obj;

    }

    /**
     * Same flow as getBooleanValue, ending in the property's integer form; the starting 0 only
     * shows if no failure path is taken.
     */
    public int              getIntegerValue(java.lang.String sProperty) throws NCRCDException{

        int obj = 0;
        gSysTrace.trace(7,gsClassName,"getIntegerValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"getIntegerValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        LinkedList llProperty = new LinkedList();
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperty);
        int length = 13 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            INCRCDProperty objRtn = (INCRCDProperty)llProperty.removeFirst();
            obj = objRtn.getIntegerValue();
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getIntegerValue");
        return obj;

    }

    /**
     * Same flow, ending in the property's string form; the initial "" is replaced by that value on
     * success.
     */
    public java.lang.String getStringValue(java.lang.String sProperty) throws NCRCDException{

        String obj = "";
        gSysTrace.trace(7,gsClassName,"getStringValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"getStringValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        LinkedList llProperty = new LinkedList();
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperty);
        int length = 13 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            INCRCDProperty objRtn = (INCRCDProperty)llProperty.removeFirst();
            obj = objRtn.getStringValue();
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getStringValue");
        return obj;

    }

    /**
     * Requests several properties in one message, and the reply's property objects go straight
     * into the caller's list.
     */
    public void             getPropertyBatch(java.lang.String asPropertyNames[], java.util.LinkedList llProperties) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"getPropertyBatch");
        // Only the array and list are checked; a null element inside asPropertyNames is not
        // rejected here and would reach addString.
        if(asPropertyNames == null || asPropertyNames.length == 0 || llProperties == null){
            gSysTrace.trace(7,gsClassName,"getPropertyBatch","Invalid parameter: null or empty asPropertyNames or null llProperties");
            throw new NCRCDException(4);
        }
        // Unlike the iterate methods, the list is not cleared here, so any earlier contents stay
        // ahead of the new entries.
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperties);
        try {

            // Requested with a fixed 128 rather than a computed length, whatever the number or
            // length of names.
            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(128);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            // Name count written before the names, letting the other side know how many strings
            // follow.
            sdbuffer.addInteger(asPropertyNames.length);
            for(int i = 0; i < asPropertyNames.length; i++){
                sdbuffer.addString(asPropertyNames[i]);
            }

            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getPropertyBatch");
    }

    /**
     * Returns the property object itself rather than a typed value, so the caller chooses how to
     * read it.
     */
    public INCRCDProperty   getProperty(java.lang.String sProperty) throws NCRCDException{

        Object obj = null;
        gSysTrace.trace(7,gsClassName,"getProperty",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"getProperty","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        LinkedList llProperty = new LinkedList();
        NCRCDGetPropertyRequestTracker request = new NCRCDGetPropertyRequestTracker(cdHelper.getRequestID(), llProperty);
        int msgLen = 13 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1057);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

            // Ownership of the first list entry passes to the caller; the local list is discarded.
            obj = (INCRCDProperty)llProperty.removeFirst();
        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"getProperty");
        return (INCRCDProperty)obj;

    }

    /**
     * Like isSubkeyPresent, it answers from the tracker's boolean, reads no status, and wraps any
     * exception as code 6.
     */
    public boolean          isPropertyPresent(java.lang.String sProperty) throws NCRCDException{

        boolean obj = false;
        gSysTrace.trace(7,gsClassName,"isPropertyPresent",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"isPropertyPresent","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        NCRSDBooleanRequestTracker request = new NCRSDBooleanRequestTracker(cdHelper.getRequestID());
        int length = 9 + sProperty.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1059);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addString(sProperty);
            cdHelper.transmitMessage(sdbuffer,request);

            obj = request.getResponse();

        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"isPropertyPresent");
        return obj;

    }

    /**
     * Property counterpart of iterateSubkeys: clears the caller's list, then lets the iteration
     * tracker add one entry per property.
     */
    public void             iterateProperties(java.util.LinkedList llProperties) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"iterateProperties");
        if(llProperties == null){
            gSysTrace.trace(7, gsClassName, "iterateProperties", "Invalid parameter: null llProperties");
            throw new NCRCDException(4);
        }
        llProperties.clear();
        NCRCDIterationRequestTracker request = new NCRCDIterationRequestTracker(cdHelper.getRequestID(), llProperties);
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(6);
            sdbuffer.addShortInteger((short) 1060);
            sdbuffer.addInteger(this.hKey);
            cdHelper.transmitMessage(sdbuffer, request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"iterateProperties");

    }

    /**
     * Writes one property as a single-entry batch tagged as boolean; the other typed setters
     * differ only in tag and value bytes.
     */
    public void             setBooleanValue(java.lang.String sProperty, boolean bValue) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setBooleanValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").
            append(", bValue = ").append(bValue).toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"setBooleanValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        // The sizing is the 13-byte header with count, 3 + 2 per character for the name, 4 for the
        // type tag and 1 for the boolean; for "ab" it is 13 + 4 + 4 + 1 = 22.
        int msgLen = 13 + sProperty.length() * 2 + 4 + 1;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            // Entry count of 1; setPropertyBatch writes the array length into this same field.
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            // Type tag 1 marks a boolean value, the same tag setPropertyBatch and setProperty use
            // for Boolean.
            sdbuffer.addInteger(1);
            sdbuffer.addBoolean(bValue);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setBooleanValue");

    }

    /**
     * Same single-entry layout with type tag 2 and a 2-byte value.
     */
    public void             setCharacterValue(java.lang.String sProperty, char chValue) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setCharacterValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").
            append(", chValue = ").append(chValue).toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"setCharacterValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int msgLen = 13 + sProperty.length() * 2 + 4 + 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            sdbuffer.addInteger(2);
            sdbuffer.addShortInteger((short) chValue);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setCharacterValue");

    }

    /**
     * Same single-entry layout with type tag 3 and a 4-byte value, so the sizing adds 4 + 4 after
     * the name.
     */
    public void             setIntegerValue(java.lang.String sProperty, int nValue) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setIntegerValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").
                append(", nValue = ").append(nValue).toString());
        if(sProperty == null || sProperty.length() == 0){
            gSysTrace.trace(7,gsClassName,"setIntegerValue","Invalid parameter: null or empty sProperty");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int msgLen = 13 + sProperty.length() * 2 + 4 + 4;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            sdbuffer.addInteger(3);
            sdbuffer.addInteger(nValue);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setIntegerValue");

    }

    /**
     * Tag 4 is followed by a second string, so the sizing adds 3 + 2 per character for the value
     * as well.
     */
    public void             setStringValue(java.lang.String sProperty,java.lang.String sValue) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setStringValue",new StringBuffer().append("sProperty = \"").append(sProperty).append("\"").
            append(", sValue = \"").append(sValue).append("\"").toString());
        // Only a null value is refused; an empty string is a valid value and is sent with no
        // characters.
        if(sProperty == null || sProperty.length() == 0 || sValue == null){
            gSysTrace.trace(7,gsClassName,"setStringValue","Invalid parameter: null or empty sProperty or null sValue");
            throw new NCRCDException(4);
        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        // For property "ab" and value "xyz" this gives 13 + 4 + 4 + 3 + 6 = 30.
        int msgLen = 13 + sProperty.length() * 2 + 4 + 3 + sValue.length() * 2;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(msgLen);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            sdbuffer.addInteger(4);
            sdbuffer.addString(sValue);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setStringValue");

    }

    /**
     * Writes several properties in one message; the arrays are paired by index, and the value's
     * runtime class chooses its type tag.
     */
    public void             setPropertyBatch(java.lang.String asPropertyNames[],java.lang.Object aValues[]) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setPropertyBatch");
        // Both arrays must be non-empty and equally long; otherwise code 4 is thrown before a
        // request ID is drawn.
        if(asPropertyNames == null || asPropertyNames.length == 0 || aValues == null || aValues.length == 0 || asPropertyNames.length != aValues.length){

            gSysTrace.trace(7,gsClassName,"setPropertyBatch","Invalid parameter: null or empty asPropertyNames or aValues or array legnths don't match");
            throw new NCRCDException(4);

        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(128);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            // Written before the loop, so the count always equals the number of entries that
            // follow once the loop completes.
            sdbuffer.addInteger(aValues.length);
            for(int i = 0; i < aValues.length; i++){

                // Each entry is the name, a type tag, then the value bytes; names are not checked
                // for null.
                sdbuffer.addString(asPropertyNames[i]);
                // Tags are 1 for Boolean, 2 for Character, 3 for Integer and 4 for String; the
                // continue skips the error below once a match is written.
                if(aValues[i] instanceof Boolean){
                    sdbuffer.addInteger(1);
                    sdbuffer.addBoolean(((Boolean)aValues[i]).booleanValue());
                    continue;
                }
                if(aValues[i] instanceof Character){
                    sdbuffer.addInteger(2);
                    sdbuffer.addShortInteger((short) ((Character)aValues[i]).charValue());
                    continue;
                }
                if(aValues[i] instanceof Integer){
                    sdbuffer.addInteger(3);
                    sdbuffer.addInteger(((Integer)aValues[i]).intValue());
                    continue;
                }
                if(aValues[i] instanceof String){
                    sdbuffer.addInteger(4);
                    sdbuffer.addString((String)aValues[i]);
                    continue;
                }

                // Reached for a null element or any other class, such as Long; code 4 is thrown
                // mid-build, so nothing is transmitted and the partly filled buffer is abandoned.
                gSysTrace.trace(7,gsClassName,"setPropertyBatch","Invalid parameter: invalid object type in aValues array");
                throw new NCRCDException(4);

            }
            
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setPropertyBatch");

    }

    /**
     * Single-entry form of setPropertyBatch: the value's class picks the tag, so an Integer is
     * sent the same way setIntegerValue sends it.
     */
    public void             setProperty(java.lang.String sProperty, java.lang.Object oValue) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"setProperty");
        if(sProperty == null || sProperty.length() == 0 || oValue == null){

            gSysTrace.trace(7,gsClassName,"setProperty","Invalid parameter: null or empty sProperty or null oValue");
            throw new NCRCDException(4);

        }
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        try {

            // Uses the fixed 128 size like the batch methods, since the value's length is not
            // known until its type is checked.
            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(128);
            sdbuffer.addShortInteger((short) 1058);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(1);
            sdbuffer.addString(sProperty);
            // The checks run in the order Boolean, Character, Integer, String; these classes are
            // unrelated, so a value matches at most one branch.
            if(oValue instanceof Boolean){
                sdbuffer.addInteger(1);
                sdbuffer.addBoolean(((Boolean)oValue).booleanValue());
            }
            else if (oValue instanceof Character){
                sdbuffer.addInteger(2);
                sdbuffer.addShortInteger((short) ((Character)oValue).charValue());
            } else if(oValue instanceof Integer){
                sdbuffer.addInteger(3);
                sdbuffer.addInteger(((Integer)oValue).intValue());
            } else if(oValue instanceof String){
                sdbuffer.addInteger(4);
                sdbuffer.addString((String)oValue);
            }
            else{

                // An unsupported class ends here with code 4 before transmission, and the outer
                // NCRCDException clause passes it on unchanged.
                gSysTrace.trace(7,gsClassName,"setProperty","Invalid parameter: oValue is invalid object type");
                throw new NCRCDException(4);

            }

            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"setProperty");

    }

    /**
     * Sends only the request code and handle; success or failure comes back solely through the
     * status.
     */
    public void             flushModifications() throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"flushModifications");
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int length = 6;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1120);
            sdbuffer.addInteger(this.hKey);
            cdHelper.transmitMessage(sdbuffer, request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"flushModifications");

    }

    /**
     * Registers the listener with the helper first to obtain its integer handle, then tells the
     * other side to link that handle to this key.
     */
    public void             addKeyChangeListener(INCRCDKeyChangeListener keyListener) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"addKeyChangeListener");
        if(keyListener == null){
            gSysTrace.trace(7,gsClassName,"addKeyChangeListener","Invalid parameter: null keyListener");
            throw new NCRCDException(4);
        }
        // Local registration comes first because the message needs the handle the helper assigns.
        int hListener = cdHelper.addKeyListener(keyListener);
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int length = 10;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1088);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(hListener);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){

                // A non-zero status undoes the local registration before throwing, so the helper
                // does not keep a listener the other side refused.
                cdHelper.removeKeyListener(keyListener);
                throw new NCRCDException(result);

            }

        } catch(NCRCDException ce){
        	
            throw ce;
            
        } catch(Exception e){

            // An unexpected failure also drops the local registration before it is wrapped as code
            // 6.
            cdHelper.removeKeyListener(keyListener);
        
        	throw new NCRCDException(6,e);

        }
        gSysTrace.trace(8,gsClassName,"addKeyChangeListener");

    }

    /**
     * Reverses addKeyChangeListener: the handle comes from the helper's removal and is then sent
     * so the other side unlinks it.
     */
    public void             removeKeyChangeListener(INCRCDKeyChangeListener keyListener) throws NCRCDException{

        gSysTrace.trace(7,gsClassName,"removeKeyChangeListener");
        if(keyListener == null){
            gSysTrace.trace(7,gsClassName,"removeKeyChangeListener","Invalid parameter: null keyListener");
            throw new NCRCDException(4);
        }
        // Local removal happens before sending, so after a failed send the listener is already
        // gone from the helper's registry while the other side may still hold its handle.
        int hListener = cdHelper.removeKeyListener(keyListener);
        NCRSDStatusRequestTracker request = new NCRSDStatusRequestTracker(cdHelper.getRequestID());
        int length = 10;
        try {

            NCRByteBuffer sdbuffer = cdHelper.getSDMessageBuffer(length);
            sdbuffer.addShortInteger((short) 1089);
            sdbuffer.addInteger(this.hKey);
            sdbuffer.addInteger(hListener);
            cdHelper.transmitMessage(sdbuffer,request);

            int result = request.getStatus();
            if(result != 0){
                throw new NCRCDException(result);
            }

        }
        catch(NCRCDException ce){
            throw ce;
        }
        catch(Exception e){
            throw new NCRCDException(6,e);
        }
        gSysTrace.trace(8,gsClassName,"removeKeyChangeListener");

    }

}
