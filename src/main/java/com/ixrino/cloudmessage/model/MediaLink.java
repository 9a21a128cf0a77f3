package com.ixrino.cloudmessage.model;

/**
 * Free audio or video content from the media service. The SKU is the content's sku_id, the thumb
 * key its thumbnail's object key in the media bucket and the media type the content item type
 * name. The description is not kept.
 */
public class MediaLink extends Product {

	private static final long serialVersionUID = 1L;

	private String mediaType;
	private String thumbKey;

	public MediaLink(String title, String skuId, String description, String mediaType, String thumbKey) {
		super(title, skuId);
		this.mediaType = mediaType;
		this.thumbKey = thumbKey;
	}

	public String getThumbKey() {
		return thumbKey;
	}

	public String getMediaType() {
		return mediaType;
	}
}
