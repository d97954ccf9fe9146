/*
 * Tests CoreProcessInfoService against an embedded MongoDB by driving a named process record
 * through start, interim progress, completion, refresh, expiry, deemed timeouts and ownership by
 * instance. Each test names its record with a random UUID, so tests do not act on each other's
 * records in the shared database. A null return from the service means it refused the call, for
 * example a second start while a run is active or an update after completion.
 */
package org.altevo.lock.service;

import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.data.mongo.DataMongoTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringRunner;
import org.altevo.core.utils.SystemUtil;
import org.altevo.lock.bean.ProcessInfo;

/**
 * Boots only the Mongo data layer on an embedded MongoDB and scans org.altevo.lock so the service,
 * DAO and lock beans are all created.
 */
@RunWith(SpringRunner.class)
@EnableAutoConfiguration
@ComponentScan(basePackages = "org.altevo.lock")
@ContextConfiguration(classes = CoreProcessInfoServiceTest.class)
@DataMongoTest
@TestPropertySource(properties = "spring.mongodb.embedded.version=3.5.5")
public class CoreProcessInfoServiceTest
{
    @Autowired
    private CoreProcessInfoService processInfoService;
    
    @Test
    public void check()
    {
        String name = UUID.randomUUID().toString();
        
        ProcessInfo processInfo = processInfoService.start(name);
        
        Assert.assertNotNull(processInfo);
        // A freshly started record carries no progress yet.
        Assert.assertNull(processInfo.getLastProcessed());
        
        // A second start on the same name while the first run is still active is refused with
        // null.
        processInfo = processInfoService.start(name);
        
        Assert.assertNull(processInfo);
        
        String lastProcessed = "Interim-1";
        
        // Each interim call replaces lastProcessed, so the returned record shows only the latest
        // value.
        processInfo = processInfoService.interim(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        lastProcessed = "Interim-2";
        
        processInfo = processInfoService.interim(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        lastProcessed = "Perfect";
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        // Once completed, the run accepts no further interim or complete calls for this name.
        processInfo = processInfoService.interim(name, lastProcessed);
        
        Assert.assertNull(processInfo);
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNull(processInfo);
    }
    
    @Test
    public void checkExpiry()
    {
        String name = UUID.randomUUID().toString();
        
        ProcessInfo processInfo = processInfoService.start(name, 1);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
        
        // After start(name, 1) and a 2000 ms pause, the owner is still expected to be able to
        // complete the run.
        SystemUtil.sleep(2000L);
        
        String lastProcessed = "Perfect";
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        // Starting again after completion is expected to succeed with a record whose progress is
        // empty.
        processInfo = processInfoService.start(name, 5);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        SystemUtil.sleep(2000L);
        
        // After another complete and a 2000 ms wait, start is expected to return a record whose
        // lastProcessed is still set. This differs from the restart above, which came straight
        // after completion.
        processInfo = processInfoService.start(name, 5);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNotNull(processInfo.getLastProcessed());
    }
    
    @Test
    public void checkTimeout()
    {
        String name = UUID.randomUUID().toString();
        
        ProcessOptions options = new ProcessOptions();
        // With a deemed timeout of 5 seconds, a running record blocks new starts only until it is
        // 5 s old. At 2 s the restart is refused, and at 2 + 4 = 6 s it is allowed again.
        options.setDeemedTimeoutSeconds(5);
        
        ProcessInfo processInfo = processInfoService.start(name, options);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
        
        SystemUtil.sleep(2000L);
        
        processInfo = processInfoService.start(name, options);
        
        Assert.assertNull(processInfo);
        
        SystemUtil.sleep(4000L);
        
        processInfo = processInfoService.start(name, options);
        
        // The timed-out run is taken over from the start, so the new record has no progress.
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
    }
    
    @Test
    public void checkRefresh()
    {
        String name = UUID.randomUUID().toString();
        
        ProcessInfo processInfo = processInfoService.start(name);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
        
        String lastProcessed = "Perfect";
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        // After refresh, start is expected to succeed again and return a record with no
        // lastProcessed.
        processInfoService.refresh(name);
        
        processInfo = processInfoService.start(name);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
    }
    
    @Test
    public void multiInstance()
    {
        // The INSTANCE_ID system property is switched to act as different instances sharing the
        // database. The test expects only the instance that started the run to be able to update
        // or complete it.
        System.setProperty("INSTANCE_ID", "1");
        
        String name = UUID.randomUUID().toString();
        
        ProcessInfo processInfo = processInfoService.start(name);
        
        Assert.assertNotNull(processInfo);
        Assert.assertNull(processInfo.getLastProcessed());
        
        processInfo = processInfoService.start(name);
        
        Assert.assertNull(processInfo);
        
        // Acting as instance 2, which did not start the run, both interim and complete are
        // expected to be refused with null.
        System.setProperty("INSTANCE_ID", "2");
        
        String lastProcessed = "Interim-1";
        
        processInfo = processInfoService.interim(name, lastProcessed);
        
        Assert.assertNull(processInfo);
        
        lastProcessed = "Perfect";
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNull(processInfo);
        
        // Back as instance 1, the original owner can still update and then complete the run, even
        // after instance 2 was refused.
        System.setProperty("INSTANCE_ID", "1");
        
        processInfo = processInfoService.interim(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        processInfo = processInfoService.complete(name, lastProcessed);
        
        Assert.assertNotNull(processInfo);
        Assert.assertEquals(lastProcessed, processInfo.getLastProcessed());
        
        // Overwrites the property so that instance 1 is not left set for other tests running in
        // the same JVM.
        System.setProperty("INSTANCE_ID", "");
    }
}
