package com.sytanix.baoying.event;

/** PxActivity -> PxFragment: load the classes of this type and join status (Join/UnJoin/UnAudit, "" = all). */
public class Pxevent {
    private final int typeId;
    private final String status;

    public Pxevent(int typeId, String status) {
        this.typeId = typeId;
        this.status = status;
    }

    public int getTypeId() { return typeId; }
    public String getStatus() { return status; }
}
