package com.pritaza.school.main;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
