/*
 * Value holder for one organization entry: id, image, title, link and comment strings plus an
 * image resource id. All six are set in the constructor and only read through getters, so they
 * stay fixed afterwards.
 */
package ru.pellatec.impl;

public class OrganizationInfoElement {

	private String id;
	private String img;
	private String title;
	private String href;
	private String comment;
	private int imgResource;

	public OrganizationInfoElement(String id, String img, String title, String href, String comment, int imgResource) {
		super();
		this.id = id;
		this.img = img;
		this.title = title;
		this.href = href;
		this.comment = comment;
		this.imgResource = imgResource;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getHref() {
		return href;
	}

	public String getComment() {
		return comment;
	}

	public int getImgResource() {
		return imgResource;
	}
}
