/*
 * Five states of a background task; their order fixes each constant's ordinal.
 */
package com.DraleRo.OumKalthoum;

/**
 * The state of a playlist file read or write, or of an expansion. CANCELLED may be set from
 * another thread.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
