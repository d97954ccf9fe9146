/*
 * Contract for taking, releasing, extending and looking up locks, including a mutex form addressed
 * by a single key.
 */
package org.altevo.lock.service;

import org.altevo.lock.bean.Lock;
import org.altevo.lock.bean.LockOptions;

public interface LockService {

    final String MUTEX = "MUTEX";
	/**
	 * Default expiry in seconds: 60 * 5 = 300, five minutes.
	 */
	final int EXPIRE_SEC = 60 * 5;

	@Deprecated
	Lock mutex(final String key, final long timeout);

	Lock mutex(final LockOptions options);

	@Deprecated
	Lock lock(final String group, final String key, final String instanceId, final int expireSec, final long timeout);

	Lock lock(final LockOptions options);

	void release(final String lockId);

	void releaseMutex(final String key);

    Lock assign(final String lockId);

    Lock defer(final String lockId, final int expireSec);

    Lock find(final String lockId);
}
