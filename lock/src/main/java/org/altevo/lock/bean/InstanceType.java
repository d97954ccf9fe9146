/*
 * Two values stored in a lock's instanceType field.
 */
package org.altevo.lock.bean;

/**
 * 表示机器的数量
 */
public enum InstanceType {
	SINGLE,
	MULTIPLE
}
