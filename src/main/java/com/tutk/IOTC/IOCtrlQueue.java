/*
 * FIFO of IO-control requests, each a channel, an IO type and a payload, with every method locking
 * the instance. Producers call enqueue and a sender calls dequeue, which returns null when nothing
 * is waiting.
 */
package com.tutk.IOTC;

import com.tutk.Logger.Glog;

import java.util.LinkedList;

public class IOCtrlQueue {
    private final String tag = "TUTK_IOTCamera_IOCtrlQueue";

    public class IOCtrlItem {
        public int channel;
        public int ioType;
        public byte[] data;

        public IOCtrlItem(int channel, int ioType, byte[] data) {
            super();
            this.channel = channel;
            this.ioType = ioType;
            this.data = data;
        }
    }

    LinkedList<IOCtrlItem> items = new LinkedList<>();

    public synchronized void enqueue(int channel, int ioType, byte[] data) {
        // data is stored by reference, so changes the caller makes to the array before dequeue are
        // seen by the sender.
        items.addLast(new IOCtrlItem(channel, ioType, data));
        Glog.I(tag, "Send 'IOTYPE_USER_IPCAM_START' type:" + ioType+ "   listData:"+items.size());
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        if (!items.isEmpty())
            items.clear();
    }

    public synchronized IOCtrlItem dequeue() {
        return items.isEmpty() ? null : items.removeFirst();
    }
}
