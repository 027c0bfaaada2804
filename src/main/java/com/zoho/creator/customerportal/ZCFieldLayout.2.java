package com.zoho.creator.customerportal;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZOHOCreator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ZCFieldLayout extends LinearLayout
{
	private ZCField zcField=null;
	private FormActivity formActivity=null;
	private Context context;
	
	/**
	 * Shows a date-only picker seeded from the field's current text. Set writes the formatted
	 * date, and both buttons notify the form only when the text changes.
	 */
	protected void createDatePickerDialog(ProximaNovaEditText editText,String time)
	{
		String myFormat="";
		final Dialog dialog=new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_for_date);
		final DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.datePickeralone);
		Button set=(Button) dialog.findViewById(R.id.set_date);
		set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		Button cancel=(Button) dialog.findViewById(R.id.reset_date);
		cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
		final ProximaNovaEditText textEditor=editText;
		myFormat=ZOHOCreator.getCurrentForm().getDateFormat();
		// Locale.US fixes month and day names, so stored values parse and format the same on any
		// device locale.
		final SimpleDateFormat sdf=new SimpleDateFormat(myFormat,Locale.US);
		if(time!=null)
		{
			Date date=null;
			try 
			{
				// A value that does not match the form's format is only logged. The picker then
				// keeps its default date.
				date=sdf.parse(time);
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(date);
				int year=calendar.get(calendar.YEAR);
				int month=calendar.get(calendar.MONTH);
				int day=calendar.get(calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, like DatePicker's month, so no offset is needed.
				datePicker.updateDate(year, month, day);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
			dialog.show();
			set.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Calendar c=Calendar.getInstance();
					c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					textEditor.setText(sdf.format(c.getTime()));
					dialog.dismiss();
					formActivity.checkAndCallOnUserInput(zcField);	
				}
			});
			cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The input callback fires only when a value was actually cleared. Cancelling
					// on an empty field just closes the dialog.
					if(!textEditor.getText().toString().isEmpty())
					{
						  textEditor.setText("");
					      formActivity.checkAndCallOnUserInput(zcField);
					}
						dialog.dismiss();
					}
			});
		}

	private void createDateAndTimePickerDialog(ProximaNovaEditText editText,String time)
	{
	 String myFormat="";
	  final Dialog dialog=new Dialog(getContext());
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.setContentView(R.layout.custom_dialog);

	   final CustomDatePicker datepicker=(CustomDatePicker) dialog.findViewById(R.id.datePicker1);
	   final TimePicker timepicker=(TimePicker) dialog.findViewById(R.id.timePicker1);

	   Button set=(Button) dialog.findViewById(R.id.set);
	   set.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));
	   Button cancel=(Button) dialog.findViewById(R.id.cancel);
	   cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.datetime_btn));

	   final ProximaNovaEditText textEditor=editText;
	   // The form's date format plus 24-hour time with seconds. A stored value without seconds
	   // fails to parse.
	   myFormat=ZOHOCreator.getCurrentForm().getDateFormat()+" "+"HH:mm:ss";
	   final SimpleDateFormat sdf=new SimpleDateFormat(myFormat,Locale.US);
		if(time!=null)
		{
			Date date=null;
			try 
			{
				date=sdf.parse(time);
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(date);
				int year=calendar.get(calendar.YEAR);
				int month=calendar.get(calendar.MONTH);
				int day=calendar.get(calendar.DAY_OF_MONTH);
				int currenthour=calendar.get(Calendar.HOUR_OF_DAY);
			    int min=calendar.get(Calendar.MINUTE);	
				datepicker.updateDate(year, month, day);
				timepicker.setCurrentHour(currenthour);
				timepicker.setCurrentMinute(min);	
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
		}
			dialog.show();
			set.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Calendar c=Calendar.getInstance();
					c.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth(),timepicker.getCurrentHour(), timepicker.getCurrentMinute());
					textEditor.setText(sdf.format(c.getTime()));
					dialog.dismiss();
					formActivity.checkAndCallOnUserInput(zcField);
				}
				
			});
			cancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!textEditor.getText().toString().isEmpty())
					{
				      	textEditor.setText("");
				      	formActivity.checkAndCallOnUserInput(zcField);
					}
						dialog.dismiss();
				}
			});
		}
	
	private void setFieldProperties(final ProximaNovaEditText editText)
	{
		editText.setFilters(setMaxChar(zcField.getMaxChar()));
        editText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The keyboard is hidden only when focus left for a view that is not a text field
				// and the change was not caused by the back button. The back-button flag is
				// cleared on every focus change.
				if(!formActivity.isBackButtonPressed())
				{
					View key = formActivity.getCurrentFocus();
					if(!(key instanceof ProximaNovaEditText))
					{
					   if(formActivity.getExtraView()!=null)
					   {
						   formActivity.getExtraView().setVisibility(View.GONE);
					   
					   }
						InputMethodManager imm = (InputMethodManager) formActivity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				formActivity.setBackButtonPressed(false);
				if(((FormActivity)context).isbuttonClickDone())
				 {
				  ((FormActivity)context).setOnUserInputRunning(true);
				 } 
				// Losing focus fires the user-input callback unless the layout was removed. Every
				// other case, including gaining focus, runs the scroll handling below.
				if(!hasFocus&&!formActivity.isRemoveLayoutDone())
				 	{
					 formActivity.checkAndCallOnUserInput(zcField);
					}
				else{
						final ScrollView scroll = (ScrollView)formActivity.findViewById(R.id.scrollview);					
						if(formActivity.getExtraView()!=null)
						{
							formActivity.getExtraView().setVisibility(View.VISIBLE);	
						}
						final int[] location = new int[2];
						   
						v.getLocationOnScreen(location);
					    Rect r = new Rect();
						v.getWindowVisibleDisplayFrame(r);
										
						final int deviceHeight = v.getRootView().getHeight();
						// 45 dp margin left between the field and the top of the keyboard after
						// scrolling.
						final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,45,formActivity.getResources().getDisplayMetrics());
						if(FieldType.isNumberField(zcField.getType()))
						 {					
							if(MobileUtil.getKeyboardHeightForNumberPad(formActivity)!=0)	
							 {	
								// Scroll only when the field's top lies within one keypad height
								// of the screen bottom. For example, with a 1920 px root view, the
								// field at y=1500 and a 600 px keypad, 420 < 600, so the view
								// scrolls by 600-420 plus the 45 dp margin.
								if(deviceHeight - location[1] < MobileUtil.getKeyboardHeightForNumberPad(formActivity))//for numberpad
								{						
									// The scroll is posted 200 ms later instead of running inside
									// this focus callback.
									new Handler().postDelayed(new Runnable()
									{
										public void run() 
										{
											scroll.scrollBy(0,MobileUtil.getKeyboardHeightForNumberPad(formActivity)-(deviceHeight-location[1] ) + (int)px);
										}
									}, 200 );
								}
							 }
							 
							else
							{
								// A keypad height of 0 means it is not known yet. Switch to
								// adjust-resize and record the field and its screen position on
								// the activity instead of scrolling here.
								formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								formActivity.setFocusedField(zcField);
								formActivity.setfocusedFieldLocation(location[1]);
							}
															
					    	}
						else
						{
							if(MobileUtil.getKeyboardHeight(formActivity)!=0)			
							{
								
								if(deviceHeight - location[1] < MobileUtil.getKeyboardHeight(formActivity))
								{						
									new Handler().postDelayed(new Runnable()
									{
										public void run() 
										{
											scroll.scrollBy(0,MobileUtil.getKeyboardHeight(formActivity)-(deviceHeight-location[1]) + (int)px);
										}
									} , 200);
								}
							}
								else
								{
									formActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
									formActivity.setFocusedField(zcField);
									formActivity.setfocusedFieldLocation(location[1]);
								}
								
						}
						((FormActivity)context).setOnUserInputRunning(false);
				
					}
			}
		});
        editText.setOnEditorActionListener( new TextView.OnEditorActionListener(){
        	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
                // Done moves focus to this layout, so the field's focus-loss path runs. Returning
                // false still lets the default handling of the action run.
                if ( actionId == EditorInfo.IME_ACTION_DONE )
                {
                	requestFocus();
                }
                return false;
        	}
        });
	
	}
	
	/**
	 * This returns a single length filter, which replaces any filters already on the field.
	 */
	private InputFilter[] setMaxChar(int maxchar)
	{
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxchar);
		return FilterArray;
		}
	}
