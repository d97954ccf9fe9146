/*
 * Process states matched by ProcessInfoQuery.status against "status".
 */
package org.altevo.lock.bean;

public enum ProcessStatus {
    RUNNING, COMPLETED
}
