/*
 * Registers AbstractMongoLockService as a Spring service bean, adding no behaviour of its own.
 */
package org.altevo.lock.service;

import org.springframework.stereotype.Service;

@Service
public class MongoLockServiceImpl extends AbstractMongoLockService
{}
