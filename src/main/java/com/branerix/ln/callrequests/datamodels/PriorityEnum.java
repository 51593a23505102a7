/*
 * Lists the priority levels a CallRequestPriority can hold, with NONE as its default.
 */
package com.branerix.ln.callrequests.datamodels;

public enum PriorityEnum {
    NONE,
    HIGH,
    MEDIUM
}
