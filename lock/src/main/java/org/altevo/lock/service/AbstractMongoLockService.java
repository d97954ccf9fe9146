/*
 * A held lock, mutexes included, is one Lock document in MongoDB: holding means the insert went
 * through, and release or takeover means the document is gone. lock() loops: it removes an expired
 * document for the key, tries the insert, and on a duplicate key sleeps and retries until the
 * timeout. The other methods each address one document by id and remove or change it atomically
 * through LockDao.
 */
package org.altevo.lock.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.query.Criteria;
import org.altevo.core.utils.SystemUtil;
import org.altevo.lock.bean.InstanceType;
import org.altevo.lock.bean.Lock;
import org.altevo.lock.bean.LockOptions;
import org.altevo.lock.dao.LockDao;
import org.altevo.lock.dao.LockQuery;
import org.altevo.lock.dao.LockUpdate;

/**
 * LockService on MongoDB: the unique index on group and key decides who holds a lock.
 */
public abstract class AbstractMongoLockService implements LockService {

    /**
     * Pause between insert attempts in milliseconds, shortened near the deadline.
     */
    private static final long RETRY_MILLIS = 100L;

    @Autowired
    private LockDao lockDao;

    @Deprecated
    @Override
    public Lock mutex(final String key, final long timeout) {
        LockOptions options = new LockOptions();
        options.setKey(key);
        options.setTimeout(timeout);
        return mutex(options);
    }

    @Override
    public Lock mutex(final LockOptions options) {
        // This overwrites any group the caller set, including on the caller's own options object,
        // and keeps mutexes apart from ordinary locks.
        options.setGroup(MUTEX);
        return lock(options);
    }

    @Deprecated
    @Override
    public Lock lock(final String group, final String key, final String instanceId, final int expireSec, final long timeout) {
        LockOptions options = new LockOptions();
        options.setGroup(group);
        options.setKey(key);
        options.setInstanceId(instanceId);
        options.setExpireSec(expireSec);
        options.setTimeout(timeout);
        return lock(options);
    }

    @Override
    public Lock lock(final LockOptions options) {
        // A timeout of 0 puts the deadline at now, so a held key fails after one attempt.
        long deadline = System.currentTimeMillis() + options.getTimeout();
        while (true) {
            long now = System.currentTimeMillis();
            // An expired lock holds nothing: drop it so that the insert below can take its place.
            lockDao.remove(new LockQuery().group(options.getGroup()).key(options.getKey())
                    .addCriteria(Criteria.where("expiresAt").lt(new Date(now))));
            Lock lock = new Lock();
            lock.setGroup(options.getGroup());
            lock.setKey(options.getKey());
            lock.setInstanceId(options.getInstanceId());
            lock.setInstanceType(options.getInstanceType());
            // For example, expireSec 30 gives an expiry 30000 ms ahead; the long literal keeps
            // large expireSec values from overflowing int.
            lock.setExpiresAt(new Date(now + options.getExpireSec() * 1000L));
            try {
                return lockDao.insert(lock);
            } catch (DuplicateKeyException e) {
                // The remaining time is measured after the failed insert, so a slow round trip
                // counts against the timeout.
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                // Sleeping min(100, left) keeps the last retry inside the deadline: with 40 ms
                // left it sleeps 40 ms, tries once more, then returns null.
                SystemUtil.sleep(Math.min(RETRY_MILLIS, left));
            }
        }
    }

    @Override
    public void release(final String lockId) {
        // Removing only by id leaves alone any lock taken over after expiry, since that one has a
        // new id.
        lockDao.remove(new LockQuery().lockId(lockId));
    }

    @Override
    public void releaseMutex(final String key) {
        lockDao.remove(new LockQuery().group(MUTEX).key(key));
    }

    @Override
    public Lock assign(final String lockId) {
        // Matching on MULTIPLE makes this a one-time claim: the update sets SINGLE, so a second
        // call finds nothing and returns null.
        return lockDao.findAndModify(new LockQuery().lockId(lockId).instanceType(InstanceType.MULTIPLE),
                new LockUpdate().instanceType(InstanceType.SINGLE).instanceId(System.getProperty("INSTANCE_ID")));
    }

    @Override
    public Lock defer(final String lockId, final int expireSec) {
        // The new expiry counts from now, not from the old expiresAt; if the document is gone, the
        // result is null.
        return lockDao.findAndModify(new LockQuery().lockId(lockId),
                new LockUpdate().expiresAt(System.currentTimeMillis() + expireSec * 1000L));
    }

    @Override
    public Lock find(final String lockId) {
        return lockDao.findOne(new LockQuery().lockId(lockId));
    }
}
