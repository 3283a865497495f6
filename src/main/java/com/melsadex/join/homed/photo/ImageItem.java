/*
 * Carries an image id and the file paths of a picture and its thumbnail as plain settable values;
 * imageId and imagePath are also public fields, so callers can read them directly.
 */
package com.melsadex.join.homed.photo;

/**
 * One row of table_image: a saved picture and its thumbnail.
 */
public class ImageItem {
	public String imageId;
	public String imagePath;
	private String thumbnailPath;

	public ImageItem() {
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
