/*
 * Spring configuration that starts an embedded MongoDB and exposes a MongoTemplate named
 * "mongoTemplate" on its "sampledb" database.
 */
package org.altevo.lock.service;

import cz.jirutka.spring.embedmongo.EmbeddedMongoFactoryBean;

import java.io.IOException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

@Configuration
public class MockBeans {
	@Bean
	public EmbeddedMongoFactoryBean embeddedMongo() {
		return new EmbeddedMongoFactoryBean();
	}

	@Bean("mongoTemplate")
	public MongoTemplate getMongoTemplate() throws IOException{
		// Through the @Configuration proxy, embeddedMongo() returns the singleton factory bean
		// instead of constructing a second one.
		return new MongoTemplate(embeddedMongo().getObject(), "sampledb");
	}
}
