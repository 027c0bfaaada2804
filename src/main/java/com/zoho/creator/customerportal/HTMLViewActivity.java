/*
 * Shows an HTML page component in a WebView after loading it on a background task, and turns the
 * page's embedded components and links into native navigation. onCreate starts a ZCAsyncTask with
 * this activity as its ZCTaskInvoker. The invoker callbacks doInBackground and onPostExecute both
 * branch on the state field (LOAD, LINK_NAME_ERROR or OPEN_URL_CODE), which setState changes. In
 * LOAD, onPostExecute records each embedded div and iframe under a running index in
 * hashMapForTagElements, rewrites the HTML so each becomes a button calling Component.loadComp
 * with that index, and routes anchors through Component.loadUrl. The JavaScriptInterface then
 * turns an index back into a ZCComponent and starts the matching activity, while the OPEN_URL_CODE
 * path uses the values passed to the package-level setters to find a component and navigate to it.
 */
package com.zoho.creator.customerportal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCHtmlView;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCURL;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class HTMLViewActivity extends ZCActionBarActivity implements ZCTaskInvoker {
	// Keys are sequential indexes: zc-component divs take 0..n-1 in document order and iframes
	// with a non-empty src take the following ones. The same index is baked into each button's
	// Component.loadComp(k) call and into strDispName, so the three must stay aligned.
	HashMap<Integer, Element> hashMapForTagElements = new HashMap<Integer, Element>();
	private int groupPosition = 0;
	private int childPosition = 0;
	private ZOHOUser zohoUser = null;
	// Read by both doInBackground and onPostExecute; setState must change it before a task runs
	// for that task to take the new branch.
	private int state = LOAD;
	// Set by doInBackground in the LINK_NAME_ERROR branch once an html component with the current
	// display name is found; onPostExecute then resets it and reloads in LOAD state.
	private boolean isZCComponentObtained = false;
	private boolean isAccessedComponent = false;
	// Set when the intent carries ISFROMSECTION=true; doInBackground only clears it.
	private boolean doSync = false;
	// When true, the OPEN_URL_CODE branch opens compLinkName as an html page without matching it
	// against the section list.
	private boolean isOpenUrlContainsPage = false;
	private String compLinkName = null;
	private String queryString = null;
	private String appLinkName = null;
	private String appOwnerName = null;
	private List<ZCSection> zcSections = null;
	private ZCAsyncTask htmlViewTask;
	private static final int LINK_NAME_ERROR = 1;
	private static final int LOAD = 2;
	private static final int OPEN_URL_CODE = 3;
	private int progressBarId;
	private int reloadPageId;
	private ZCHtmlView zcHtmlView;
	private String htmlContent = "";
	private WebView htmlView = null;
	private SlideHolder mSlideHolder;
	private boolean isCustomerPortal = false;
	private boolean isOpenUrlIsOpenRecordSummary = false;
	// Together with openUrlOtherAppRequestCode, this selects MobileUtil.startOpenUrlIntent only
	// when the string is non-null and the code is not -1.
	private String openUrlOtherAppWindowType = null;
	private int openUrlOtherAppRequestCode = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir().getPath().toString());
		if (savedInstanceState != null) {
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
		}
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		childPosition = getIntent().getIntExtra("CHILDPOSITION", 0);
		// The intent extra is read after the saved state, so it takes precedence over the restored
		// value.
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
		// Without a current component the activity finishes before any layout is set, so
		// htmlViewTask is never created.
		if(ZOHOCreator.getCurrentComponent()==null){
			finish();
		}else{
			setContentView(R.layout.activity_htmlview);
			if (getIntent().hasExtra("ISFROMSECTION")) {
				boolean isFromSection = getIntent().getExtras().getBoolean("ISFROMSECTION", false);
				if (isFromSection) {
					doSync = true;
				}
			}
			// Builds the side drawer; onBackPressed closes it before leaving the activity.
			mSlideHolder = MobileUtil.getHamburger(this, R.id.toolbar, R.id.drawer_layout_htmlview_activity, zohoUser, groupPosition);
			// The preference defaults to true, so the navigation icon is hidden unless the flag
			// was stored as false.
			isCustomerPortal = getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE).getBoolean("ISCUSTOMERPORTAL", true);
			if (isCustomerPortal) {
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				toolbar.setNavigationIcon(null);
			}
			ProximaNovaTextView mTitle = (ProximaNovaTextView) findViewById(R.id.actionBarTitle);
			mTitle.setText(ZOHOCreator.getCurrentComponent().getComponentName());
			mTitle.setSelected(true);
			mTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
			// These ids are handed to the task through getProgressBarId and getReloadPageId.
			setProgressBarId(R.id.relativelayout_progressbar);
			setReloadPageId(R.id.networkerrorlayout);
			// The first task always runs in LOAD state, since state starts as LOAD.
			htmlViewTask = new ZCAsyncTask(HTMLViewActivity.this);
			htmlViewTask.execute();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// Stored under the same key that onCreate reads from savedInstanceState.
		b.putParcelable("ZOHOUSER", zohoUser);
	}

	int getGroupPosition() {
		return groupPosition;
	}

	int getChildPosition() {
		return childPosition;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button is handled here only after the load task has finished; while it is
		// pending or running, the event goes to the superclass.
		if (htmlViewTask.getStatus() == AsyncTask.Status.FINISHED) {
			switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					return true;
				default:
					break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPostExecute() {
		// A LINK_NAME_ERROR run either found the component again or did not. When it did, a new
		// task instance is created because an AsyncTask can execute only once, and state goes back
		// to LOAD.
		if (state == LINK_NAME_ERROR) {
			if (isZCComponentObtained) {
				htmlViewTask = new ZCAsyncTask(HTMLViewActivity.this);
				isZCComponentObtained = false;
				state = LOAD;
				htmlViewTask.execute();
			} else {
				// The dialog's single button records ISLINKNAMEERROR as a user object and closes
				// this activity.
				final AlertDialog dialog = MobileUtil.showAlertDialog(HTMLViewActivity.this, "Unable to find " + ZOHOCreator.getCurrentComponent().getComponentName(),"");
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobileUtil.setUserObject("ISLINKNAMEERROR", true);
						dialog.dismiss();
						finish();
					}
				});
			}
		} else if (state == LOAD) {
			// This is the html view that doInBackground loaded with loadSelectedHtmlView.
			zcHtmlView = ZOHOCreator.getCurrentHtmlView();
			// Button labels, indexed in step with hashMapForTagElements.
			List<String> strDispName = new ArrayList<String>();
			String dispNameString = "";
			int j = 0;
			int k;
			htmlContent = zcHtmlView.getHtmlContent();
			htmlContent = ZOHOCreator.replaceURLForCreatorImage(htmlContent);
			int start = 0, startIndex = 0, endIndex = 0;
			// Each complete HTML comment is replaced by a single space, for example "a<!--x-->b"
			// becomes "a b". The search resumes at the same position, where a space now sits, so
			// it moves on to the next comment. An unterminated "<!--" ends the loop.
			while ((start = htmlContent.indexOf("<!--", start)) != -1) {
				startIndex = start;
				int i = 0;
				i = htmlContent.indexOf("-->", start);
				if(i!=-1){
					endIndex = i + 3;
				}else{
					break;
				}
				String commentLineOld = htmlContent.substring(startIndex, endIndex);
				// Replacing the whole string with " " always yields a single space.
				String commentLineNew = commentLineOld.replace(commentLineOld, " ");
				htmlContent = htmlContent.replace(commentLineOld, commentLineNew);
			}
			// The XML parser with htmlDefault settings lowercases tag and attribute names, so
			// "elName" is matched below as "elname", and the other attribute keys are compared in
			// lowercase.
			Document doc = Jsoup.parse(htmlContent, "", Parser.xmlParser().settings(ParseSettings.htmlDefault));
			org.jsoup.nodes.Element head = doc.select("html").first();
			org.jsoup.select.Elements divElement = head.getElementsByTag("body");
			org.jsoup.select.Elements iFrameElement = divElement.select("div");
			String currentTag = "";
			// Each body div with elname="zc-component" gets the next index j and a label from its
			// displayname attribute.
			for (org.jsoup.nodes.Element matchDiv : iFrameElement) {
				List<Attribute> listAttr = matchDiv.attributes().asList();
				if (listAttr.size() > 0) {
					for (int i = 0; i < listAttr.size(); i++) {
						if (listAttr.get(i).getKey().equals("elname")) {
							currentTag = listAttr.get(i).getValue();
							if (currentTag.equals("zc-component")) {
								hashMapForTagElements.put(j, matchDiv);
								for (int p = 0; p < listAttr.size(); p++) {
									if (listAttr.get(p).getKey().equals("displayname")) {
										dispNameString = listAttr.get(p).getValue();
										strDispName.add(j, dispNameString);
										break;
									}
								}
								// If no displayname was found, the list is still one short of j,
								// so an empty label is added to keep the indexes aligned.
								if (strDispName.size() == j) {
									dispNameString = "";
									strDispName.add(j, dispNameString);
								}
								j++;
							}
						}
					}
				}
			}
			// An empty label falls back to the first formlinkname, viewlinkname or reportlinkname
			// value, in attribute order.
			for (int p = 0; p < hashMapForTagElements.size(); p++) {
				if (strDispName.get(p).isEmpty()) {
					List<Attribute> listAttr = hashMapForTagElements.get(p).attributes().asList();
					for (int q = 0; q < listAttr.size(); q++) {
						if (listAttr.get(q).getKey().equalsIgnoreCase("formlinkname")) {
							dispNameString = listAttr.get(q).getValue();
							strDispName.set(p, dispNameString);
							break;
						} else if (listAttr.get(q).getKey().equalsIgnoreCase("viewlinkname") || listAttr.get(q).getKey().equalsIgnoreCase("reportlinkname")) {
							dispNameString = listAttr.get(q).getValue();
							strDispName.set(p, dispNameString);
							break;
						}
					}
				}
			}
			// Any iframe with a non-empty src is treated as an embedded component. The label comes
			// from its src in one of three forms: a URL on the Creator server, a "#Kind:Name"
			// fragment, or a path starting with "/".
			org.jsoup.select.Elements iFrameElements = divElement.select("iframe");
			String currentIframe = "";
			for (org.jsoup.nodes.Element matchDiv : iFrameElements) {
				boolean creatorIframe = false;
				List<Attribute> listAttr = matchDiv.attributes().asList();
				if (listAttr.size() > 0) {
					for (int i = 0; i < listAttr.size(); i++) {
						if (listAttr.get(i).getKey().equals("src")) {
							currentIframe = listAttr.get(i).getValue();
							if (currentIframe.length() > 0) {
								creatorIframe = true;
								dispNameString = "";
								strDispName.add(j, dispNameString);
								if (currentIframe.contains(ZCURL.serverURLwithDomain())) {
									// The first nine characters are dropped before splitting on
									// "/", and tokens[4] is then read as the link name. For
									// example, a tail of "/owner/app/view-perma/Orders?x=1" gives
									// the label "Orders".
									currentIframe = currentIframe.substring(9);
									String[] tokens = currentIframe.split("/");
									if (currentIframe.contains("view-perma") || currentIframe.contains("form-perma") || currentIframe.contains("report-perma") || currentIframe.contains("view-embed")
											|| currentIframe.contains("form-embed") || currentIframe.contains("report-embed")) {
										if (tokens.length > 4) {
											if (tokens[4].contains("?")) {
												dispNameString = tokens[4].split("\\?")[0];
												strDispName.add(j, dispNameString);
											} else {
												dispNameString = tokens[4];
												strDispName.add(j, dispNameString);
											}
										}
									} else if (tokens.length > 3) {
										// A hash token such as "#Form:Orders?x=1" yields the text
										// between the first ':' and the '?', which is "Orders".
										if (tokens[3].contains("#")) {
											int start1 = 0, end1 = 0;
											start1 = tokens[3].indexOf(":");
											if (tokens[3].contains("?")) {
												end1 = tokens[3].indexOf("?");
												dispNameString = tokens[3].substring(start1 + 1, end1);
												strDispName.add(j, dispNameString);
											} else {
												dispNameString = tokens[3].substring(start1 + 1);
												strDispName.add(j, dispNameString);
											}
										} else {
											dispNameString = tokens[3];
											strDispName.add(j, dispNameString);
										}
									}
								} else if (currentIframe.startsWith("#")) {
									int start1 = 0, end1 = 0;
									start1 = currentIframe.indexOf(":");
									if (currentIframe.contains("?")) {
										end1 = currentIframe.indexOf("?");
										dispNameString = currentIframe.substring(start1 + 1, end1);
										strDispName.add(j, dispNameString);
									} else {
										dispNameString = currentIframe.substring(start1 + 1);
										strDispName.add(j, dispNameString);
									}
								} else if (!(currentIframe.startsWith("#")) && currentIframe.startsWith("/")) {
									// Splitting a leading-slash path leaves tokens[0] empty, so
									// tokens[4] is the fifth segment. For example,
									// "/owner/app/form-perma/Orders" gives "Orders".
									String[] tokens = currentIframe.split("/");
									if (tokens.length > 4) {
										dispNameString = tokens[4];
										strDispName.add(j, dispNameString);
									}
								}
							}
						}
					}
				}
				// Only iframes with a non-empty src take an index, matching the buttons generated
				// for them below.
				if (creatorIframe) {
					hashMapForTagElements.put(j, matchDiv);
					j++;
				}
			}
			start = 0;
			int index = -1;
			String substring = "";
			String subStrNew = "";
			String pageToOpen = "", url = "";
			org.jsoup.select.Elements elements1 = divElement.select("script");
			// Only the first script containing openWindowTask( is used. Its argument text up to
			// the first ')' is split on commas, every token except the last two is joined back
			// into the URL, and the call is passed to MobileUtil.openUrl.
			for (org.jsoup.nodes.Element matchDiv : elements1) {
				String resultString = matchDiv.toString();
				index = resultString.indexOf("openWindowTask(");
				if (index != -1) {
					int count = 0;
					for (int i = index; resultString.charAt(i) != ')'; i++) {
						count++;
					}
					substring = resultString.substring("openWindowTask(".length() + index, index + count);
					start = index + count;
					int i, size;
					String[] token = substring.split(",");
					size = token.length;
					// This rejoins commas that belong inside the URL. For example, the arguments
					// 'a,b','same','x' split into four tokens, and rejoining gives the URL 'a,b'
					// and pageToOpen 'same', with its quotes kept.
					for (i = 1; i < size; i++) {
						if (i == size - 1 || i == size - 2) {
							continue;
						} else {
							token[0] = token[0].concat(",");
							token[0] = token[0].concat(token[i]);
						}
					}
					// Strips the surrounding quote characters from the rejoined first argument.
					url = token[0].substring(1, token[0].length() - 1);
					pageToOpen = token[Math.max(1, size - 2)];
					MobileUtil.openUrl(url, HTMLViewActivity.this, zohoUser, pageToOpen, 27);
					break;
				}
			}
			String hrefString = "";
			String hrefStringNew = "";
			String urlString = "";
			start = 0;
			// Rewrites each "<a href=...>...</a>" so that clicking it calls Component.loadUrl
			// instead of navigating inside the WebView. Anchors that already contain that onclick,
			// including ones rewritten earlier in this loop, are skipped.
			while (true) {
				startIndex = htmlContent.indexOf("<a href=", start);
				endIndex = htmlContent.indexOf("</a>", startIndex);
				if (startIndex != -1 && endIndex != -1) {
					hrefString = htmlContent.substring(startIndex + 8, endIndex);
					// Allows one space between "href=" and the opening quote.
					if (Character.isWhitespace(hrefString.charAt(0))) {
						hrefString = htmlContent.substring(startIndex + 9, endIndex);
					}
					if (!hrefString.contains("onclick=\"Component.loadUrl")) {
						// Advancing one character past the match makes the next search find the
						// following anchor; the rewrite only changes text after this position.
						start = startIndex + 1;
						int indexStart = 0;
						// With a single-quoted href, urlString keeps both quotes and is wrapped
						// directly in loadUrl(...).
						indexStart = hrefString.startsWith("'") ? hrefString.indexOf("'", 1) : -1;
						if (indexStart != -1) {
							urlString = hrefString.substring(0, indexStart + 1);
							if(!urlString.startsWith("mailto:")){
								hrefStringNew = hrefString.replace(urlString, "\"#\" onclick=\"Component.loadUrl(" + urlString + ")\"");
							}else{
								hrefStringNew=hrefString;
							}
						} else {
							// With a double-quoted href, for example <a href="page.html">, the
							// result is href="#" onclick="Component.loadUrl('page.html')". A
							// double-quoted mailto: address is left as it is.
							indexStart = hrefString.indexOf("\"", 1);
							urlString = hrefString.substring(1, indexStart);
							if(!urlString.startsWith("mailto:")){
								hrefStringNew = hrefString.replace("\"" + urlString + "\"", "\"#\" onclick=\"Component.loadUrl('" + urlString + "')\"");
							}else{
								hrefStringNew=hrefString;
							}
						}
						htmlContent = htmlContent.replace(hrefString, hrefStringNew);
					}else{
						start=startIndex+1;
					}
				}else{
					break;
				}
			}
			String replaceString = "";
			k = 0;
			start = 0;
			// Replaces each zc-component div marker, written with single or double quotes, with a
			// button whose onclick passes the running index k, in the same document order used
			// when the divs were collected.
			while (true) {
				index = htmlContent.indexOf("elName='zc-component'", start);
				if (index == -1) {
					// Since index is -1 here, this comparison holds only when the double-quoted
					// marker occurs at or after start.
					if (index < htmlContent.indexOf("elName=\"zc-component\"", start))
						index = htmlContent.indexOf("elName=\"zc-component\"", start);
				}
				if (index != -1 && k < strDispName.size()) {
					int count = 0;
					// The substring runs from the marker up to the first '/' after it, typically
					// the one in the closing "</div>". The backward scan then takes the marker
					// plus the rest of the opening tag up to its last '>', and that part is
					// swapped for the button.
					for (int i = index; htmlContent.charAt(i) != '/'; i++) {
						count++;
					}
					substring = htmlContent.substring(index, index + count);
					start = index + count;
					replaceString = "";
					for (int i = start - 1; i > index; i--) {
						if (htmlContent.charAt(i) == '>') {
							replaceString = htmlContent.substring(index, i + 1);
							break;
						}
					}
					String stringToAppend = "<br> &nbsp; &nbsp;<input value=" + "\"" + strDispName.get(k) + "\"" + " type=\"button\" style=" + "\"" + "background-color:#f5f5f5; border: #d6d4d4; border-style:solid; border-width:1px; outline: none; width:auto;padding:10px;" + "\"" + " size=\"30\" id=\"btn\" onclick=\"Component.loadComp(" + k + ")\" />"
							+ "<br> ";
					subStrNew = "";
					// Only markers with a view, report or form link-name attribute get a button
					// and advance k. Any other marker is replaced by empty text, so the next
					// search moves past it.
					if (substring.contains("viewLinkName") || substring.contains("viewlinkname") || substring.contains("reportlinkname") || substring.contains("reportLinkName") || substring.contains("formLinkName")
							|| substring.contains("formlinkname")) {
						subStrNew = substring.replace(replaceString, stringToAppend);
						k++;
					}
					htmlContent = htmlContent.replace(substring, subStrNew);
				} else {
					break;
				}
			}
			start = 0;
			// k continues from the div count, so iframe buttons use the indexes that the iframes
			// received in hashMapForTagElements.
			while (true) {
				if (k < strDispName.size()) {
					index = htmlContent.indexOf("<iframe", start);
					if (index == -1) {
						break;
					}
					int i;
					int count = 0;
					// Scans to the first '>' preceded by 'e', which is the end of "</iframe>", and
					// the whole iframe element is replaced by a button.
					for (i = index; htmlContent.charAt(i) != '>' || htmlContent.charAt(i - 1) != 'e'; i++) {
						count++;
					}
					substring = htmlContent.substring(index, index + count + 1);
					String stringToAppend = "<br> &nbsp; &nbsp;<input value=" + "\"" + strDispName.get(k) + "\"" + " type=\"button\" style=" + "\"" + "background-color:#f5f5f5; border: #d6d4d4; border-style:solid; border-width:1px; outline: none; width:auto;padding:10px;" + "\"" + " size=\"30\" name=\"Report\" id=\"btn\" onclick=\"Component.loadComp(" + k + ")\" />"
							+ "<br> ";
					k++;
					subStrNew = substring.replace(substring, stringToAppend);
					htmlContent = htmlContent.replace(substring, subStrNew);
					// The replaced text no longer contains "<iframe" at index, so searching again
					// from index finds the next iframe.
					start = index;
				} else {
					break;
				}
			}
			htmlView = (WebView) findViewById(R.id.htmlView);
			htmlView.getSettings().setJavaScriptEnabled(true);
			JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
			// Registers the interface under the name "Component", which the rewritten buttons and
			// anchors call.
			htmlView.addJavascriptInterface(javaScriptInterface, "Component");
			// setAcceptThirdPartyCookies exists only from Lollipop onward.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(htmlView, true);
			}
			htmlView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
		} else {
			// This is the OPEN_URL_CODE result. It looks in zcSections, loaded by doInBackground,
			// for a component whose link name equals compLinkName. If zcSections is null, nothing
			// matches and the error dialog is shown.
			boolean isSetCurrentZCComponentDone = false;
			String compType = "";
			ZCComponent zcComponentToSetForCurrentComponent = null;
			if(zcSections!=null){
				for (int i = 0; i < zcSections.size(); i++) {
					List<ZCComponent> zcComponents = zcSections.get(i).getComponents();
					String compLinkName = this.compLinkName;
					for (int j = 0; j < zcComponents.size(); j++) {
						ZCComponent zcComponent = zcComponents.get(j);
						compType = zcComponent.getType();
						String compName = zcComponent.getComponentName();
						// In page mode, the first component examined is enough to build an html
						// component, with compLinkName used as both link name and display name, so
						// only one non-empty section is needed.
						if (isOpenUrlContainsPage) {
							compType = "html";
							ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, this.compLinkName, this.compLinkName, this.queryString);
							zcComponentToSetForCurrentComponent = zcComp;
							isSetCurrentZCComponentDone = true;
							break;
						} else {
							if (zcComponent.getComponentLinkName().equals(compLinkName)) {
								ZCComponent zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, compType, compLinkName, compName, queryString);
								zcComponentToSetForCurrentComponent = zcComp;
								isSetCurrentZCComponentDone = true;
								break;
							}
						}
					}
					if (isSetCurrentZCComponentDone) {
						break;
					}
				}
			}
			if (isSetCurrentZCComponentDone) {
				Intent newIntent;
				// For a record summary, the component travels as an intent extra and the current
				// component is left unchanged.
				if (isOpenUrlIsOpenRecordSummary) {
					newIntent = new Intent(HTMLViewActivity.this, RecordsDetailActivity.class);
					newIntent.putExtra("FROM_LINK_URL", true);
					newIntent.putExtra("ZCComponentForRecordSummary", zcComponentToSetForCurrentComponent);
				} else {
					ZOHOCreator.setCurrentComponent(zcComponentToSetForCurrentComponent);
					newIntent = new Intent(HTMLViewActivity.this, MobileUtil.chooseActivity(compType));
				}
				// When both other-app values are set, MobileUtil.startOpenUrlIntent launches the
				// intent and this activity is not finished here.
				if (openUrlOtherAppWindowType != null && openUrlOtherAppRequestCode != -1) {
					MobileUtil.startOpenUrlIntent(newIntent, openUrlOtherAppWindowType, openUrlOtherAppRequestCode, HTMLViewActivity.this);
				} else {
					startActivity(newIntent);
					finish();
				}
			} else {
				final AlertDialog dialog = MobileUtil.showAlertDialog(HTMLViewActivity.this, "The specified application is not valid", "");
				// The dialog cannot be dismissed by back or an outside touch; only its button
				// closes it and this activity.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			}
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void doInBackground() throws ZCException {
		// When opened as an accessed component, the current section list is refreshed from the
		// current application. If its app link name or owner is missing or empty, the case is
		// reported instead, unless the BAIHUI preference flag is set.
		if (isAccessedComponent) {
			ZCApplication zcApplication = ZOHOCreator.getCurrentApplication();
			if (zcApplication == null || zcApplication.getAppLinkName() == null || zcApplication.getAppOwner() == null || zcApplication.getAppLinkName().length() <= 0 || zcApplication.getAppOwner().length() <= 0) {
				boolean isBaihui = getSharedPreferences("BAIHUI", MODE_PRIVATE).getBoolean("ISBAIHUI", false);
				if (!isBaihui) {
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside htmlviewactivity..");
				}
			} else {
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.getSectionList(zcApplication, false));
			}
		}
		if (doSync) {
			doSync = false;
		}
		if (state == LINK_NAME_ERROR) {
			// Deleting the stored section list file for this owner and app makes
			// loadSelectedApplication build the sections again.
			File f = new File(this.getFilesDir().getPath().toString() + "/sections_" + ZOHOCreator.getCurrentApplication().getAppOwner() + "_" + ZOHOCreator.getCurrentApplication().getAppLinkName() + "List.xml");
			if (f.exists()) {
				f.delete();
			}
			// Looks for an html component whose display name equals the current component's name.
			// The first match becomes current and ends the search.
			List<ZCSection> sections = ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), false);
			for (int i = 0; i < sections.size(); i++) {
				ZCSection section = sections.get(i);
				List<ZCComponent> components = section.getComponents();
				String compDispName = ZOHOCreator.getCurrentComponent().getComponentName();
				for (int j = 0; j < components.size(); j++) {
					ZCComponent zccomp = components.get(j);
					if (zccomp.getType().equals("html")) {
						if (zccomp.getComponentName().equals(compDispName)) {
							ZOHOCreator.setCurrentComponent(zccomp);
							isZCComponentObtained = true;
							return;
						}
					}
				}
			}
		} else if (state == LOAD) {
			// Fills the current html view that onPostExecute reads in LOAD state.
			ZOHOCreator.loadSelectedHtmlView();
		} else if (state==OPEN_URL_CODE) {
			// With an empty or missing app link name or owner, zcSections stays as it was, so
			// onPostExecute shows the invalid-application dialog when it is still null.
			if (appLinkName == null || appOwnerName == null || appLinkName.length() <= 0 || appOwnerName.length() <= 0) {
				boolean isBaihui = getSharedPreferences("BAIHUI", MODE_PRIVATE).getBoolean("ISBAIHUI", false);
				if (!isBaihui) {
					ZOHOCreator.submitUnsupportedUrl("Applinkname and appowner empty inside RecordsActivity..");
				}
			} else {
				List<ZCSection> sections = ZOHOCreator.getSectionList(appLinkName, appOwnerName,false);
				zcSections = sections;
			}
		}
	}

	@Override
	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	@Override
	public int getProgressBarId() {
		return progressBarId;
	}

	@Override
	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	@Override
	public int getReloadPageId() {
		return reloadPageId;
	}

	@Override
	public void setShowCrouton(boolean isShowCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	// Methods marked @JavascriptInterface are called from page JavaScript on a WebView background
	// thread, not on the UI thread.
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void loadComp(int key) throws ZCException {
			String appOwnerName = "";
			String appLinkName = "";
			String queryString = "";
			String compLinkName = "";
			String componentType = "form";
			String componentName = "";

			ZCComponent zcComp = null;
			boolean hasBrowserIntent=false;
			Element e = hashMapForTagElements.get(key);
			List<Attribute> listAttr = e.attributes().asList();
			// Div attributes are read in order: sharedby gives the owner and applinkname gives the
			// app, falling back to the current component's values. viewlinkname's type is looked
			// up with setComponent, formlinkname means form, reportlinkname ends as pivotchart
			// because its later check overwrites the looked-up type, and params becomes the query.
			if (e.nodeName().equals("div")) {
				for (int i = 0; i < listAttr.size(); i++) {
					if (listAttr.get(i).getKey().equalsIgnoreCase("sharedby")) {
						appOwnerName = listAttr.get(i).getValue();
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("applinkname")) {
						appLinkName = listAttr.get(i).getValue();
					}
					if (appOwnerName.isEmpty()) {
						appOwnerName = ZOHOCreator.getCurrentComponent().getAppOwner();
					}
					if (appLinkName.isEmpty()) {
						appLinkName = ZOHOCreator.getCurrentComponent().getAppLinkName();
					}
					// This runs before the link-name checks in each pass, so componentName takes
					// the link name only from an attribute seen on an earlier pass; a later
					// displayname still overrides it.
					if (componentName.isEmpty()) {
						componentName = compLinkName;
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("viewlinkname") || listAttr.get(i).getKey().equalsIgnoreCase("reportlinkname")) {
						compLinkName = listAttr.get(i).getValue();
						componentType = setComponent(appOwnerName, appLinkName, compLinkName);
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("formlinkname")) {
						componentType = "form";
						compLinkName = listAttr.get(i).getValue();
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("reportlinkname")) {
						componentType = "pivotchart";
						compLinkName = listAttr.get(i).getValue();
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("displayname")) {
						componentName = listAttr.get(i).getValue();
					}
					if (listAttr.get(i).getKey().equalsIgnoreCase("params")) {
						queryString = listAttr.get(i).getValue();
					}
				}
				// An empty params value is passed to getComponent as null rather than as an empty
				// query.
				if (queryString.equals("")) {
					zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, null);
				} else {
					zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, queryString);
				}
			} else if (e.nodeName().equals("iframe")) {
				for (int i = 0; i < listAttr.size(); i++) {
					if (listAttr.get(i).getKey().equals("src")) {
						String dataToDisplay = listAttr.get(i).getValue();
						// For a fragment src, owner and app come from the current component.
						// "#Form:" and "#View:" are six characters and "#Report:" is eight, so for
						// example "#Form:Orders?a=1" gives the link name "Orders" and the query
						// "a=1".
						if (dataToDisplay.startsWith("#")) {
							appOwnerName = ZOHOCreator.getCurrentComponent().getAppOwner();
							appLinkName = ZOHOCreator.getCurrentComponent().getAppLinkName();
							int index = -1;
							int start = 0, end = 0;
							index = dataToDisplay.indexOf("?");
							if (index != -1) {
								queryString = dataToDisplay.substring(index + 1);
								if (dataToDisplay.contains("#Form:") || dataToDisplay.contains("#form:")) {
									componentType = "form";
									start = 6;
									end = index;
									compLinkName = dataToDisplay.substring(start, end);
								} else if (dataToDisplay.contains("#View") || dataToDisplay.contains("#view")) {
									start = 6;
									end = index;
									compLinkName = dataToDisplay.substring(start, end);
									componentType = setComponent(appOwnerName, appLinkName, compLinkName);
								} else if (dataToDisplay.contains("#Report") || dataToDisplay.contains("#report")) {
									componentType = "pivotchart";
									start = 8;
									end = index;
									compLinkName = dataToDisplay.substring(start, end);
								}
							} else {
								if (dataToDisplay.contains("#Form:") || dataToDisplay.contains("#form:")) {
									componentType = "form";
									start = dataToDisplay.indexOf(":");
									compLinkName = dataToDisplay.substring(start + 1);
								} else if (dataToDisplay.contains("#View") || dataToDisplay.contains("#view")) {
									start = dataToDisplay.indexOf(":");
									compLinkName = dataToDisplay.substring(start + 1);
									componentType = setComponent(appOwnerName, appLinkName, compLinkName);
								} else if (dataToDisplay.contains("#Report") || dataToDisplay.contains("#report")) {
									componentType = "pivotchart";
									start = dataToDisplay.indexOf(":");
									compLinkName = dataToDisplay.substring(start + 1);
								}
							}
							if (componentName.isEmpty()) {
								componentName = compLinkName;
							}
						} else if (dataToDisplay.contains(ZCURL.serverURLwithDomain())) {
							// After dropping nine characters and splitting on "/", tokens[1] is
							// the owner, tokens[2] the app, tokens[3] the kind and tokens[4] the
							// link name with an optional query.
							dataToDisplay = dataToDisplay.substring(9);
							String[] tokens = dataToDisplay.split("/");

							appOwnerName = tokens[1];
							appLinkName = tokens[2];
							if (dataToDisplay.contains("view-perma") || dataToDisplay.contains("report-perma") || dataToDisplay.contains("form-perma") || dataToDisplay.contains("view-embed")
									|| dataToDisplay.contains("form-embed") || dataToDisplay.contains("report-embed")) {
								if (tokens.length > 4) {
									if (tokens[4].contains("?")) {
										int index = tokens[4].indexOf("?");
										compLinkName = tokens[4].substring(0, index);
										queryString = tokens[4].substring(index + 1);
									} else {
										compLinkName = tokens[4];
									}
									// Only form-perma and form-embed are treated as forms
									// directly; other kinds ask setComponent for the type.
									if (tokens[3].equals("form-perma") || tokens[3].equals("form-embed")) {
										componentType = "form";
									} else {
										componentType = setComponent(appOwnerName, appLinkName, compLinkName);
									}
								}
							} else if (tokens.length > 3) {
								if (tokens[3].contains("?")) {
									int index = tokens[3].indexOf("?");
									queryString = tokens[3].substring(index + 1);
									if (tokens[3].contains("#Form:") || tokens[3].contains("#form:")) {
										componentType = "form";
										compLinkName = tokens[3].substring(6, index);
									} else if (tokens[3].contains("#View:") || tokens[3].contains("#view:")) {
										compLinkName = tokens[3].substring(6, index);
										componentType = setComponent(appOwnerName, appLinkName, compLinkName);
									}
								} else {
									if (tokens[3].contains("#Form:") || tokens[3].contains("#form:")) {
										componentType = "form";
										compLinkName = tokens[3].substring(6);
									} else if (tokens[3].contains("#View:") || tokens[3].contains("#view:")) {
										compLinkName = tokens[3].substring(6);
										componentType = setComponent(appOwnerName, appLinkName, compLinkName);
									} else if (tokens[3].contains("#Report:") || tokens[3].contains("#report:")) {
										componentType = "pivotchart";
										compLinkName = tokens[3].substring(8);
									}
								}
							} else {
								// With three tokens or fewer, the app token may carry
								// "#Kind:Name". The link name is the text after ':' and the app is
								// the text before '#'.
								if (appLinkName.contains("#")) {
									int index = appLinkName.indexOf("#");
									int index1 = appLinkName.indexOf(":");
									compLinkName = appLinkName.substring(index1 + 1);
									appLinkName = appLinkName.substring(0, index);
									if (dataToDisplay.contains("#Form:") || dataToDisplay.contains("#form:") || dataToDisplay.contains("Form-perma") || dataToDisplay.contains("form-perma") || dataToDisplay.contains("Form-embed")
											|| dataToDisplay.contains("form-embed")) {
										componentType = "form";
									} else if (dataToDisplay.contains("#View:") || dataToDisplay.contains("#view:") || dataToDisplay.contains("View-perma") || dataToDisplay.contains("view-perma")
											|| dataToDisplay.contains("Report-perma") || dataToDisplay.contains("report-perma") || dataToDisplay.contains("Report-embed") || dataToDisplay.contains("report-embed")
											|| dataToDisplay.contains("View-embed") || dataToDisplay.contains("view-embed")) {
										componentType = setComponent(appOwnerName, appLinkName, compLinkName);
									} else if (dataToDisplay.contains("#Report:") || dataToDisplay.contains("#report:")) {
										componentType = "pivotchart";
									} else {
										componentType = setComponent(appOwnerName, appLinkName, compLinkName);
									}
								}
							}
						} else if (dataToDisplay.startsWith("/") && dataToDisplay.split("/").length > 4) {
							// A path such as "/owner/app/view-perma/Orders" maps to owner, app and
							// link name "Orders", with the type taken from the fragment or
							// tokens[3].
							String[] tokens = dataToDisplay.split("/");
							appLinkName = tokens[2];
							compLinkName = tokens[4];
							appOwnerName = tokens[1];
							if (dataToDisplay.contains("#Form:") || dataToDisplay.contains("#form:") || tokens[3].contains("Form-perma") || tokens[3].contains("form-perma") || tokens[3].contains("Form-embed")
									|| tokens[3].contains("form-embed")) {
								componentType = "form";
							} else if (dataToDisplay.contains("#View:") || dataToDisplay.contains("#view:") || tokens[3].contains("View-perma") || tokens[3].contains("view-perma") || tokens[3].contains("Report-perma")
									|| tokens[3].contains("report-perma") || tokens[3].contains("Report-embed") || tokens[3].contains("report-embed") || tokens[3].contains("View-embed")
									|| tokens[3].contains("view-embed")) {
								componentType = setComponent(appOwnerName, appLinkName, compLinkName);
							} else if (dataToDisplay.contains("#Report:") || dataToDisplay.contains("#report:")) {
								componentType = "pivotchart";
							}
						}else{
							// Any other src is offered to external apps through a chooser, and no
							// component is opened.
							hasBrowserIntent=true;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataToDisplay));
							startActivity(Intent.createChooser(browserIntent, getResources().getString(R.string.choose_to_complete_action)));
						}
					} else if (listAttr.get(i).getKey().equals("displayname")) {
						componentName = listAttr.get(i).getValue();
					}
				}
				if(!hasBrowserIntent){
					if (componentName.isEmpty()) {
						componentName = compLinkName;
					}
					if (queryString.equals("")) {
						zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, null);
					} else {
						zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, queryString);
					}
				}
			} else {
				// For other element kinds, src is read as a Creator server URL, using the same
				// token positions as above. The link name comes from tokens[3] after a
				// six-character prefix such as "#Form:".
				for (int i = 0; i < listAttr.size(); i++) {
					if (listAttr.get(i).getKey().equals("src")) {
						String dataToDisplay = listAttr.get(i).getValue();
						dataToDisplay = dataToDisplay.substring(9);
						String[] tokens = dataToDisplay.split("/");
						appOwnerName = tokens[1];
						appLinkName = tokens[2];
						if (dataToDisplay.contains("view-perma") || dataToDisplay.contains("report-perma") || dataToDisplay.contains("form-perma") || dataToDisplay.contains("view-embed")
								|| dataToDisplay.contains("form-embed") || dataToDisplay.contains("report-embed")) {
							if (tokens.length > 4) {
								if (tokens[4].contains("?")) {
									int index = tokens[4].indexOf("?");
									compLinkName = tokens[4].substring(0, index);
									queryString = tokens[4].substring(index + 1);
								} else {
									compLinkName = tokens[4];
								}
								if (tokens[3].equals("form-perma") || tokens[3].equals("form-embed")) {
									componentType = "form";
								} else {
									componentType = setComponent(appOwnerName, appLinkName, compLinkName);
								}
							}
						} else if (tokens.length > 3) {
							if (tokens[3].contains("#Form:") || tokens[3].contains("#form:")) {
								componentType = "form";
							} else if (tokens[3].contains("#View:") || tokens[3].contains("#view:")) {
								componentType = setComponent(appOwnerName, appLinkName, compLinkName);
							} else if (tokens[3].contains("#Report:") || tokens[3].contains("#report:")) {
								componentType = "pivotchart";
							}
							compLinkName = tokens[3].substring(6);
						}
					} else if (listAttr.get(i).getKey().equals("displayname")) {
						componentName = listAttr.get(i).getValue();
					}
				}
				if (componentName.isEmpty()) {
					componentName = compLinkName;
				}
				if (queryString.equals("")) {
					zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, null);
				} else {
					zcComp = ZOHOCreator.getComponent(appOwnerName, appLinkName, componentType, compLinkName, componentName, queryString);
				}
			}
			if (!hasBrowserIntent) {
				Class nextActivityClass = null;
				// Maps the resolved type to an activity; any other type returns without
				// navigating.
				if (zcComp.getType().equals("view") || zcComp.getType().equals("summary") || zcComp.getType().equals("grid") || zcComp.getType().equals("spreadsheet")) {
					nextActivityClass = ViewActivity.class;
				} else if (zcComp.getType().equals("form")) {
					nextActivityClass = FormActivity.class;
				} else if (zcComp.getType().equals("calendar")) {
					nextActivityClass = CalenderActivity.class;
				} else if (zcComp.getType().equals("pivotchart") || zcComp.getType().equals("pivottable")) {
					nextActivityClass = PivotViewActivity.class;
				} else if (zcComp.getType().equals("html")) {
					nextActivityClass = HTMLViewActivity.class;
				}
				if (nextActivityClass == null) {
					return;
				}
				Intent intent = new Intent(HTMLViewActivity.this, nextActivityClass);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("ZOHOUSER", zohoUser);
				intent.putExtras(mBundle);
				// The target activity reads the current component, so it is set just before
				// starting it, and the user travels in the extras.
				ZOHOCreator.setCurrentComponent(zcComp);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void loadUrl(final String urlString) throws ZCException {
			// This is posted to the UI thread because bridge calls arrive on a WebView thread; it
			// uses the same open code, 27, as the openWindowTask path, with an empty page.
			runOnUiThread(new Runnable() {
				@Override	
				public void run() {
					MobileUtil.openUrl(urlString, HTMLViewActivity.this, zohoUser, "", 27);
				}
			});
		}
	}

	ZOHOUser getZOHOUser() {
		return zohoUser;
	}

	public void setState(String state) {
		// Any other value leaves state unchanged.
		if (state.equals("LINK_NAME_ERROR")) {
			this.state = LINK_NAME_ERROR;
		}
		if (state.equals("OPENURL")) {
			this.state = OPEN_URL_CODE;
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise any running task is cancelled before the
		// normal back handling.
		if(mSlideHolder.isOpened()){
			mSlideHolder.toggle();
		}else{
			if (htmlViewTask != null) {
				htmlViewTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	void setOpenUrlContainsPage(boolean isOpenUrlContainsPage) {
		this.isOpenUrlContainsPage = isOpenUrlContainsPage;
	}

	void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	void setComponentLinkName(String linkName) {
		this.compLinkName = linkName;
	}

	void setAppLinkName(String appLinkName) {
		this.appLinkName = appLinkName;
	}

	void setAppOwner(String appOwner) {
		this.appOwnerName = appOwner;
	}

	public void setOpenUrlOtherAppRequestCode(int requestCode) {
		this.openUrlOtherAppRequestCode = requestCode;
	}

	public void setOpenUrlOtherAppWindowType(String windowType) {
		this.openUrlOtherAppWindowType = windowType;
	}

	// Returns the type of the first component in the app's sections whose link name equals
	// compLinkName, or "view" when none matches. For the html view's own app, the cached current
	// section list is used; any other app's list is fetched, and a fetch failure also yields
	// "view". It relies on zcHtmlView having been set in LOAD state.
	private String setComponent(String appOwnerName, String appLinkName, String compLinkName) {
		String componentType = "view";
		List<ZCSection> sections = null;
		if (zcHtmlView.getAppLinkName().equals(appLinkName)) {
			sections = ZOHOCreator.getCurrentSectionList();
		} else {
			try {
				sections = ZOHOCreator.getSectionList(appLinkName, appOwnerName,false);
			} catch (ZCException e) {
				e.printStackTrace();
				return componentType;
			}
		}
		for (int j = 0; j < sections.size(); j++) {
			List<ZCComponent> comps = sections.get(j).getComponents();
			for (int k = 0; k < comps.size(); k++) {
				ZCComponent comp = comps.get(k);
				if (comp.getComponentLinkName().equals(compLinkName)) {
					componentType = comp.getType();
					return componentType;
				}
			}
		}
		return componentType;
	}

	@Override
	public void cancelCurrentTask() {
		if (htmlViewTask != null) {
			htmlViewTask.cancel(true);
		}
	}

	public void setOpenUrlIsOpenRecordSummary(boolean flag) {
		this.isOpenUrlIsOpenRecordSummary = flag;
	}

}
