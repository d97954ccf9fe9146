/*
 * Hands the Spring-injected MongoTemplate to the inherited AbstractLockDao through the
 * getMongoTemplate() override, and registers the result as a Spring service.
 */
package org.altevo.lock.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.altevo.lock.dao.AbstractLockDao;

@Service
public class LockDaoImpl extends AbstractLockDao
{
    @Autowired
    private MongoTemplate mongoTemplate;
    
    @Override
    protected MongoTemplate getMongoTemplate()
    {
        return this.mongoTemplate;
    }
}
