package com.pelvolix.ksbsender;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
