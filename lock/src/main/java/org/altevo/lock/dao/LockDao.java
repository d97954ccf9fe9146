/*
 * Lock data access, adding nothing beyond AbstractEntityDao's inherited contract.
 */
package org.altevo.lock.dao;

import org.altevo.lock.bean.Lock;
import org.altevo.mongo.dao.AbstractEntityDao;

public interface LockDao extends AbstractEntityDao<Lock> {
}
