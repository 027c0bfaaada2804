/*
 * Binds notifications by position to rows showing a title, an HTML-rendered message and a relative
 * timestamp. getView parses each timestamp from the Date.toString-style pattern into "dd-MMM-yyyy
 * hh:mm a". getDateString turns that into today, yesterday, a weekday, or a day and month,
 * followed by the time. getCurrentTime supplies today's date in the same pattern so the two
 * compare at day level.
 */
package com.zoho.creator.customerportal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCNotification;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdapterForNotificationsList extends ArrayAdapter<ZCNotification> {
	
	private Context context;
	private LayoutInflater inflator;
	private List<String> headerList=new ArrayList<String>();
	private HashMap<String, List<ZCNotification>> notificationMap=new HashMap<String, List<ZCNotification>>();
	private View v;
	private List<ZCNotification> notificationList;
	public AdapterForNotificationsList(Context context,List<ZCNotification> notificationList) {
		super(context, 0, notificationList);
		this.context=context;
		this.notificationList=notificationList;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
			
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		v=convertView;
		v=inflator.inflate(R.layout.list_item_notification, null);
		ZCNotification notification=null;
		TextView title=(TextView)v.findViewById(R.id.textViewNotificationText);
		TextView subtitle=(TextView)v.findViewById(R.id.textViewSubtitleNotificationText);
		TextView timeStampTxt=(TextView)v.findViewById(R.id.textViewNotificationTimeStamp);
		notification = notificationList.get(position);
		String date = notification.getTimeStamp();
		DateFormat fromFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		fromFormat.setLenient(false);
		// Same locale as the parser in getDateString
		DateFormat toFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
		toFormat.setLenient(false);
		// If parsing fails, date keeps the raw text; getDateString then cannot parse its first
		// token and returns an empty label.
		Date frmtdate=null;
		try {
			frmtdate = fromFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(frmtdate!=null){
			date=toFormat.format(frmtdate);
		}
		String timeStamp=getDateString(date);
		subtitle.setText(Html.fromHtml(notification.getMessage()));
		title.setText(notification.getTitle());
		timeStampTxt.setText(timeStamp);
		return v;
	}
	
	private String getDateString(String date) {
		String toReturn = "";
		// After reformatting, the text splits into three tokens: the day as dd-MMM-yyyy, the hh:mm
		// time and the AM/PM marker, which the branches below reuse as token[1] and token[2].
		String token[] = date.split(" ");
		// Today's date rendered as text in the same pattern and parsed back, dropping the time of
		// day.
		String frm = getCurrentTime("dd-MMM-yyyy"); // Pattern should be same
		String to = token[0]; // Pattern should be same
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		try {
			Date frmdate = format.parse(frm);
			Date todate = format.parse(to);
			// Both dates are midnight of their day, so the difference rounds to whole days. Two
			// days earlier gives 2 and shows the weekday name; 5 or more, or a future date, shows
			// "dd MMM".
			long diffDays = Math.round((frmdate.getTime() - todate.getTime())
					/ (86400.0 * 1000));
			// A difference of 0 days gives the localized today and at labels followed by the time,
			// such as today at 09:30 PM; 1 day does the same with yesterday.
			if (diffDays == 0) {
				toReturn = context.getResources().getString(R.string.LABEL_TODAY)+" "+context.getResources().getString(R.string.LABEL_AT)+" " + token[1] + " " + token[2];
			} else if (diffDays == 1) {
				toReturn = context.getResources().getString(R.string.LABEL_YESTERDAY)+" "+context.getResources().getString(R.string.LABEL_AT) + " " + token[1] + " "
						+ token[2];
			} else if (diffDays > 1 && diffDays < 5) {
				// The weekday abbreviation uses the default locale, unlike the US-locale parsers.
				final DateFormat writeFormat = new SimpleDateFormat("EEE");
				String formattedDate = "";
				Date d;
				d = format.parse(to);
				if (date != null) {
					formattedDate = writeFormat.format(d);
				}
				// The joining word here is the literal " at ", not the LABEL_AT string.
				toReturn = formattedDate+" at "+token[1] + " " + token[2];
			} else {
				final DateFormat writeFormat = new SimpleDateFormat("dd MMM");
				String formattedDate = "";
				Date d;
				d = format.parse(to);
				if (date != null) {
					formattedDate = writeFormat.format(d);
				}
				toReturn = formattedDate+" at "+token[1] + " " + token[2];
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Gets today's date by printing the current Date with toString and reparsing that text. If the
	 * parse fails, it returns an empty string, which makes getDateString hit its own parse error
	 * and return an empty label.
	 */
	private static String getCurrentTime(String format) {

		Date d = new Date(System.currentTimeMillis());
		String dateStr = d.toString();

		// Date.toString() is always in English
		final DateFormat readFormat = new SimpleDateFormat(
				"E MMM dd HH:mm:ss Z yyyy", Locale.US);
		final DateFormat writeFormat = new SimpleDateFormat(format, Locale.US);
		Date date = null;
		try {
			date = readFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String formattedDate = "";
		if (date != null) {
			formattedDate = writeFormat.format(date);
		}

		return formattedDate;
	}
}
