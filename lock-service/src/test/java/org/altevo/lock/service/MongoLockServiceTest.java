/*
 * Tests the MongoDB LockService for exclusive locking and release, takeover of an expired lock by
 * a waiting caller, mutex reuse, one-time assignment of a MULTIPLE lock, deferred expiry, and
 * shutdown of the embedded server with its context. Each test uses random UUID keys, so tests do
 * not collide in the shared collection.
 */
package org.altevo.lock.service;

import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.data.mongo.DataMongoTest;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.altevo.lock.bean.InstanceType;
import org.altevo.lock.bean.Lock;
import org.altevo.lock.bean.LockOptions;

/**
 * Runs on the context that CoreProcessInfoServiceTest builds: MockBeans over the in-memory server.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = CoreProcessInfoServiceTest.class)
@DataMongoTest
public class MongoLockServiceTest
{
    @Autowired
    private LockService lockService;
    
    /**
     * Group is fixed at "test" and timeout stays 0, so each lock() call here makes one attempt and
     * does not wait.
     */
    private LockOptions options(String key, InstanceType instanceType)
    {
        LockOptions options = new LockOptions();
        options.setGroup("test");
        options.setKey(key);
        options.setInstanceType(instanceType);
        return options;
    }
    
    @Test
    public void lockRefusesASecondHolderUntilReleased()
    {
        String key = UUID.randomUUID().toString();
        Lock lock = lockService.lock(options(key, InstanceType.SINGLE));
        Assert.assertNotNull(lock.getId());
        Assert.assertEquals(InstanceType.SINGLE, lock.getInstanceType());
        // Same group and key with timeout 0 gives one failed insert and null.
        Assert.assertNull(lockService.lock(options(key, InstanceType.SINGLE)));
        // A different key is an independent lock and succeeds.
        Assert.assertNotNull(lockService.lock(options(UUID.randomUUID().toString(), InstanceType.SINGLE)));
        
        lockService.release(lock.getId());
        Assert.assertNull(lockService.find(lock.getId()));
        Assert.assertNotNull(lockService.lock(options(key, InstanceType.SINGLE)));
    }
    
    @Test
    public void waitingLockTakesOverAnExpiredOne()
    {
        LockOptions options = options(UUID.randomUUID().toString(), null);
        // A one-second expiry, so the first lock lapses while the second call is still retrying.
        options.setExpireSec(1);
        Assert.assertNotNull(lockService.lock(options));
        
        // With 3000 ms to wait, lock() retries about every 100 ms. Once expiresAt has passed, its
        // remove clears the old document and the insert succeeds about one second in.
        options.setTimeout(3000L);
        Assert.assertNotNull(lockService.lock(options));
    }
    
    @Test
    public void releasedMutexCanBeTakenAgain()
    {
        String key = UUID.randomUUID().toString();
        Assert.assertNotNull(lockService.mutex(key, 0L));
        Assert.assertNull(lockService.mutex(key, 0L));
        
        // releaseMutex removes by the MUTEX group and key, so no lock id is needed.
        lockService.releaseMutex(key);
        Assert.assertNotNull(lockService.mutex(key, 0L));
    }
    
    @Test
    public void assignSucceedsOnceAndOnlyOnAMultipleLock()
    {
        // assign reads INSTANCE_ID at call time, so the property is set only around the call and
        // then set to empty.
        System.setProperty("INSTANCE_ID", "7");
        Lock lock = lockService.lock(options(UUID.randomUUID().toString(), InstanceType.MULTIPLE));
        Lock assigned = lockService.assign(lock.getId());
        System.setProperty("INSTANCE_ID", "");
        
        Assert.assertEquals(InstanceType.SINGLE, assigned.getInstanceType());
        Assert.assertEquals("7", assigned.getInstanceId());
        // The lock is SINGLE now, so assign's match on MULTIPLE finds nothing and it returns null.
        Assert.assertNull(lockService.assign(lock.getId()));
        
        Lock single = lockService.lock(options(UUID.randomUUID().toString(), InstanceType.SINGLE));
        // A lock taken as SINGLE never matches assign's query.
        Assert.assertNull(lockService.assign(single.getId()));
    }
    
    @Test
    public void deferMovesExpiry()
    {
        Lock lock = lockService.lock(options(UUID.randomUUID().toString(), InstanceType.SINGLE));
        Lock deferred = lockService.defer(lock.getId(), 3600);
        
        // defer counts from now, not from the old expiry, so the gap equals 3600 s minus the first
        // lock's lifetime; the 3000 s bound holds while that default lifetime is under 600 s.
        Assert.assertTrue(deferred.getExpiresAt().getTime() > lock.getExpiresAt().getTime() + 3000 * 1000L);
        // findAndModify returns the document after the update, so it equals what is stored.
        Assert.assertEquals(deferred.getExpiresAt(), lockService.find(lock.getId()).getExpiresAt());
        
        lockService.release(lock.getId());
        // No document has the id after release, so defer returns null.
        Assert.assertNull(lockService.defer(lock.getId(), 60));
    }
    
    @Test(expected = IllegalStateException.class)
    public void closingTheContextClosesTheEmbeddedMongo()
    {
        // A separate context built from MockBeans gets its own server, so closing it leaves the
        // shared test context untouched.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(MockBeans.class);
        MongoTemplate mongoTemplate = context.getBean(MongoTemplate.class);
        context.close();
        // Closing the context destroyed the client and stopped the server, so this query on the
        // closed client throws IllegalStateException.
        mongoTemplate.getCollection("lock").countDocuments();
    }
}
