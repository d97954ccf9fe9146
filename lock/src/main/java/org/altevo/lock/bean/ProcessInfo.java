package org.altevo.lock.bean;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * One named process run, matched by name through ProcessInfoQuery.
 */
@Data
@Document
public class ProcessInfo {

    @Id
    private String id;

    private String name;

    private ProcessStatus status;

    private String instanceId;

    private String lastProcessed;

    private Date startedAt;

    /**
     * When the next full refresh is due; null until one is done.
     */
    private Date nextFullRefreshAt;
}
