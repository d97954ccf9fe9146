package org.altevo.lock.bean;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * A held lock. The unique index on group and key lets MongoDB decide who holds it.
 */
@Data
@Document
@CompoundIndex(def = "{'group': 1, 'key': 1}", unique = true)
public class Lock {

    @Id
    private String id;

    private String group;

    private String key;

    private String instanceId;

    private InstanceType instanceType;

    private Date expiresAt;
}
