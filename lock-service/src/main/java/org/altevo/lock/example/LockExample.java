/*
 * Builds a Spring context by scanning org.altevo.lock, takes LockService and
 * CoreProcessInfoService from it, and prints every return value, so a refused call shows as null.
 * The lock steps are tied together by the first lock's id, and the process steps by the process
 * name.
 */
package org.altevo.lock.example;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.altevo.lock.bean.Lock;
import org.altevo.lock.bean.LockOptions;
import org.altevo.lock.service.CoreProcessInfoService;
import org.altevo.lock.service.LockService;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * Takes, defers and releases a lock, then runs a process twice. Arguments: [key] [process name].
 */
public class LockExample
{
    public static void main(String[] args)
    {
        // Without a logging setup, logback prints every DEBUG line of Spring and the driver.
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.ERROR);
        String key = args.length > 0 ? args[0] : "report";
        String name = args.length > 1 ? args[1] : "nightly-import";
        // try-with-resources closes the context, and with it its beans, when the demo ends.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("org.altevo.lock"))
        {
            LockService lockService = context.getBean(LockService.class);
            // timeout stays at 0, so each lock() with these options tries one insert and returns
            // null at once if the key is held.
            LockOptions options = new LockOptions();
            options.setGroup("example");
            options.setKey(key);
            Lock lock = lockService.lock(options);
            System.out.println("lock:          " + lock);
            // The first lock still holds this group and key unless it has expired, so this prints
            // null.
            System.out.println("second lock:   " + lockService.lock(options));
            System.out.println("defer:         " + lockService.defer(lock.getId(), 600));
            lockService.release(lock.getId());
            System.out.println("after release: " + lockService.find(lock.getId()));
            
            CoreProcessInfoService processInfoService = context.getBean(CoreProcessInfoService.class);
            System.out.println("start:         " + processInfoService.start(name));
            System.out.println("interim:       " + processInfoService.interim(name, "row-500"));
            System.out.println("complete:      " + processInfoService.complete(name, "row-1000"));
            // The run is COMPLETED now, so this start is not refused as already running.
            System.out.println("start again:   " + processInfoService.start(name));
        }
    }
}
