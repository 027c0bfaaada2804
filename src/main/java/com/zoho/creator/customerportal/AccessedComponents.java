package com.zoho.creator.customerportal;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents the accessed components of an application
 */
public class AccessedComponents {

    private String appName, appLinkName, componentLinkName, componentName, appOwner, componentType;
    private Timestamp timeStamp;

    /**
     * AccessedComponents constructor
     * @param appName
     * @param appLinkName
     * @param componentName
     * @param componentLinkName
     * @param appOwner
     * @param componentType
     * @param timeStamp
     */
    public AccessedComponents(String appName,
                              String appLinkName,
                              String componentName,
                              String componentLinkName,
                              String appOwner,
                              String componentType,
                              Timestamp timeStamp) {
        this.appName = appName;
        this.appLinkName = appLinkName;
        this.componentName = componentName;
        this.componentLinkName = componentLinkName;
        this.appOwner = appOwner;
        this.componentType = componentType;
        this.timeStamp = timeStamp;
    }

    /**
     *  Gets the application name
     * @return application name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Gets the application linkname
     * @return application link name
     */
    public String getAppLinkName() {
        return appLinkName;
    }

    /**
     * Gets the component name
     * @return component name
     */
    public String getComponentName() {
        return componentName;
    }

    /**
     * Gets component linkname
     * @return component link name
     */
    public String getComponentLinkName() {
        return componentLinkName;
    }

    /**
     * Gets the application owner
     * @return application owner name
     */
    public String getAppOwner() {
        return appOwner;
    }

    /**
     * Gets the component type
     * @return component type
     */
    public String getComponentType() {
        return componentType;
    }

    /**
     * Gets the timestamp
     * @return time stamp
     */
    public Timestamp getTimeStamp() {
        return timeStamp;
    }

    /**
     * Return the time to be displayed
     * @return time in "hh:mm AM/PM" format
     */
    public String getTime() {
        // The hour and minutes are cut from Date.toString(), which has the form "EEE MMM dd
        // HH:mm:ss zzz yyyy" in the default time zone. Index 11-13 is HH and 13-16 is ":mm".
        Calendar  calendar = Calendar.getInstance();
        calendar.setTime(timeStamp);
        String time = null;
        String amPm = null;
        int hour = Integer.parseInt(calendar.getTime().toString().substring(11, 13));
        // Converts to a 12-hour clock: 0 gives 12 AM, 12 gives 12 PM, and 14:05 gives "02:05 PM".
        if(hour >= 12) {
            amPm = "PM";
            hour = hour - 12;
            if(hour == 0) {
                hour = 12;
            }
          }
        else if(hour < 12) {
                amPm = "AM";
            if(hour == 0) {
                hour = 12;
            }
            }
        // Pads hours below 10 to two digits, so the result always has the form hh:mm.
        if(hour < 10) {
            time = "0" + hour + calendar.getTime().toString().substring(13, 16) + " " + amPm;
        }
        else {
            time =  hour + calendar.getTime().toString().substring(13, 16) + " " + amPm;
        }
        return time;
    }

    /**
     * Returns date in "yyyy-MM-dd" format
     * @return date
     */
    public String getDateValue() {
        // Formats in the default time zone and locale, so the day can differ from the stored
        // instant's date in other zones. A null timeStamp throws here and in the other time
        // methods.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timeStamp.getTime());
        return dateFormat.format(date);
    }

    /**
     * Returns date in "EEEE, MMMM dd, yyyy" format
     * @return date
     */
    public String getDisplayDate() {
        // Day and month names come from the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
        Date date = new Date(timeStamp.getTime());
        return dateFormat.format(date);
    }
}
