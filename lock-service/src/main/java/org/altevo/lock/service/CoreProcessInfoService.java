/*
 * start serializes on a mutex named after the process. Under that mutex it reads or creates the
 * ProcessInfo document, decides whether a full refresh clears lastProcessed, and saves the
 * document as RUNNING under this instance's INSTANCE_ID. interim and complete then change the
 * document atomically, but only while it is still RUNNING and owned by that INSTANCE_ID, so they
 * return null unless start succeeded first on this instance. refresh clears lastProcessed whatever
 * the status.
 */
package org.altevo.lock.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.altevo.lock.bean.Lock;
import org.altevo.lock.bean.LockOptions;
import org.altevo.lock.bean.ProcessInfo;
import org.altevo.lock.bean.ProcessInfoQuery;
import org.altevo.lock.bean.ProcessStatus;

/**
 * Tracks named process runs: one instance at a time runs each, and a run goes on from the
 * lastProcessed of the one before it, unless a full refresh is due.
 */
@Service
public class CoreProcessInfoService
{
    /**
     * Milliseconds that start waits for the per-name mutex; lock() retries about every 100 ms
     * until then.
     */
    private static final long MUTEX_TIMEOUT = 5000L;
    
    @Autowired
    private MongoTemplate mongoTemplate;
    
    @Autowired
    private LockService lockService;
    
    public ProcessInfo start(String name)
    {
        return start(name, new ProcessOptions());
    }
    
    public ProcessInfo start(String name, int fullRefreshSeconds)
    {
        ProcessOptions options = new ProcessOptions();
        // For example, 86400 sets nextFullRefreshAt one day after the start that performs a
        // refresh.
        options.setFullRefreshSeconds(fullRefreshSeconds);
        return start(name, options);
    }
    
    /**
     * Returns the started run, or null when it is already running or the mutex on its name is not had in time.
     */
    public ProcessInfo start(String name, ProcessOptions options)
    {
        LockOptions lockOptions = new LockOptions();
        lockOptions.setKey(name);
        lockOptions.setTimeout(MUTEX_TIMEOUT);
        // mutex() forces the group to MUTEX and retries until MUTEX_TIMEOUT, so concurrent starts
        // of one name read and save the document one after another.
        Lock mutex = lockService.mutex(lockOptions);
        if (mutex == null)
        {
            return null;
        }
        try
        {
            Date now = new Date();
            // Reading under the mutex stops two instances from both seeing the run as idle and
            // both starting it.
            ProcessInfo processInfo = mongoTemplate.findOne(new ProcessInfoQuery().name(name), ProcessInfo.class);
            if (processInfo == null)
            {
                processInfo = new ProcessInfo();
                processInfo.setName(name);
            }
            else if (processInfo.getStatus() == ProcessStatus.RUNNING
                && now.getTime() - processInfo.getStartedAt().getTime() < options.getDeemedTimeoutSeconds() * 1000L)
            {
                // A RUNNING run younger than the deemed timeout blocks the start; an older one is
                // treated as abandoned and taken over. With a deemed timeout of 600 s, a run
                // started 700 s ago is taken over.
                return null;
            }
            Date refreshAt = processInfo.getNextFullRefreshAt();
            // A new document has no due time, so it refreshes on its first start when
            // fullRefreshSeconds is positive and shouldRefresh allows it.
            if (options.getFullRefreshSeconds() > 0 && (refreshAt == null || !refreshAt.after(now)) && options.shouldRefresh(now))
            {
                // The due time moves only here, so a refresh held back by shouldRefresh stays due
                // for the next start.
                processInfo.setLastProcessed(null);
                // For example, fullRefreshSeconds 3600 on a start at 10:00 makes the next refresh
                // due at 11:00.
                processInfo.setNextFullRefreshAt(new Date(now.getTime() + options.getFullRefreshSeconds() * 1000L));
            }
            processInfo.setStatus(ProcessStatus.RUNNING);
            // updateRunning matches on this value, so interim and complete must run with the same
            // INSTANCE_ID property.
            processInfo.setInstanceId(System.getProperty("INSTANCE_ID"));
            processInfo.setStartedAt(now);
            mongoTemplate.save(processInfo);
            return processInfo;
        }
        finally
        {
            // The finally also covers the early null return and any failure in the read or save,
            // so the name never stays locked until the mutex expires.
            lockService.release(mutex.getId());
        }
    }
    
    public ProcessInfo interim(String name, String lastProcessed)
    {
        return updateRunning(name, new Update().set("lastProcessed", lastProcessed));
    }
    
    public ProcessInfo complete(String name, String lastProcessed)
    {
        return updateRunning(name, new Update().set("lastProcessed", lastProcessed).set("status", ProcessStatus.COMPLETED));
    }
    
    public void refresh(String name)
    {
        // Unlike updateRunning, this ignores status and owner and acts only on the first document
        // with the name.
        mongoTemplate.updateFirst(new ProcessInfoQuery().name(name), new Update().unset("lastProcessed"), ProcessInfo.class);
    }
    
    /**
     * Updates the run only while it is running and owned by this instance; null otherwise.
     */
    private ProcessInfo updateRunning(String name, Update update)
    {
        ProcessInfoQuery query = new ProcessInfoQuery().name(name).status(ProcessStatus.RUNNING).instanceId(System.getProperty("INSTANCE_ID"));
        // returnNew(true) returns the updated document; a run that was completed or taken over by
        // another instance matches nothing, so the result is null.
        return mongoTemplate.findAndModify(query, update, FindAndModifyOptions.options().returnNew(true), ProcessInfo.class);
    }
}
