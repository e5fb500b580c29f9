/*
 * Mutable index and item slot bound to an ItemQueue; the constructor that takes a byte only
 * delegates.
 */
package com.DraleRo.OumKalthoum;

final class QueueEntry {
    public int index;
    public QueueItem item;
    final ItemQueue owner;

    private QueueEntry(ItemQueue itemQueue) {
        this.owner = itemQueue;
    }

    QueueEntry(ItemQueue itemQueue, byte b) {
        this(itemQueue);
    }
}
