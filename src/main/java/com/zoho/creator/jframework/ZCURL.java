package com.zoho.creator.jframework;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the back end's URLs from the hosts ZOHOCreator holds. A host gets "https://" in front
 * unless it already names http:// or https://.
 */
public class ZCURL {

	static String withScheme(String host) {
		if (host == null) {
			return "";
		}
		if (host.startsWith("http://") || host.startsWith("https://")) {
			return host;
		}
		return "https://" + host;
	}

	/**
	 * The creator host with its scheme, as page content and links name it.
	 */
	public static String serverURLwithDomain() {
		return withScheme(ZOHOCreator.getCreatorURL());
	}

	static String apiURL(String path) {
		return serverURLwithDomain() + "/api" + path;
	}

	static String appPath(String appOwner, String appLinkName) {
		return "/" + encode(appOwner) + "/" + encode(appLinkName);
	}

	static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
