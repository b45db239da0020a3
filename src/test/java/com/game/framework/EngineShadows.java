package com.game.framework;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.StartApp;

/** Plays the game engine's part: keeps the results the wrappers hand to it. */
public class EngineShadows {
	static final List<String> results = new ArrayList<String>();
	static String lastMessage;

	@Implements(IAPWrapper.class)
	public static class Pay {
		@Implementation
		protected static void nativeOnPayResult(String className, int ret, String msg) {
			results.add(ret + ":" + msg);
		}
	}

	@Implements(CustomWrapper.class)
	public static class Custom {
		@Implementation
		protected static void nativeOnCustomResult(String className, int ret, String msg) {
			results.add(ret + ":" + msg);
		}
	}

	/** Runs the main thread until the engine gets a result; returns its code, keeps its message. */
	static int nextResult() throws InterruptedException {
		StartApp.runUntil(() -> !results.isEmpty(), 4000);
		String result = results.remove(0);
		lastMessage = result.substring(result.indexOf(':') + 1);
		return Integer.parseInt(result.substring(0, result.indexOf(':')));
	}
}
