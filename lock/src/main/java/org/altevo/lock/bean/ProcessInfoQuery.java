/*
 * Fluent MongoDB query over process records: each method adds one equality criterion and returns
 * this, so chained calls combine as an AND.
 */
package org.altevo.lock.bean;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class ProcessInfoQuery extends Query {

    /**
     * Spring's addCriteria rejects a second criterion on the same key, so each method may be
     * called only once per query.
     */
    public ProcessInfoQuery name(String name) {
        this.addCriteria(Criteria.where("name").is(name));
        return this;
    }

    public ProcessInfoQuery status(ProcessStatus status) {
        this.addCriteria(Criteria.where("status").is(status));
        return this;
    }

    public ProcessInfoQuery instanceId(String instanceId) {
        this.addCriteria(Criteria.where("instanceId").is(instanceId));
        return this;
    }

}
