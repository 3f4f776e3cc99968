package com.renravel.adslib.webplayer;

public interface OnPageInteractionListener {

	/**
	 * Notifies when the client executes a web-side command
	 * @param command complete command signature (command + parameters)
	 */
	public void onBridgeExec(String command);
	
	/**
	 * Notifies when the client executes a web-side command
	 * @param command command name requested (without parameters)
	 * @param params json string containing the requested parameters
	 */
	public void onBridgeExec(String command, String params);
	
}
