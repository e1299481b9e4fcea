package com.welberex.core.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A game shown on the more-games screens.
 */
public class BaseGameInfo {
	private final List<String> mScreenshots = new ArrayList<String>();

	public List<String> getScreenshots() {
		return mScreenshots;
	}
}
