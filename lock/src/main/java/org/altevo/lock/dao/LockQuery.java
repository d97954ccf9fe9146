/*
 * Fluent MongoDB query over lock documents: each method adds one equality criterion and returns
 * this, so chained filters combine as an AND.
 */
package org.altevo.lock.dao;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.altevo.lock.bean.InstanceType;

public class LockQuery extends Query {

    public LockQuery group(String group) {
        this.addCriteria(Criteria.where("group").is(group));
        return this;
    }

    /**
     * Spring's addCriteria rejects a repeated key, so calling the same method twice on one query
     * throws.
     */
    public LockQuery key(String key) {
        this.addCriteria(Criteria.where("key").is(key));
        return this;
    }

    public LockQuery lockId(String lockId) {
        // The lock id is matched against the document's _id field, not a field named lockId.
        this.addCriteria(Criteria.where("_id").is(lockId));
        return this;
    }

    public LockQuery instanceId(String instanceId) {
        this.addCriteria(Criteria.where("instanceId").is(instanceId));
        return this;
    }

    public LockQuery instanceType(InstanceType instanceType) {
        this.addCriteria(Criteria.where("instanceType").is(instanceType));
        return this;
    }
}
