/*
 * A named event with an optional payload, which stays null when the one-argument constructor is
 * used; the static strings are the event names to pass in.
 */
package com.dalvelix.express.common;

/**
 * 应用消息事件
 */
public class AppEvent {

	public static String TRACE_SETTING_CHANGE = "TRACE_SETTING_CHANGE";

	public static String ORDER_CHANGE = "ORDER_CHANGE";

	public static String ACCOUNT_CHANGE = "ACCOUNT_CHANGE";

    public static String ACCOUNT_TIME_CHANGE = "ACCOUNT_TIME_CHANGE";

	public static String SCORE_CHANGE = "SCORE_CHANGE";

	private String name;

	private Object payload;

	public AppEvent(String name, Object payload) {
		this.name = name;
		this.payload = payload;
	}

	public AppEvent(String name) {
		this(name, null);
	}

	public String getName() {
		return name;
	}

	public Object getPayload() {
		return payload;
	}
}
