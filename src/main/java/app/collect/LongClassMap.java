/*
 * Long-keyed hash map with separate chaining: each bucket is a linked list of TimedCaptureResult
 * nodes, with timestamp as the key, delegate as the value and data as the next link. put updates
 * an existing node or prepends a new one, then doubles and rehashes the table once size passes
 * nodeCount. table must already hold capacity slots, and capacity must be above zero.
 */
package app.collect;

import app.imagesearch.TimedCaptureResult;

public final class LongClassMap {
    public volatile int size;

    public TimedCaptureResult[] table;
    public int capacity;
    public int nodeCount;

    public final void put(long params, Class capture2) {
        // Folding the high half into the low half and clearing the sign bit keeps the index
        // non-negative; key 5 with capacity 16 lands in slot 5.
        int index = (((int) (params ^ (params >>> 32))) & 0x7FFFFFFF) % this.capacity;

        TimedCaptureResult timedCaptureResult = this.table[index];
        TimedCaptureResult node = timedCaptureResult;

        while (node != null) {
            if (node.timestamp == params) {
                node.delegate = capture2;
                // A duplicate key leaves size unchanged and never triggers a resize.
                return;
            } else {
                node = (TimedCaptureResult)node.data;
            }
        }

        this.table[index] = new TimedCaptureResult(params, capture2, timedCaptureResult);
        int size = this.size + 1;
        this.size = size;
        if (size > this.nodeCount) {
            int oldCapacity = this.capacity;
            int newCapacity = oldCapacity * 2;
            TimedCaptureResult[] newTable = new TimedCaptureResult[newCapacity];
            TimedCaptureResult[] oldTable = this.table;
            int length = oldTable.length;

            TimedCaptureResult next;
            for(int i = 0; i < length; ++i) {
                for(node = oldTable[i]; node != null; node = next) {
                    long params2 = node.timestamp;
                    int index3 = (((int)(params2 ^ params2 >>> 32)) & Integer.MAX_VALUE) % newCapacity;
                    // Remember the chain successor before relinking the node into the new table
                    next = (TimedCaptureResult)node.data;
                    node.data = newTable[index3];
                    newTable[index3] = node;
                }
            }

            this.table = newTable;
            this.capacity = newCapacity;
            this.nodeCount = oldCapacity * 8 / 3;
        }
    }
}
