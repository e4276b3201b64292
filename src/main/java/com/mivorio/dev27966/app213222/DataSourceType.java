/*
 * The kinds of source a wrapper can hold; NONE means no source is set.
 */
package com.mivorio.dev27966.app213222;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI;

}
