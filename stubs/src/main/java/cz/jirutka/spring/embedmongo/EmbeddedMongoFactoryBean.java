/*
 * Stand-in for embedmongo-spring's EmbeddedMongoFactoryBean. The real one downloads a MongoDB
 * server binary at run time, which no machine here can fetch, and no registry here serves a
 * MongoDB server. This one starts the in-memory MongoDB wire-protocol server of
 * mongo-java-server on loopback, on a free port, and returns a client connected to it.
 * Only what MockBeans and Spring call is here; destroy() closes the client and stops the server.
 */
package cz.jirutka.spring.embedmongo;

import java.io.IOException;

import org.springframework.beans.factory.DisposableBean;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class EmbeddedMongoFactoryBean implements DisposableBean {

	private MongoServer server;
	private MongoClient client;

	public MongoClient getObject() throws IOException {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		client = new MongoClient(new ServerAddress(server.getLocalAddress()));
		return client;
	}

	public void destroy() {
		client.close();
		server.shutdown();
	}
}
