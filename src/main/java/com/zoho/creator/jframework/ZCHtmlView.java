/*
 * Component of type "html" that carries its page content as one string fixed at construction;
 * everything else comes from ZCComponent.
 */
package com.zoho.creator.jframework;

/**
 * A page (html component) with its content.
 */
public class ZCHtmlView extends ZCComponent {
	private String htmlContent;

	ZCHtmlView(String appOwner, String appLinkName, String componentName, String componentLinkName, String htmlContent) {
		super(appOwner, appLinkName, "html", componentName, componentLinkName, 0);
		this.htmlContent = htmlContent;
	}

	public String getHtmlContent() {
		return htmlContent;
	}
}
