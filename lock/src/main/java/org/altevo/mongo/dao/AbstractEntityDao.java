package org.altevo.mongo.dao;

import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * Basic MongoDB operations on one entity type.
 */
public interface AbstractEntityDao<T> {

    /**
     * Fails with DuplicateKeyException when a unique index is violated.
     */
    T insert(T entity);

    T findOne(Query query);

    /**
     * Atomically updates the first match and returns it as updated, or null when none matches.
     */
    T findAndModify(Query query, Update update);

    void remove(Query query);
}
