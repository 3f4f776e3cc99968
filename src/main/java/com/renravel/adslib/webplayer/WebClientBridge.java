package com.renravel.adslib.webplayer;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renravel.adslib.webplayer.command.Command;
import com.renravel.adslib.webplayer.command.CommandRequest;

import java.lang.reflect.Method;
import java.util.HashMap;

public class WebClientBridge {

	private static final String TAG = "WebClientBridge";

	private final Activity mActivity;
	private final WebView mWebView;

	private OnPageInteractionListener mListener;

	private HashMap<String, Class<Command>> mCommandCache;

	private Command currentCommand;

	public WebClientBridge(WebView webView, Activity context) {
		mWebView = webView;
		mActivity = context;
		mCommandCache = new HashMap<String, Class<Command>>();
	}

	/**
	 * Executes a command (usually a native command) requested by the web client
	 * 
	 * @param cmd command name requested (without parameters)
	 * @param params JSON string containing the requested parameters
	 */
	@JavascriptInterface
	public void exec(final String cmd, final String params) {

		if (mListener != null) {
			mListener.onBridgeExec(cmd, params);
		}

		if (cmd == null || "".equals(cmd)) {
			return;
		}

		// Page script calls in on the bridge thread; commands and the queue reset use the
		// WebView and the screen, so they run on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CommandRequest commandRequest = new CommandRequest(cmd, params);
					executeCommand(commandRequest);
				} catch (Exception e) {
					Log.w(TAG, "Error executing command WebClientBridge: " + cmd + "(" + params + ")", e);
				}

				ClientToWebRequest.resetWebQueue(mWebView);
			}
		});

	}

	/**
	 * Executes a command (usually a native command) requested by the web client
	 * 
	 * @param cmd Complete command signature (command and parameters)
	 */
	@JavascriptInterface
	public void exec(final String cmd) {

		if (mListener != null) {
			mListener.onBridgeExec(cmd);
		}

		if (cmd == null || "".equals(cmd)) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CommandRequest commandRequest = new CommandRequest(cmd);
					executeCommand(commandRequest);
				} catch (Exception e) {
					Log.w(TAG, "Error executing command WebClientBridge: " + cmd, e);
				}

				ClientToWebRequest.resetWebQueue(mWebView);
			}
		});

	}

	private void executeCommand(CommandRequest commandRequest) {
		try {

			Class<Command> commandClass =
					mCommandCache.get(commandRequest.getClassName());

			if (commandClass == null) {
				String command = WebPlayer.getDefaultPackageLocation() + commandRequest.getClassName();
				Class<?> loadedClass = Class.forName(command, false,
						WebClientBridge.class.getClassLoader());
				commandClass = (Class<Command>) loadedClass.asSubclass(Command.class);
				mCommandCache.put(commandRequest.getClassName(),
						commandClass);
			}

			Command cmd = commandClass.newInstance();

			currentCommand = cmd;

			cmd.setActivity(mActivity);
			cmd.setWebView(mWebView);

			Class<?>[] paraTypes = { HashMap.class };
			Method cmdMethod =
					cmd.getClass().getMethod(commandRequest.getMethodName(),
							paraTypes);

			cmdMethod.invoke(cmd, commandRequest.getArguments());
		} catch (Exception e) {
			Log.w(TAG, "Error executing command '"
					+ commandRequest.getClassName() + "."
					+ commandRequest.getMethodName() + "' with arguments '"
					+ commandRequest.getArguments() + "'.", e);
		}
	}

	public void setOnPageInteractionListener(OnPageInteractionListener listener) {
		mListener = listener;
	}

	public OnPageInteractionListener getOnPageInteractionListener() {
		return mListener;
	}
}
