/*
 * Describes one form button by its label, link name and type. It also carries hidden and disabled
 * flags that start false and can only be changed by package code, because their setters are
 * package-private.
 */
package com.zoho.creator.jframework;

public class ZCButton {
	private String name;
	private String linkName;
	private ZCButtonType buttonType;
	private boolean isHidden = false;
	private boolean isDisabled = false;

	ZCButton(String name, String linkName, ZCButtonType buttonType) {
		this.name = name;
		this.linkName = linkName;
		this.buttonType = buttonType;
	}

	public String getName() {
		return name;
	}

	public String getLinkName() {
		return linkName;
	}

	public ZCButtonType getButtonType() {
		return buttonType;
	}

	public boolean isHidden() {
		return isHidden;
	}

	void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
}
