/*
 * Implements LockDao on whatever MongoTemplate a subclass supplies, with Lock fixed as the entity
 * type of every call.
 */
package org.altevo.lock.dao;

import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.altevo.lock.bean.Lock;

public abstract class AbstractLockDao implements LockDao {

    protected abstract MongoTemplate getMongoTemplate();

    @Override
    public Lock insert(Lock lock) {
        // insert never replaces an existing document, so a clash on the unique group and key index
        // throws DuplicateKeyException, which lock() relies on.
        return getMongoTemplate().insert(lock);
    }

    @Override
    public Lock findOne(Query query) {
        return getMongoTemplate().findOne(query, Lock.class);
    }

    @Override
    public Lock findAndModify(Query query, Update update) {
        // returnNew(true) hands assign and defer the document as it is after the update.
        return getMongoTemplate().findAndModify(query, update, FindAndModifyOptions.options().returnNew(true), Lock.class);
    }

    @Override
    public void remove(Query query) {
        getMongoTemplate().remove(query, Lock.class);
    }
}
