package com.syroZo;

/**
 * Describes one change to a table row: an id, an operation code (INSERTED, UPDATED or DELETED),
 * the affected record and, from the four-argument constructor only, the record before the change.
 */
public class RecordEvent {

    public final static int INSERTED=0;
    public final static int UPDATED=1;
    public final static int DELETED=2;

    private int eventId=-1;
    private Record r=null;
    private Record oldRec=null;
    private int operation;

    public RecordEvent(int id, Record rec, int operation){
        this.eventId= id;
        this.r = rec;
        this.operation= operation;
    }

    /**
     * newRec becomes the current record returned by getRec, and oldRec holds the row as it was
     * before the change.
     */
    public RecordEvent(int id, Record oldRec, Record newRec,int operation){
        this.eventId= id;
        this.r = newRec;
        this.oldRec= oldRec;
        this.operation=operation;
    }

    public int getID() {
        return eventId;
    }

public int getOperation(){
    return operation;
}

    public Record getRec(){
        return r;
    }
    public boolean isUpdated(){
        return operation==UPDATED;
    }

    public boolean isDeleted(){
        return operation==DELETED;
    }

        public boolean isInserted(){
            return operation==INSERTED;
        }

    public Record getOldRec(){
        return oldRec;
    }

    }
