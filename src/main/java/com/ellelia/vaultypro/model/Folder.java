package com.ellelia.vaultypro.model;

import java.util.List;

/**
 * A media folder: path is its directory, name the last segment of that path. medias is null for
 * folders that were not filled from the media data.
 */
public class Folder {
	public String path;
	public String name;
	public List<Media> medias;
}
