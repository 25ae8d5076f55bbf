/*
 * Static Android UI helpers: one tracked loading dialog, toasts, alert, confirm, choice and input
 * dialogs, date and time pickers, notifications, and intents for installing, calling, texting and
 * browsing. The loading dialog and one reusable toast live in static fields, and the loading
 * dialog's width comes from the screen size that initWidowSize stores on App. The picker and input
 * dialogs send confirm clicks through a save listener. Its boolean result is written by reflection
 * into Dialog's private mShowing flag, which decides whether the button's automatic dismiss closes
 * the dialog. The call helpers hand off to PhoneCallService and read the system call log.
 */
package cn.obrotec.sa.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.service.base.PhoneCallService;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.dialog.HistoryImageDeleteDialog;
import cn.obrotec.sa.ui.view.CommExitDialog;
import cn.obrotec.sa.ui.view.CommExitLandDialog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.NBSAppAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class UIUtil {
	/**
	 * One Toast shared by toastLong(String) and toastLongCenter. Because it is reused, a new
	 * message replaces the text of one already on screen instead of queueing behind it. Gravity
	 * set by toastLongCenter stays on this instance for later calls.
	 */
	private static Toast toast = null;

	/**
	 * Shows the loading dialog with the default message only when isFinish is false; true does
	 * nothing and does not dismiss an open dialog.
	 */
	public static void showLoadingDialog(Context context, boolean isFinish) {
		if (!isFinish) {
			showLoadingDialog(context, null);
		}
	}

	/**
	 * The null literal resolves to the String overload, since a boolean cannot be null.
	 */
	public static void showLoadingDialog(Context context) {

		showLoadingDialog(context, null);
	}

	/**
	 * The only loading dialog tracked. It is replaced on each show and cleared by
	 * dismissLoadingDialog.
	 */
	private static Dialog sDialog;

	/**
	 * Inflates common_loading_dialog into a full-screen-style dialog two fifths of App.screenWidth
	 * wide at full parent height; for example, a 1080 px screen gives 432 px. A null msg falls
	 * back to the built-in waiting text. The context is cast to Activity, so any other Context
	 * type throws ClassCastException. When the activity lacks window focus, the dialog is built
	 * and stored but not shown.
	 */
	public static void showLoadingDialog(Context context, String msg) {

		if (context != null) {
			// Only one loading dialog is tracked; a new call first dismisses any earlier one.
			dismissLoadingDialog();
			sDialog = new Dialog(context, R.style.FullScreenDialog);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.common_loading_dialog, null);
			// Relies on initWidowSize having stored the screen width on App.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(App.getApp().screenWidth * 2 / 5, ViewGroup.LayoutParams.FILL_PARENT);
			TextView tvMsg = (TextView) layout.findViewById(R.id.loading_msg);
			tvMsg.setText(msg != null ? msg : "请等待...");
			sDialog.setContentView(layout, params);
			if (((Activity) context).hasWindowFocus()) {
				sDialog.show();
			}
		}
	}

	/**
	 * Clears sDialog only when it is showing, so a dialog that was built but never shown stays
	 * referenced until the next showLoadingDialog replaces it. Exceptions from dismiss are printed
	 * and swallowed.
	 */
	public static void dismissLoadingDialog() {

		try {
			if (sDialog != null && sDialog.isShowing()) {
				sDialog.dismiss();
				sDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The resource-id toast overloads show nothing for a null context.
	 */
	public static void toastLong(Context context, int msg) {

		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void toastShort(Context context, int msg) {

		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toastLong(Context context, String msgStr) {

		if (context != null) {
			Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the application context, so it works without an Activity. The exact text "codeExpired
	 * only android app" is set on the toast but never shown, so that message is filtered out
	 * silently.
	 */
	public static void toastLong(String msgStr) {
		if (toast == null) {
			toast = Toast.makeText(App.getApp(), msgStr, Toast.LENGTH_LONG);
		} else {
			toast.setText(msgStr);
		}
		if (!"codeExpired only android app".equals(msgStr)) {
			toast.show();
		}
	}

	/**
	 * Filters the same way as toastLong(String) and also centers the toast; the center gravity
	 * then stays on the shared toast for later toastLong(String) calls.
	 */
	public static void toastLongCenter(String msgStr) {
		if (toast == null) {
			toast = Toast.makeText(App.getApp(), msgStr, Toast.LENGTH_LONG);
		} else {
			toast.setText(msgStr);
		}
		if (!"codeExpired only android app".equals(msgStr)) {
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Builds a fresh short toast each time, so it does not disturb the shared one. Messages that
	 * StringUtil.isEmpty rejects are skipped.
	 */
	public static void toastCenter(String msgStr) {
		if (!StringUtil.isEmpty(msgStr)) {
			Toast toast = Toast.makeText(App.getApp(), msgStr, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Runs on the UI thread, so the Handler created inside binds to the main looper. The toast is
	 * cancelled after time milliseconds; because it starts as LENGTH_LONG, the delay can shorten
	 * its display but not extend it past the long duration.
	 */
	public static void showToast(final Activity activity, final String word, final long time) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final Toast toast = Toast.makeText(activity, word, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					public void run() {
						toast.cancel();
					}
				};
				handler.postDelayed(runnable, time);
			}
		});
	}

	public static void toastShort(Context context, String msgStr) {

		if (context != null) {
			Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the display's pixel width and height on App. showLoadingDialog reads the width, so
	 * this must run before the first loading dialog.
	 */
	public static void initWidowSize(Context context) {

		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			App.getApp().screenWidth = dm.widthPixels;
			App.getApp().screenHight = dm.heightPixels;
		}
	}

	/**
	 * Uses the default title and positive-button label. The button has no listener, so it only
	 * closes the dialog.
	 */
	public static void alert(Context activity, String msg) {

		if (activity != null) {
			alert(activity, "提示", msg);
		}
	}

	public static void alert(Context activity, String title, String msg) {

		if (activity != null) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
		}
	}

	public static void alert(Context activity, String title, String msg, DialogInterface.OnClickListener l1) {

		if (activity != null) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", l1).show();
		}
	}

	/**
	 * A null or empty okBtnMsg falls back to the default button label.
	 */
	public static void alert(Context activity, String title, String msg, String okBtnMsg, DialogInterface.OnClickListener l1) {

		if (activity != null) {
			String s = StringUtil.isEmpty(okBtnMsg) ? "确定" : okBtnMsg;
			new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton(s, l1).show();
		}
	}

	/**
	 * Both short confirm overloads pass a null cancel listener, so the negative button only closes
	 * the dialog.
	 */
	public static void confirm(Context activity, String msg, DialogInterface.OnClickListener l1) {
		if (activity != null) {
			UIUtil.confirm(activity, "提示", msg, "确定", l1, "取消", null);
		}
	}

	public static void confirm(Context activity, String title, String msg, DialogInterface.OnClickListener l1) {

		if (activity != null) {
			UIUtil.confirm(activity, title, msg, "确定", l1, "取消", null);
		}
	}

	/**
	 * A null title or message leaves that part out of the dialog; button labels and listeners are
	 * passed through as given.
	 */
	public static void confirm(Context activity, String title, String msg, String okStr, DialogInterface.OnClickListener l1, String cancelStr, DialogInterface.OnClickListener l2) {

		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			if (msg != null) {
				builder.setMessage(msg);
			}
			builder.setPositiveButton(okStr, l1).setNegativeButton(cancelStr, l2).create().show();
		}
	}

	/**
	 * Delegates to HistoryImageDeleteDialog. The parameter order puts the cancel label and
	 * listener before the confirm pair.
	 */
	public static void confirmDelete(Context activity, String title, String msg, String cancelStr, DialogInterface.OnClickListener l2, String okStr, DialogInterface.OnClickListener l1) {

		if (activity != null) {

			HistoryImageDeleteDialog promptDialog = new HistoryImageDeleteDialog(activity, title, msg);
			promptDialog.setOnCancelButton(cancelStr, l2);
			promptDialog.setOnConfirmButton(okStr, l1);
			promptDialog.createA().show();
		}
	}

	/**
	 * Lists array with checkedItem preselected and reports each pick to singleChoiceListener.
	 * After show(), the window height is forced to half the display height; for example, a 1920 px
	 * display gives 960 px.
	 */
	public static void singleChoice(Context activity, String title, String msg, String okStr, DialogInterface.OnClickListener okListener, String cancelStr, DialogInterface.OnClickListener cancelListener, String[] array, int checkedItem, DialogInterface.OnClickListener singleChoiceListener) {

		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			if (msg != null) {
				builder.setMessage(msg);
			}

			AlertDialog dialog = builder.setPositiveButton(okStr, okListener).setNegativeButton(cancelStr, cancelListener).setSingleChoiceItems(array, checkedItem, singleChoiceListener).create();
			dialog.show();
			// Resizing runs after show(), once the dialog window exists and has its layout
			// attributes.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			DisplayMetrics metric = new DisplayMetrics();
			dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			params.height = height / 2;
			dialog.getWindow().setAttributes(params);
		}
	}
	

	/**
	 * Works like singleChoice but with checkboxes: checkedItems gives each item's starting state
	 * and cl receives every toggle. It does not resize the window.
	 */
	public static void multiChoice(Context activity, String title, String msg, String okStr, DialogInterface.OnClickListener l1, String cancelStr, DialogInterface.OnClickListener l2, String[] array, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener cl) {

		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			if (msg != null) {
				builder.setMessage(msg);
			}
			builder.setPositiveButton(okStr, l1).setNegativeButton(cancelStr, l2).setMultiChoiceItems(array, checkedItems, cl).create().show();
		}
	}

	/**
	 * Shows a one-field input dialog capped at 50 characters. The positive button calls
	 * inputDialogSaveListener.save with the EditText; true lets the dialog close and false keeps
	 * it open. When cancelListener is null, a default one closes the dialog and hides the
	 * keyboard; a caller-supplied listener gets none of that.
	 */
	public static void input(final Context activity, String hint, String okStr, String cancelStr, DialogInterface.OnClickListener cancelListener, final InputDialogSaveListener inputDialogSaveListener) {
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater factory = LayoutInflater.from(activity);
			View view = factory.inflate(R.layout.common_input_dialog, null);
			final EditText editText = (EditText) view.findViewById(R.id.edit_text_common_input_dialog_content);
			editText.setHint(hint);
			// The filter admits at most 51 characters, and the watcher below trims a 51st and
			// shows a toast, so the text that stays is at most 50 characters.
			InputFilter[] filters = {new InputFilter.LengthFilter(51)};
			editText.setFilters(filters);
			editText.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					temp = s;

				}

				@Override
				public void afterTextChanged(Editable s) {
					editText.setBackgroundColor(Color.WHITE);
					selectionStart = editText.getSelectionStart();
					selectionEnd = editText.getSelectionEnd();
					// Once the text exceeds 50 characters, the character just before the cursor is
					// deleted, the trimmed text is set back and a centered toast reports the
					// limit.
					if(temp.length()>50){
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection=selectionEnd;
						editText.setText(s);
						editText.setSelection(tempSelection);
						toastCenter("原因最多只能输入50个字");
					}
				}

			});

			DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int which) {

					// getSuperclass() is used because di is an AlertDialog and mShowing is
					// declared on Dialog. The lookup runs before save, so save is reached only
					// when the lookup succeeds, and any exception here is swallowed.
					try {
						// Toggling the private mShowing flag keeps the dialog open when saving fails
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						if (inputDialogSaveListener.save(editText)) {
							field.set(di, true);
						} else {
							field.set(di, false);
						}
					} catch (Exception e) {

					}
				}
			};
			// The default cancel sets mShowing back to true, so the button's dismiss goes through
			// even if a failed save had cleared it. It then hides the soft keyboard for the edit
			// field.
			if (cancelListener == null) {
				cancelListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							HideSoftInputUtil.toggleInput(activity);
							InputMethodManager imm = (InputMethodManager)  activity.getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}
			builder.setPositiveButton(okStr, newOkListener).setNegativeButton(cancelStr, cancelListener).setView(view).create().show();
		}
	}

	/**
	 * Return true to let the dialog close after the positive button, or false to keep it open so
	 * the input can be corrected.
	 */
	public interface InputDialogSaveListener {
		public boolean save(EditText editText);
	}

	/**
	 * Receives the picked day; the boolean has the same close or keep-open meaning as
	 * InputDialogSaveListener.
	 */
	public interface DateDialogSaveListener {
		public boolean save(Date date);
	}
	/**
	 * Receives the picked time on the base date described in time(); true closes the dialog and
	 * false keeps it open.
	 */
	public interface TimeDialogSaveListener {
		public boolean save(Date date);
	}

	/**
	 * Shows a spinner-only date picker that starts at initDate or today, with the title following
	 * the picked day in SDF_YMD_EEEE form. On confirm, the listener gets a Date with the picked
	 * year, month and day. Its time of day is the moment of the click, because newDate starts from
	 * Calendar.getInstance().
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void date(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener) {
		if (context != null) {
			final DatePicker datePicker = new DatePicker(context);
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			// The calendar-view switch exists only from Honeycomb on, hence the version check.
			if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			Calendar currentDate = Calendar.getInstance();
			if (initDate != null) {
				currentDate.setTime(initDate);
			}
			DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int which) {

					try {
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						Calendar newDate = Calendar.getInstance();
						// Months are zero-based in both DatePicker and Calendar, so they pass
						// through unchanged; picking March gives 2 on both sides.
						newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (dateDialogSaveListener.save(newDate.getTime())) {
							field.set(di, true);
						} else {
							field.set(di, false);
						}
					} catch (Exception e) {

					}
				}
			};
			// Cancel sets mShowing to true so the button's dismiss closes the dialog even after a
			// failed save had set it to false.
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The dialog is built before init so the change listener below can capture it and
			// retitle it.
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setTitle(Constants.SDF_YMD_EEEE.format(currentDate.getTime()))
					.setView(datePicker)
					.setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener)
					.show();
			// init sets the starting day and installs the title-updating listener in one call.
			datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
					currentDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, month, day);
							alertDialog.setTitle(Constants.SDF_YMD_EEEE.format(newDate.getTime()));
						}
					});
		}
	}

	/**
	 * An instance method, so callers need a UIUtil object. Any exception from NBSAppAgent is
	 * swallowed, so event reporting cannot break the caller.
	 */
	public void recordTinyunEvent(String name){
		try{
			NBSAppAgent.onEvent(name);
		}catch (Exception e){

		}
	}

	/**
	 * Behaves the same as the three-argument date: only a day is picked, and the listener's Date
	 * carries the time of day of the click.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void dateAndTime(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener) {
		if (context != null) {
			final DatePicker datePicker = new DatePicker(context);
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			Calendar currentDate = Calendar.getInstance();
			if (initDate != null) {
				currentDate.setTime(initDate);
			}
			DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int which) {

					try {
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						Calendar newDate = Calendar.getInstance();
						newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (dateDialogSaveListener.save(newDate.getTime())) {
							field.set(di, true);
						} else {
							field.set(di, false);
						}
					} catch (Exception e) {

					}
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setTitle(Constants.SDF_YMD_EEEE.format(currentDate.getTime()))
					.setView(datePicker)
					.setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener)
					.show();
			datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
					currentDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, month, day);
							alertDialog.setTitle(Constants.SDF_YMD_EEEE.format(newDate.getTime()));
						}
					});
		}
	}

	/**
	 * Works like date(), but the picker opens on year 1985 and takes only the month and day from
	 * initDate or today. After any change, the title becomes a fixed prompt instead of the
	 * formatted date.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void date(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener,int control) {
		if (context != null) {
			final DatePicker datePicker = new DatePicker(context);
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				datePicker.setCalendarViewShown(false);
			}
			Calendar currentDate = Calendar.getInstance();
			if (initDate != null) {
				currentDate.setTime(initDate);
			}
			DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int which) {

					try {
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						Calendar newDate = Calendar.getInstance();
						newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (dateDialogSaveListener.save(newDate.getTime())) {
							field.set(di, true);
						} else {
							field.set(di, false);
						}
					} catch (Exception e) {

					}
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setTitle(Constants.SDF_YMD_EEEE.format(currentDate.getTime()))
					.setView(datePicker)
					.setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener)
					.show();
			datePicker.init(1985, currentDate.get(Calendar.MONTH),
					currentDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, month, day);
							alertDialog.setTitle("请选择");
						}
					});
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void datetime(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener,int control) {

	}

	/**
	 * Works like date(), but opens on year 2012 and, on Honeycomb and later, hides a view inside
	 * the picker. After a change, the title becomes a fixed prompt.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void date(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener,int control,int buy) {
		if (context != null) {
			final DatePicker datePicker = new DatePicker(context);
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				// The hidden view is the third child of the picker's first nested layout, so this
				// step depends on the platform's internal DatePicker view tree.
				datePicker.setCalendarViewShown(false);
				((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

			}
			Calendar currentDate = Calendar.getInstance();
			if (initDate != null) {
				currentDate.setTime(initDate);
			}
			DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int which) {

					try {
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						Calendar newDate = Calendar.getInstance();
						newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (dateDialogSaveListener.save(newDate.getTime())) {
							field.set(di, true);
						} else {
							field.set(di, false);
						}
					} catch (Exception e) {

					}
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setTitle(Constants.SDF_YMD_EEEE.format(currentDate.getTime()))
					.setView(datePicker)
					.setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener)
					.show();
			datePicker.init(2012, currentDate.get(Calendar.MONTH),
					currentDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, month, day);
							alertDialog.setTitle("请选择");
						}
					});
		}
	}

	/**
	 * Shows a 24-hour time picker that starts at initDate's hour and minute, or at now. context is
	 * used without a null guard, so it must not be null. The title starts in SDF_HM form and
	 * switches to a fixed prompt on the first change. The title color and divider are recolored
	 * through reflection, and reflection failures are only printed.
	 */
	public static void time(final Context context, final Date initDate, final TimeDialogSaveListener timeDialogSaveListener) {
		final TimePicker timePicker = new TimePicker(context);
		Resources systemResources = Resources.getSystem();
		// Looks up the framework's hour and minute view ids; if a picker is not found,
		// setNumberPickerDivider returns early on the null.
		int hourNumberPickerId = systemResources.getIdentifier("hour", "id", "android");
		int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");

		final NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
		final NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
		setNumberPickerDivider(hourNumberPicker);
		setNumberPickerDivider(minuteNumberPicker);

		final TimePicker timePickerFinal = timePicker;
		timePickerFinal.setIs24HourView(true);
		final long now = System.currentTimeMillis();
		final Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(now);
		if (initDate != null) {
			currentDate.setTime(initDate);
		}
		timePickerFinal.setCurrentHour(currentDate.get(Calendar.HOUR_OF_DAY));
		timePickerFinal.setCurrentMinute(currentDate.get(Calendar.MINUTE));
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {

				try {
					Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					Calendar newDate = Calendar.getInstance();
					newDate.setTime(currentDate.getTime());
					// The result carries the date of initDate, or of the moment the dialog was
					// opened (now) when there is none, with only hour and minute from the picker;
					// seconds and milliseconds also come from that same moment.
					newDate.set(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH), timePickerFinal.getCurrentHour(), timePickerFinal.getCurrentMinute());
					if (timeDialogSaveListener.save(newDate.getTime())) {
						field.set(di, true);
					} else {

						field.set(di, false);
					}
				} catch (Exception e) {

				}
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The dialog is built and shown before the reflection below, which reads the dialog's
		// controller.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(Constants.SDF_HM.format(currentDate.getTime())).setView(timePickerFinal).setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener).show();
		try {
			// AlertDialog keeps its layout controller in the private mAlert field, and that
			// controller's mTitleView is the title TextView recolored below. The controller's
			// field names are logged for inspection.
			Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			Object obj = mAlert.get(alertDialog);

			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				XLog.d("field.getClass().getName=" + field.getName());

			}

			Field mTitleView = obj.getClass().getDeclaredField("mTitleView");
			mTitleView.setAccessible(true);

			// getIdentifier returns 0 when the title divider id does not exist, so the divider is
			// recolored only where the platform defines it.
			if (alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null) != 0) {
				View divider = alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));

				divider.setBackgroundColor(context.getResources().getColor(R.color.dashborad_left_head_view));
			}
			TextView title = (TextView) mTitleView.get(obj);
			title.setTextColor(context.getResources().getColor(R.color.dashborad_left_head_view));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Any hour or minute change replaces the time title with a fixed prompt.
		timePickerFinal.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				alertDialog.setTitle("请选择时间");
			}
		});
	}

	/**
	 * Replaces the picker's private mSelectionDivider drawable with a solid app color and redraws
	 * it. A missing field or an access failure is logged through XLog and leaves the default
	 * divider; a null picker is ignored.
	 */
	private static void setNumberPickerDivider(NumberPicker numberPicker) {

		if (numberPicker == null) {
			return;
		}
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			try {
				Field selectionDivider = numberPicker.getClass().getDeclaredField("mSelectionDivider");
				selectionDivider.setAccessible(true);
				ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(App.getApp(),R.color.dashborad_left_head_view));
				selectionDivider.set(numberPicker, colorDrawable);
				numberPicker.invalidate();
			} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
				XLog.d("setNumberPickerTxtClr"+ Log.getStackTraceString(e));
			}
		}
	}


	/**
	 * Posts a notification that opens MainScreen with action notifyAcition, with its text cut by
	 * subStringStr to 15 characters plus "...". The notification id comes from randomInt, a fresh
	 * random int, so successive calls normally add separate notifications instead of replacing
	 * one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void notify(String contentInfo, String notifyAcition, int id) {
		NotificationManager notificationManager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(App.getApp(), MainScreen.class);

		// NEW_TASK is required because the intent is started from the application context;
		// CLEAR_TOP removes activities above an existing MainScreen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(notifyAcition);
		String s = subStringStr(contentInfo);
		int randomInt = randomInt(id);

		// Platforms up to Honeycomb get the legacy field-based Notification with
		// setLatestEventInfo; later ones use Notification.Builder.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			Notification notification = new Notification();
			notification.icon = R.drawable.notice_logo ;
			notification.when = System.currentTimeMillis();
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// With request code 0 and FLAG_UPDATE_CURRENT, notifications from this branch that
			// have the same action share one PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(App.getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(App.getApp(), "Smart360", s, pendingIntent);

			notificationManager.notify(randomInt, notification);
		} else {
			// Every notification from this branch shares request code R.string.app_name, so those
			// with the same action share one PendingIntent, and FLAG_UPDATE_CURRENT gives it the
			// newest extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(App.getApp(), R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(App.getApp()).setDefaults( Notification.DEFAULT_LIGHTS).setDefaults( Notification.DEFAULT_VIBRATE)
					.setContentTitle("Smart360")
					.setContentText(s)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.notice_logo)
					.setTicker(s)
					.setAutoCancel(true)
					.build();
			notificationManager.notify(randomInt, notification);
		}
	}

	/**
	 * Posts a title-and-text notification under the caller's id, so a repeat call with the same id
	 * replaces the earlier one. It carries no content intent.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void notifyAutoCancel(String contentInfo,int id) {
		NotificationManager notificationManager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);


		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			Notification notification = new Notification();
			notification.icon = R.drawable.notice_logo ;
			notification.when = System.currentTimeMillis();
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(id, notification);

		} else {
			Notification notification = new Notification.Builder(App.getApp()).setDefaults( Notification.DEFAULT_LIGHTS).setDefaults( Notification.DEFAULT_VIBRATE)
					.setAutoCancel(true)
					.setContentTitle("Smart360")
					.setContentText(contentInfo)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.notice_logo)
					.setTicker(contentInfo)
					.build();
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Opens the package installer for the APK through a file Uri; a missing file does nothing.
	 * NEW_TASK lets a non-Activity context start it.
	 */
	public static void installApk(Context context, File file) {

		if (context != null) {
			if(file.exists()){
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			}
		}
	}

	/**
	 * Dials only when the context exists, airplane mode is off and mobile has more than five
	 * characters; "12345" is rejected and "123456" accepted. PhoneCallService is started first
	 * with the number, the sale event id and the call-out tag. The ACTION_CALL intent follows 1.5
	 * s later on a Handler of the calling thread, which must have a Looper; ACTION_CALL needs the
	 * CALL_PHONE permission.
	 */
	public static void call(final Context context, final String mobile, String saleEventId) {

		if (context != null&&!NetUtil.AirPlaneMode.isInAirPlaneMode(context)&&mobile.length()>5) {
			Intent serviceIntent = new Intent(context, PhoneCallService.class);
			serviceIntent.putExtra("mobile", mobile);
			serviceIntent.putExtra("saleEventId", saleEventId);
			serviceIntent.putExtra("tag", Constants.Common.CALL_OUT);
			context.startService(serviceIntent);
			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
					context.startActivity(intent);
				}
			}, 1500);
		}
	}

	/**
	 * Blocks the calling thread for one second, so keep it off the UI thread, then reads today's
	 * newest call-log entry for phoneNumber. Returns that entry's duration in seconds when it is
	 * incoming or outgoing. Returns 0 for any other type, when there is no entry since midnight,
	 * or when the query returns null.
	 */
	public static Long recodingCallTime(String phoneNumber) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		Date todayZero = new Date();

		// The lower bound is midnight of the current day in the default time zone, as epoch
		// milliseconds; at 14:30 it is 00:00 of the same day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		String sql = "number=?" + " and date>=" + todayZero.getTime();
		Cursor cursor = App.getApp().getContentResolver().query(
				CallLog.Calls.CONTENT_URI, new String[]{Calls.DURATION, Calls.TYPE, Calls.DATE, Calls._ID}, sql, new String[]{String.valueOf(phoneNumber)}, Calls._ID + " desc limit 1");
		long sum = 0L;
		if (cursor != null && cursor.getCount() > 0) {
			// The loop body runs at most once, because hasRecord becomes false after the first
			// row, so sum holds one duration rather than a total.
			for (boolean hasRecord = cursor.moveToFirst(); hasRecord; hasRecord = false) {
				int callType = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
				long duration = cursor.getLong(cursor.getColumnIndex(Calls.DURATION));
				switch (callType) {
					case Calls.INCOMING_TYPE:
					case Calls.OUTGOING_TYPE:
						sum += duration;
						break;
				}
			}
		} else {
			XLog.d("没有通话3");
		}
		if (cursor != null) {
			cursor.close();
		}
		return sum;
	}

	/**
	 * Opens the SMS composer addressed to mobile. No NEW_TASK flag is added, so the context should
	 * be an Activity.
	 */
	public static void sendSms(final Context context, final String mobile) {

		if (context != null) {
			Uri smsToUri = Uri.parse("smsto:" + mobile);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			context.startActivity(mIntent);
		}
	}

	/**
	 * NEW_TASK allows starting the viewer from any context. If no app handles the parsed url,
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void openWeb(Context context, String url) {

		if (context != null) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state, so whether it ends up shown or hidden
	 * depends on its state before the call.
	 */
	public static void openKeypad(Context context) {

		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Also calls toggleSoftInput, with the flag pair reversed from openKeypad.
	 */
	public static void hideKeypad(Context context) {

		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	/**
	 * Scans at most 50 running services for an exact match on the fully qualified class name; a
	 * null context gives false. On newer platform versions, getRunningServices reports only the
	 * caller's own services.
	 */
	public static boolean isServiceRunning(Context context, String className) {

		if (context != null) {
			final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);
			if (services.size() > 0) {
				for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
					if (runningServiceInfo.service.getClassName().equals(className)) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Inserts a newline after every 15 characters. Each insertion shifts later text by one, so
	 * stepping by 16 in the buffer gives 15-character lines; for example, 40 characters become 15,
	 * newline, 15, newline, 10. The loop bound is the original length, not the length of the
	 * growing buffer.
	 */
	public static String changeLines(String s) {

		StringBuffer str = new StringBuffer(s);
		for (int i = 15; i < s.length(); i += 16) {

			str.insert(i, "\n");
		}
		return String.valueOf(str);

	}

	/**
	 * Keeps at most the first 15 characters and always appends "...", even when nothing was cut.
	 * "abc" becomes "abc...", and a 20-character string keeps its first 15 plus "...".
	 */
	public static String subStringStr(String s) {

		String substring = s.length() > 15 ? s.substring(0, 15) : s;
		return substring + "...";

    }

    /**
     * Converts dip to pixels with the app's display density and truncates toward zero; at density
     * 1.5, 3 dip is 4.5 px and returns 4.
     */
    public static int dipToPixels(int dip) {
        Resources r = App.getApp().getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()); 
        return (int)px;
    }
	
	/**
	 * Returns Random.nextInt(), which may be any int, including negatives; notify uses it as the
	 * notification id.
	 */
	public static int randomInt(int i) {

		Random r = new Random();
		return r.nextInt();

	}

	/**
	 * Shows a date picker with one view hidden (the third child of its first nested layout) and a
	 * year-month title in SDF_YM form. On confirm, the listener gets the picked year, month and
	 * day with the click's time of day. context is used without a null guard.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void dateYearMonth(Context context, Date initDate, final DateDialogSaveListener dateDialogSaveListener) {

		final DatePicker datePicker = new DatePicker(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			datePicker.setCalendarViewShown(false);
		}
		if (datePicker != null) {
			((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}

		Calendar currentDate = Calendar.getInstance();
		if (initDate != null) {
			currentDate.setTime(initDate);
		}
		DialogInterface.OnClickListener newOkListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {

				try {
					Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					Calendar newDate = Calendar.getInstance();
					newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					newDate.set(Calendar.YEAR, datePicker.getYear());
					newDate.set(Calendar.MONTH, datePicker.getMonth());
					newDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					if (dateDialogSaveListener.save(newDate.getTime())) {
						field.set(di, true);
					} else {
						field.set(di, false);
					}
				} catch (Exception e) {

				}
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The dialog is built before init so the change listener can capture it and retitle it.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(Constants.SDF_YM.format(currentDate.getTime())).setView(datePicker).setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener).show();
		datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int day) {

				Calendar newDate = Calendar.getInstance();
				newDate.set(Calendar.MONTH, year);
				newDate.set(Calendar.YEAR, month);
				newDate.set(year, month, day);
				alertDialog.setTitle(Constants.SDF_YM.format(newDate.getTime()));
			}
		});
	}

	/**
	 * Shows a CommExitDialog with msg as its body. Each button is added only when its listener is
	 * non-null, so a null cancel listener gives a single-button dialog.
	 */
	public static void confirmExit(Context activity, String title, String msg, String okStr, final DialogInterface.OnClickListener l1Ok, String cancelStr, final DialogInterface.OnClickListener l2Cancel) {

		if (activity != null) {
			final CommExitDialog.Builder commExitBuilder = new CommExitDialog.Builder(activity);
			commExitBuilder.setTitle("标题");
			commExitBuilder.setMessage(msg);
			if (l2Cancel != null) {
				commExitBuilder.setNegativeButton(cancelStr, l2Cancel);
			}
			if (l1Ok != null) {
				commExitBuilder.setPositiveButton(okStr, l1Ok);
			}
			final CommExitDialog dialog = commExitBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Same as the first overload, but also passes position to CommExitDialog.Builder.
	 */
	public static void confirmExit(Context activity, String title, String msg,String position, String okStr, final DialogInterface.OnClickListener l1Ok, String cancelStr, final DialogInterface.OnClickListener l2Cancel) {

		if (activity != null) {
			final CommExitDialog.Builder commExitBuilder = new CommExitDialog.Builder(activity,position);
			commExitBuilder.setTitle("标题");
			commExitBuilder.setMessage(msg);
			if (l2Cancel != null) {
				commExitBuilder.setNegativeButton(cancelStr, l2Cancel);
			}
			if (l1Ok != null) {
				commExitBuilder.setPositiveButton(okStr, l1Ok);
			}
			final CommExitDialog dialog = commExitBuilder.create();
			dialog.show();
		}
	}

	/**
	 * The extra boolean selects this overload, which builds a CommExitLandDialog instead; buttons
	 * follow the same non-null rule.
	 */
	public static void confirmExit(Context activity, String title, String msg, String okStr, final DialogInterface.OnClickListener l1Ok, String cancelStr, final DialogInterface.OnClickListener l2Cancel, boolean island) {

		if (activity != null) {
			final CommExitLandDialog.Builder commExitBuilder = new CommExitLandDialog.Builder(activity);
			commExitBuilder.setTitle("标题");
			commExitBuilder.setMessage(msg);
			if (l2Cancel != null) {
				commExitBuilder.setNegativeButton(cancelStr, l2Cancel);
			}
			if (l1Ok != null) {
				commExitBuilder.setPositiveButton(okStr, l1Ok);
			}
			final CommExitLandDialog dialog = commExitBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Asks before leaving the page. Confirm toggles the soft keyboard, dismisses the dialog and
	 * finishes the activity, so the context must be an Activity; cancel only dismisses.
	 */
	public static void confirmExitCommon(final Context activity) {
		confirmExit(activity, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HideSoftInputUtil.toggleInput(activity);
				dialog.dismiss();
				((Activity) activity).finish();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows a single-button notice with a fixed permission message; the cancel listener is null,
	 * and l1Ok runs when the user acknowledges.
	 */
	public static void confirmOpenCommon(final Context activity,DialogInterface.OnClickListener l1Ok) {
		confirmExit(activity, "Smart360需要相机权限为您服务，请设置允许相机权限","Smart360需要相机权限为您服务，请设置允许相机权限","我知道了", l1Ok, null, null);
	}
	/**
	 * Shows a single-button notice with msg as its body; l1Ok handles the acknowledgement button.
	 */
	public static void iKnowCommon(final Context activity,DialogInterface.OnClickListener l1Ok,String msg) {
		confirmExit(activity, msg,msg,"我知道了", l1Ok, null, null);
	}
	/**
	 * Shows the same fixed notice through the CommExitLandDialog overload.
	 */
	public static void confirmOpenCommon(final Context activity,DialogInterface.OnClickListener l1Ok,boolean island) {
		confirmExit(activity, "Smart360需要相机权限为您服务，请设置允许相机权限","Smart360需要相机权限为您服务，请设置允许相机权限","我知道了", l1Ok, null, null,island);
	}

	/**
	 * Maps a screen width in pixels to a font size by band: up to 240 gives 15, up to 320 gives
	 * 21, up to 480 gives 36, up to 540 gives 39, and anything wider gives 40. For example, 500
	 * falls in the 540 band and returns 39.
	 */
	public static int adjustFontSize(int screenWidth) {
		if (screenWidth <= 240) {
			return 15;
		}
		if (screenWidth <= 320) {
			return 21;
		}
		if (screenWidth <= 480) {
			return 36;
		}
		if (screenWidth <= 540) {
			return 39;
		}
		return 40;
	}

}
