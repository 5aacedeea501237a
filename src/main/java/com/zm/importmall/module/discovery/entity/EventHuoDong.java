/*
 * Carries one message string, set once in the constructor.
 */
package com.zm.importmall.module.discovery.entity;

public class EventHuoDong {
	public String message;
	public EventHuoDong(String message) {
		this.message = message;
	}
}
