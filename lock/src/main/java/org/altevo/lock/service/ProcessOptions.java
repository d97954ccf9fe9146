/*
 * Refresh scheduling settings, with Lombok-generated accessors, plus a check of whether a time
 * falls in the preferred window.
 */
package org.altevo.lock.service;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import lombok.Data;

@Data
public class ProcessOptions {

    /**
     * 全量刷新间隔（秒）
     */
    private int fullRefreshSeconds;

    /**
     * 执行超时时间
     */
    private int deemedTimeoutSeconds = 60 * 60;

    /**
     * 期望的刷新开始时间
     */
    private LocalTime preferredRefreshFrom = LocalTime.of(0, 0);

    /**
     * 期望的刷新结束时间
     */
    private LocalTime preferredRefreshTo = preferredRefreshFrom.minusNanos(1);

    /**
     * Both window ends are inclusive. With the defaults (00:00 to 23:59:59.999999999) every time
     * matches. For 22:00 to 02:00, 23:00 matches and 12:00 does not.
     */
    public boolean shouldRefresh(Date time) {
        // Uses the JVM default zone, so results vary by server zone.
        LocalTime localTime = time.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
        if (getPreferredRefreshTo().isBefore(getPreferredRefreshFrom())) {
            // 跨过0点
            return !getPreferredRefreshTo().isBefore(localTime) || !getPreferredRefreshFrom().isAfter(localTime);
        } else {
            // 不跨过0点
            return !getPreferredRefreshFrom().isAfter(localTime) && !getPreferredRefreshTo().isBefore(localTime);
        }
    }
}
