package com.renravel.woven;

import com.renravel.database.DatabaseManager;

/**
 * The formatter for content items that name none: the title as a heading over the body.
 */
public class DefaultArticleFormatter extends Formatter {

	private static final String TEMPLATE = "<html><head></head><body><h2>{title}</h2><h3>{subtitle}</h3>{body}</body></html>";

	public DefaultArticleFormatter(DatabaseManager manager) {
		super(TEMPLATE, manager);
	}
}
