package org.altevo.lock.service;

import java.time.LocalTime;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.data.mongo.DataMongoTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.altevo.core.utils.SystemUtil;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = CoreProcessInfoServiceTest.class)
@DataMongoTest
public class CoreProcessInfoServiceWindowTest
{
    @Autowired
    private CoreProcessInfoService processInfoService;
    
    @Test
    public void dueFullRefreshOutsideThePreferredWindowKeepsLastProcessed()
    {
        String name = UUID.randomUUID().toString();
        ProcessOptions options = new ProcessOptions();
        options.setFullRefreshSeconds(1);
        // A window that opens an hour from now and lasts an hour, so now lies outside it.
        options.setPreferredRefreshFrom(LocalTime.now().plusHours(1));
        options.setPreferredRefreshTo(LocalTime.now().plusHours(2));
        
        Assert.assertNotNull(processInfoService.start(name, options));
        Assert.assertNotNull(processInfoService.complete(name, "Perfect"));
        // Outlasts fullRefreshSeconds, so the refresh is due whether or not the first start did one.
        SystemUtil.sleep(1500L);
        
        Assert.assertEquals("Perfect", processInfoService.start(name, options).getLastProcessed());
    }
}
