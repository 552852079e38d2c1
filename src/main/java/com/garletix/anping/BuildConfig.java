package com.garletix.anping;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
