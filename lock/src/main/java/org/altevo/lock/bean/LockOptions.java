/*
 * Carries the inputs of LockService.lock(). Every field except expireSec starts unset, so a
 * timeout of 0 means one attempt.
 */
package org.altevo.lock.bean;

import org.altevo.lock.service.LockService;

import lombok.Data;

@Data
public class LockOptions {

    private String group;

    private String key;

    private String instanceId;

    private InstanceType instanceType;

    private int expireSec = LockService.EXPIRE_SEC;

    /**
     * How long lock() keeps trying, in milliseconds.
     */
    private long timeout;
}
