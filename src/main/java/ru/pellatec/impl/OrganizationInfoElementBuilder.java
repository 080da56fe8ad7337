/*
 * Fluent builder: each setter stores one value and returns the builder for chaining, and build
 * passes the current values to the element constructor. Unset fields go in as null, or 0 for the
 * image resource, and every build call makes a new element.
 */
package ru.pellatec.impl;

public class OrganizationInfoElementBuilder {

	private String id;
	private String img;
	private String title;
	private String href;
	private String comment;
	private int imgResource;

	public OrganizationInfoElementBuilder id(String id) {
		this.id = id;
		return this;
	}

	public OrganizationInfoElementBuilder img(String img) {
		this.img = img;
		return this;
	}

	public OrganizationInfoElementBuilder title(String title) {
		this.title = title;
		return this;
	}

	public OrganizationInfoElementBuilder href(String href) {
		this.href = href;
		return this;
	}

	public OrganizationInfoElementBuilder comment(String comment) {
		this.comment = comment;
		return this;
	}

	public OrganizationInfoElementBuilder imgResource(int imgResource) {
		this.imgResource = imgResource;
		return this;
	}

	public OrganizationInfoElement build() {
		OrganizationInfoElement el = new OrganizationInfoElement(id, img, title, href, comment, imgResource);
		return el;
	}

}
