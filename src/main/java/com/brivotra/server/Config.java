package com.brivotra.server;

public interface Config {

	final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String TAG = "Controller";

	public static final String YOUR_SERVER_URL = "http://api.server.example/app/";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.brivotra.DISPLAY_MESSAGE";

	/**
	 * Intent used to display a registration message in the screen.
	 */
	public static final String DISPLAY_REGISTRATION_MESSAGE_ACTION = "com.brivotra.DISPLAY_REGISTRATION_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

}
