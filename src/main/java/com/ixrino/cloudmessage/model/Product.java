package com.ixrino.cloudmessage.model;

/**
 * A product that can be attached to a message, known by its name and SKU.
 */
public class Product extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String sku;

	public Product(String name, String sku) {
		this.name = name;
		this.sku = sku;
	}

	public String getName() {
		return name;
	}

	public String getSKU() {
		return sku;
	}
}
