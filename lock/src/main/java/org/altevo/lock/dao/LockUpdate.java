/*
 * Fluent MongoDB update that sets lock fields; each call adds one $set and returns this for
 * chaining.
 */
package org.altevo.lock.dao;

import java.util.Date;

import org.springframework.data.mongodb.core.query.Update;
import org.altevo.lock.bean.InstanceType;

public class LockUpdate extends Update {

    public LockUpdate instanceType(InstanceType instanceType) {
        this.set("instanceType", instanceType);
        return this;
    }

    public LockUpdate instanceId(String instanceId) {
        this.set("instanceId", instanceId);
        return this;
    }

    /**
     * Takes epoch milliseconds and stores a Date, so System.currentTimeMillis() + 300000 expires
     * five minutes ahead.
     */
    public LockUpdate expiresAt(long expiresAt) {
        this.set("expiresAt", new Date(expiresAt));
        return this;
    }
}
