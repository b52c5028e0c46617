/*
 * Same code-plus-payload event as ControlEvent, but posted on the UiEventBus singleton and with
 * two more payload kinds, a Boolean and an arbitrary Object. Each static post method builds a new
 * UIEvent through the constructor matching its argument type and posts it. Subscribers switch on
 * getmEvents and read the field that constructor filled; the rest stay 0 or null.
 */
package com.welsavik.health.syn.events;

import com.valnobex.android.BleEventAdapter.UiEventBus;

public class UIEvent {
	
	public static final int REQUEST_DATAPOINT_OVER=1;
	
	
	private final int mEvents;
	private int mNumber;
	private String mContent;
	private byte[] mByteContent;
	private String[] mStringArrayStringContent;
	/**
	 * This is a Boolean object, so it is null unless the boolean constructor or setmBoolean set
	 * it. Unboxing it into a plain boolean on any other event would throw a NullPointerException.
	 */
	private Boolean mBoolean;
	/**
	 * Filled only by the Object constructor or setmObject.
	 */
	private Object mObject;
	
	
	public UIEvent(int events) {
		mEvents = events;
	}

	

	/**
	 * @param events to deliver
	 * @param number to deliver with the event
	 * */
	public UIEvent(int events, int number) {
		this.mNumber=number;
		mEvents = events;
	}

	/**
	 * @param events to deliver
	 * @param content to deliver with the event
	 * */
	public UIEvent(int events, String content) {
		mEvents = events;
		setmContent(content);
	}
	
	/**
	 * @param events to deliver
	 * @param b to deliver with the event
	 * */
	public UIEvent(int events, boolean b) {
		mEvents = events;
		// The boolean is autoboxed to Boolean here.
		setmBoolean(b);
	}
	/**
	 * @param events to deliver
	 * @param bytes to deliver with the event
	 * */
	public UIEvent(int events, byte[] bytes) {
		mEvents = events;
		setmByteContent(bytes);
	}
	/**
	 * @param events to deliver
	 * @param strings to deliver with the event
	 * */
	public UIEvent(int events, String[] strings) {
		mEvents = events;
		setmStringArrayStringContent(strings);
	}
	
	/**
	 * @param events to deliver
	 * @param o to deliver with the event
	 * */
	public UIEvent(int events, Object o) {
		// Overloads are chosen at compile time. An argument typed as String picks the String
		// constructor, while one typed as Object lands here and is stored in mObject, not
		// mContent.
		mEvents = events;
		setmObject(o);
	}
	
	
	public Object getmObject() {
		return mObject;
	}

	public void setmObject(Object mObject) {
		this.mObject = mObject;
	}

	@Override
	public String toString() {
		// Prints only the code, labelled DiscoveryServiceEvent, without any payload.
		return "DiscoveryServiceEvent{" +
				"mEvents=" + getmEvents() +
				'}';
	}

	public int getmEvents() {
		return mEvents;
	}
	public static void postToUI(int events) {
		UIEvent discoveryServiceEvent = new UIEvent(events);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUI(int events,int code) {
		UIEvent discoveryServiceEvent = new UIEvent(events,code);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUI(int events, boolean string) {
		// Fills mBoolean, not mNumber.
		UIEvent discoveryServiceEvent = new UIEvent(events,string);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUIWithObject(int events, Object o) {
		// The parameter is declared Object, so even a String or byte[] passed here is stored in
		// mObject and must be read with getmObject.
		UIEvent discoveryServiceEvent = new UIEvent(events,o);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	
	public static void postToUIWithContent(int events, String string) {
		UIEvent discoveryServiceEvent = new UIEvent(events,string);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUIWithByteArray(int events, byte[] bs) {
		UIEvent discoveryServiceEvent = new UIEvent(events,bs);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUIWithStringArray(int events, String[] str) {
		UIEvent discoveryServiceEvent = new UIEvent(events,str);
		UiEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public Boolean getmBoolean() {
		return mBoolean;
	}

	public void setmBoolean(Boolean mBoolean) {
		this.mBoolean = mBoolean;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	
	public void setmByteContent(byte[] mContent) {
		this.mByteContent = mContent;
	}
	
	public byte[] getmByteContent() {
		return mByteContent;
	}
	
	public String[] getmStringArrayStringContent() {
		return mStringArrayStringContent;
	}

	public void setmNumber(int mNumber) {
		this.mNumber = mNumber;
	}
	
	public int getmNumber() {
		return mNumber;
	}

	public void setmStringArrayStringContent(String[] mStringArrayStringContent) {
		this.mStringArrayStringContent = mStringArrayStringContent;
	}
	
	

}
