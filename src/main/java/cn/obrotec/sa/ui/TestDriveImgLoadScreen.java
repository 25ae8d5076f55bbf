/*
 * Collects a test-drive customer's name, phone, ID number, car type and four document photos
 * (driving licence front and back, ID card front and back), uploads each photo as soon as it is
 * taken, then submits the record and opens an agreement-signing screen. A tap on a photo slot
 * either starts a capture or opens a preview, depending on whether that slot already holds an
 * image. The capture result comes back through onActivityResult, which downsamples and watermarks
 * the image, overwrites the file and starts a FileUploadAsyncTask. That task posts the file and,
 * in onPostExecute, stores the returned URL in one of four fields, chosen by file name or by TAG.
 * The next button validates the text fields and sends them together with those four URLs; the
 * fixed files under saveDir, mDrivingFPath, TAG and the URL fields are the state shared across
 * these steps.
 */
package cn.obrotec.sa.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AddTestDriveRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.PhotoPicker;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.WaterMaskImageUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.ProgressOutHttpEntity;
import cn.obrotec.sa.util.http.core.AsyncTask;
import cn.obrotec.sa.util.http.progress.ProgressListener;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intsig.dlcardscansdk.ISCardScanActivity;
import com.intsig.dlcardscansdk.ResultData;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import roboguice.inject.InjectView;

@NBSInstrumented
public class TestDriveImgLoadScreen extends Screen implements TraceFieldInterface {


	@InjectView(R.id.text_view_test_drive_image_upload_screen_other_cardId)
	private TextView textViewOtherCardId;
	@InjectView(R.id.text_view_test_drive_image_upload_screen_other_name)
	private TextView textViewOtherName;
	@InjectView(R.id.text_view_test_drive_image_upload_screen_other_consultant)
	private TextView textViewOtherConsultant;
	@InjectView(R.id.text_view_test_drive_image_upload_screen_carType)
	private TextView textViewOtherCarType;
	@InjectView(R.id.image_button_test_drive_image_upload_screen_cancel)
	private ImageView imageViewCancel;
	/**
	 * Car series loaded from SerialService once the car type picker returns; only its name is
	 * used, to build the car type label.
	 */
	private Serial serial;
    /**
     * Holds the chosen series id, or the model id when the picker reports a model. It is the car
     * id sent to addTestDrive, and submission does nothing unless it is non-empty.
     */
    private String serialId;
    private final int RESULT_CODE_ALBUM_IMGS = 1000;

    /**
     * Request code for the car type picker screens. onActivityResult returns early when this code
     * arrives with no data.
     */
    private final int RESULT_CODE_SERIAL = 0;
	@InjectView(R.id.button_history_image_upload_mode_screen_next)
	private Button buttonSave;

    /**
     * Progress dialog shared with FileUploadAsyncTask. Each new task replaces it in its
     * constructor, so only the dialog of the latest upload is referenced here.
     */
    private ProgressDialog pd;

	private String currentSizeStr;

	private PhotoPicker photoPicker;
        @InjectView(R.id.edit_text_test_drive_image_upload_screen_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_test_drive_image_upload_screen_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_test_drive_image_upload_screen_cardId)
	private EditText editTextCardId;
	private  final int PHONE_VALIDATE_FOCUS_CHANGE=1;
	 /**
	  * Reset to false by every edit of the phone field.
	  */
	 private boolean hasValidated = false;

	@InjectView(R.id.image_view_test_drive_image_upload_cardPhotoUrl1)
	private ImageView imageViewCardPhotoUrl1;
	@InjectView(R.id.image_view_test_drive_image_upload_cardPhotoUrl2)
	private ImageView imageViewCardPhotoUrl2;
	@InjectView(R.id.image_view_test_drive_image_upload_screen_drivingPhotoUrl1)
	private ImageView imageViewDrivingPhotoUrl1;
	@InjectView(R.id.image_view_test_drive_image_upload_screen_drivingPhotoUrl2)
	private ImageView imageViewDrivingPhotoUrl2;
	String drivintPhotoUrl1;
	String drivintPhotoUrl2;

	/**
	 * Last decoded source bitmap from a capture. Each capture replaces it, and destoryImage
	 * recycles whichever one is held when the screen is destroyed.
	 */
	private Bitmap photo;
	/**
	 * Scratch File that is reassigned to whichever slot file is being checked, deleted or
	 * uploaded.
	 */
	private File mFile;
	/**
	 * Folder under external storage that holds the four slot images. initView creates it, and both
	 * the camera intents and the scanner are told to write here.
	 */
	String saveDir = Environment.getExternalStorageDirectory()+ "/Smart360/SmartSales/picture/";
	/**
	 * These fixed names also act as slot keys. FileUploadAsyncTask.onPostExecute compares the
	 * uploaded file's name against the same literals to pick the URL field, so a rename here must
	 * also be made there.
	 */
	private String mFileName = "DrivingLicenceFront.jpg";
	private String mFileName2 = "DrivingLicenceBack.jpg";
	private String mFileName3 = "IDCardFront.jpg";
	private String mFileName4 = "IDCardBack.jpg";
	/**
	 * Server URLs of the uploaded slot images. A deletion sets a slot to null and a reset sets it
	 * to empty; TextUtils.isEmpty treats both as "no photo" in the back and cancel checks and in
	 * isFillIn.
	 */
	private String mUploadDriveFUrl="";
	private String mUploadDriveBUrl="";
	private String mUploadIDFUrl="";
	private String mUploadIDBUrl="";

	/**
	 * Request code for the card scanner used by the driving licence front slot.
	 */
	private static final int REQ_CODE_CAPTURE = 100;
	/**
	 * Set to "Front" right after the scanner is launched. It is read when the scan result returns
	 * and, in onPostExecute, for files whose name is not one of the four fixed names.
	 */
	private String TAG;
	/**
	 * Path of the scanned front licence image. While it is non-empty, tapping the front slot opens
	 * the preview instead of the scanner; the deletion result and a failed upload both clear it.
	 */
	private String mDrivingFPath;
	private String mDrivingBPath;
	/**
	 * Request codes for the camera captures. Each one is matched in the requestCode switch of
	 * onActivityResult.
	 */
	private final int RESULT_CODE_DRIVING_PHOTO_URL1 = 1;
	private final int RESULT_CODE_DRIVING_PHOTO_URL2 = 2;
	private final int RESULT_CODE_CARD_PHOTO_URL1 = 3;
	private final int RESULT_CODE_CARD_PHOTO_URL2 = 4;
	/**
	 * Used as request codes when a slot's preview is opened, and matched against resultCode in
	 * onActivityResult. The preview screen therefore signals a deletion by returning this same
	 * number as its result code.
	 */
	private final int DELETE_DRIVE_FRONT=40;
	private final int DELETE_DRIVE_BACK=50;
	private final int DELETE_ID_FRONT=60;
	private final int DELETE_ID_BACK=70;
	/**
	 * Request code for the agreement-signing screen; returning it as the result code resets the
	 * whole form and closes this screen.
	 */
	private final int AGREEMENT_SIGN_SUCCESS=1000;
	/**
	 * Snapshots of the form, taken by the cancel button, by onBackPressed and by the next button.
	 */
	private String name="";
	private String phoneNum="";
	private String IDCard="";
	private String carType="";


	public TestDriveImgLoadScreen() {
		super();
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.test_drive_image_upload_screen);

		PushAgent.getInstance(this).onAppStart();
		 // The name field shares the textWatcher field, which is assigned at declaration, so it is
		 // already non-null when initView runs.
		 editTextName.addTextChangedListener(textWatcher);
		// Any phone edit restores both backgrounds to white and marks the input as not validated.
		editTextPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextPhone.setBackgroundColor(Color.WHITE);
				editTextName.setBackgroundColor(Color.WHITE);
				hasValidated = false;
			}
		});
		
		// Only records the latest card id text in temp; it adds no formatting or checks.
		editTextCardId.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Caps phone input at 12 characters; longer pasted text is cut to that length.
		editTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

		// 图片存放路径
		File f = new File(saveDir);
		// The camera intents write into this folder, so it has to exist before the first capture.
		// The result of mkdirs is not checked.
		if (!f.exists()) {
			f.mkdirs();
		}
	}


	@Override
	protected void initData() {
		super.initData();
		photoPicker = new PhotoPicker(this);
		// Album size string passed in by the caller under "key_album_size".
		currentSizeStr = getIntent().getStringExtra("key_album_size");

		// Leftover slot images from an earlier visit are removed. The three camera slots decide
		// between capture and preview by whether their file exists, so without this a new screen
		// would open a stale preview.
		mFile=new File(saveDir+mFileName);
		if(mFile.exists()){
			mFile.delete();
		}
		mFile=new File(saveDir+mFileName2);
		if(mFile.exists()){
			mFile.delete();
		}
		mFile=new File(saveDir+mFileName3);
		if(mFile.exists()){
			mFile.delete();
		}
		mFile=new File(saveDir+mFileName4);
		if(mFile.exists()){
			mFile.delete();
		}


	}

	/**
	 * Runs three stages in order for every result. First a switch on resultCode handles deletions
	 * and a signed agreement, then the scanner result is handled, then a switch on requestCode
	 * handles the car picker and the camera captures. For example, a preview opened with 40 that
	 * returns 40 clears the front slot in the first switch and falls to default in the last one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		XLog.d("resultCode="+resultCode+",onActivityResult                    testertestertester"+requestCode);
		// RESULT_CODE_SERIAL is the car type picker. Its case below reads data without a null check, so a
		// picker closed without a result must stop here.
		if (data == null && requestCode == RESULT_CODE_SERIAL) {
			return;
		}

		switch (resultCode) {

			// Clearing the path makes the next tap on the front slot launch the scanner again
			// rather than the preview.
			case DELETE_DRIVE_FRONT:

				mUploadDriveFUrl=null;
				mDrivingFPath = "";
				imageViewDrivingPhotoUrl1.setImageResource(R.drawable.test_drive_licence_front);
				break;

			case DELETE_DRIVE_BACK:
				mUploadDriveBUrl=null;
				mDrivingBPath = "";
				imageViewDrivingPhotoUrl2.setImageResource(R.drawable.test_drive_licence_back2);
				break;
			case  DELETE_ID_FRONT:
				mUploadIDFUrl=null;
				imageViewCardPhotoUrl1.setImageResource(R.drawable.test_drive_id_card_front);
				break;
			case DELETE_ID_BACK:
				mUploadIDBUrl=null;
				imageViewCardPhotoUrl2.setImageResource(R.drawable.test_drive_id_card_back);
				break;
			// After a signature, every field, URL, slot image and local file is reset before
			// finish(). This means a later return to the flow starts empty.
			case AGREEMENT_SIGN_SUCCESS:
				name=null;
				phoneNum=null;
				IDCard=null;
				carType=null;
				editTextName.setText("");
				editTextPhone.setText("");
				editTextCardId.setText("");
				textViewOtherCarType.setText("");
				mFile = new File(saveDir + mFileName);
				if (mFile.exists()) {
					mFile.delete();
				}
				mFile = new File(saveDir + mFileName2);
				if (mFile.exists()) {
					mFile.delete();
				}
				mFile = new File(saveDir + mFileName3);
				if (mFile.exists()) {
					mFile.delete();
				}
				mFile = new File(saveDir + mFileName4);
				if (mFile.exists()) {
					mFile.delete();
				}
				mUploadDriveFUrl="";
				mUploadDriveBUrl="";
				mUploadIDFUrl="";
				mUploadIDBUrl="";
				imageViewDrivingPhotoUrl1.setImageResource(R.drawable.test_drive_licence_front);
				imageViewDrivingPhotoUrl2.setImageResource(R.drawable.test_drive_licence_back);
				imageViewCardPhotoUrl1.setImageResource(R.drawable.test_drive_id_card_front);
				imageViewCardPhotoUrl2.setImageResource(R.drawable.test_drive_id_card_back);
				finish();
				break;
			default:
				break;
		}


        // Scanner success. TAG picks the slot, the scanner's image is decoded, watermarked,
        // written back over the same file and then uploaded, so the server receives the
        // watermarked copy.
        if (resultCode ==RESULT_OK&&requestCode==REQ_CODE_CAPTURE){
            String imagePath = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
			XLog.e("驾驶证扫描识别111111111111111");
			if (!TextUtils.isEmpty(TAG)) {
				if (TAG.equals("Front")) {
					mDrivingFPath = imagePath;
					File mFile = new File(imagePath);
					if (mFile.exists()) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						// An inSampleSize of 2 halves each dimension. For example, a 4000x3000
						// scan decodes as 2000x1500, a quarter of the pixels.
						option.inSampleSize = 2;
						photo = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, option);

						Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
								R.drawable.water_mask_small_img));
						imageViewDrivingPhotoUrl1.setImageBitmap(target);
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
							// The front image is re-encoded at quality 100, while every other slot
							// uses 80.
							target.compress(Bitmap.CompressFormat.JPEG,100,bos);
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (mFile.exists()) {
							uploadPicture(mFile);
						}
					}
				} else if (TAG.equals("Back")) {
					mDrivingBPath = imagePath;
					File mFile = new File(imagePath);
					if (mFile.exists()) {
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inSampleSize = 2;
						photo = NBSBitmapFactoryInstrumentation.decodeFile(imagePath, option);

						Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
								R.drawable.water_mask_small_img));
						imageViewDrivingPhotoUrl2.setImageBitmap(target);
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
							target.compress(Bitmap.CompressFormat.JPEG,80,bos);
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (mFile.exists()) {
							uploadPicture(mFile);
						}
					}
				}
			}
			// The scanner can also return recognised text; when it does, the name and ID fields
			// are overwritten with it.
			ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
			if (result != null) {
				editTextName.setText(result.getName());
				editTextCardId.setText(result.getId());
			}
        } else if (resultCode ==RESULT_CANCELED&&requestCode==REQ_CODE_CAPTURE) {
            XLog.e("识别错误或取消，请参考返回错误码说明");
			if (data == null) {
				sepecialForFront();
				return;
			}
            // Defaults to 0 when the scanner sends no error code.
            int errorCode = data.getIntExtra("EXTRA_KEY_RESULT_ERROR_CODE", 0);
			Toast.makeText(this, "Error >>> " + errorCode, Toast.LENGTH_SHORT).show();
			sepecialForFront();
    }

        switch (requestCode) {
			// When a model is chosen, serialId is replaced by the model id and the label becomes
			// the series name, a space, then the model name. For example, series "S" and model "M"
			// give "S M". A null id or an unknown series only shows a toast.
			case RESULT_CODE_SERIAL:
				serialId = data.getStringExtra("key_serial_id");
				if (serialId == null) {
					UIUtil.toastLong("车型选择失败");
				} else {
					serial = SerialService.getInstance().load(serialId);
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
					} else {
						String serialModelId = null;
						String serialModelName = null;
						if (data.getBooleanExtra("key_has_serial_model", false)) {
							serialModelId = data.getStringExtra("key_serial_model_id");
							SerialModelService.getInstance().load(serialModelId);
							serialModelName = data.getStringExtra("key_serial_model_name");
							data.getStringExtra("key_serial_model_color");
							serialId = serialModelId;
							textViewOtherCarType.setText(serial.getName() + " " + serialModelName);
						} else {
							textViewOtherCarType.setText(serial.getName());
						}
						textViewOtherCarType.setBackgroundColor(Color.WHITE);
					}
				}

				break;
			// Runs for any result code. The existence of the fixed output file decides whether a
			// photo arrived.
			case RESULT_CODE_DRIVING_PHOTO_URL1:
				XLog.e("DrivingLicenceFront.jpg创建成功！");
				mFile = new File(saveDir, mFileName);
				if (mFile.exists()) {
					String filePath = saveDir + mFileName;
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The decoder rounds inSampleSize down to a power of two, so 5 acts as 4. For
					// example, a 4000x3000 photo decodes as 1000x750.
					option.inSampleSize = 5;
					photo = NBSBitmapFactoryInstrumentation.decodeFile(filePath, option);

					Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
							R.drawable.water_mask_img));
					imageViewDrivingPhotoUrl1.setImageBitmap(target);
					try {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
						target.compress(Bitmap.CompressFormat.JPEG,80,bos);
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (mFile.exists()) {
						uploadPicture(mFile);
					}

				} else {
					XLog.d("NOT EXIT");
				}
				break;
			// Same flow as the front case, for the back licence file. A missing file sends control
			// to the camera probe instead of a log line.
			case RESULT_CODE_DRIVING_PHOTO_URL2:
				XLog.e("DrivingLicenceBack.jpg创建成功！");
				mFile = new File(saveDir, mFileName2);
				if (mFile.exists()) {
					String filePath = saveDir + mFileName2;
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 5;
					photo = NBSBitmapFactoryInstrumentation.decodeFile(filePath, option);

					Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
							R.drawable.water_mask_img));
					imageViewDrivingPhotoUrl2.setImageBitmap(target);
					try {
						BufferedOutputStream bos2 = new BufferedOutputStream(new FileOutputStream(mFile));
						target.compress(Bitmap.CompressFormat.JPEG,80,bos2);
						bos2.flush();
						bos2.close();
					} catch (IOException e) {
						e.printStackTrace();
					}


					if (mFile.exists()) {
						uploadPicture(mFile);
					}
				} else {
					sepecialForFront();
				}
				break;
			// Same flow for the ID card front file.
			case RESULT_CODE_CARD_PHOTO_URL1:
				XLog.e("IDCardFront.jpg创建成功！");
				mFile = new File(saveDir, mFileName3);
				if (mFile.exists()) {
					String filePath = saveDir + mFileName3;
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 5;
					photo = NBSBitmapFactoryInstrumentation.decodeFile(filePath, option);

					Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
							R.drawable.water_mask_img));
					imageViewCardPhotoUrl1.setImageBitmap(target);
					try {
						BufferedOutputStream bos3 = new BufferedOutputStream(new FileOutputStream(mFile));
						target.compress(Bitmap.CompressFormat.JPEG,80,bos3);
						bos3.flush();
						bos3.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (mFile.exists()) {
						uploadPicture(mFile);
					}

				} else {
					sepecialForFront();
				}
				break;
			// Same flow for the ID card back file.
			case RESULT_CODE_CARD_PHOTO_URL2:
				XLog.e("IDCardBack.jpg创建成功！");
				mFile = new File(saveDir, mFileName4);
				if (mFile.exists()) {
					String filePath = saveDir + mFileName4;
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inSampleSize = 5;
					photo = NBSBitmapFactoryInstrumentation.decodeFile(filePath, option);

					Bitmap target = WaterMaskImageUtil.createWaterMaskCenter(photo, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
							R.drawable.water_mask_img));
					imageViewCardPhotoUrl2.setImageBitmap(target);
					try {
						BufferedOutputStream bos4 = new BufferedOutputStream(new FileOutputStream(mFile));
						target.compress(Bitmap.CompressFormat.JPEG,80,bos4);
						bos4.flush();
						bos4.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (mFile.exists()) {
						uploadPicture(mFile);
					}
				} else {
					sepecialForFront();
				}
				break;
			default:
				break;
		}


	}

	/**
	 * Re-encodes to JPEG at falling quality until the result is at most 100 KB. The first loop
	 * pass still uses 100, then 90, 80 and so on. For example, a 300 KB image is written at 100
	 * twice before 90 is tried; the last buffer is then decoded back into a new Bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while ( (baos.toByteArray().length / 1024)>100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return NBSBitmapFactoryInstrumentation.decodeStream(isBm, null, null);
	}


	/**
	 * Dispatches taps by view id. Every early return calls onClickEventExit so that it pairs with
	 * the onClickEventEnter call at the top.
	 */
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
			case R.id.image_button_test_drive_image_upload_screen_cancel:
				// The confirm dialog is built every time but shown only when something was typed,
				// chosen or uploaded. With all fields and URLs empty, the screen hides the
				// keyboard and closes at once.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View v = LayoutInflater.from(this).inflate(R.layout.test_drive_upload_back_hint_dialog, null);
				builder.setView(v);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TestDriveImgLoadScreen.this.finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				final AlertDialog dialog = builder.create();
				name = editTextName.getText().toString();
				phoneNum = editTextPhone.getText().toString();
				IDCard = editTextCardId.getText().toString();
				carType = textViewOtherCarType.getText().toString();
				if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(IDCard) && TextUtils.isEmpty(carType)
						&& TextUtils.isEmpty(mUploadDriveFUrl) &&
						TextUtils.isEmpty(mUploadDriveBUrl) &&
						TextUtils.isEmpty(mUploadIDFUrl) &&
						TextUtils.isEmpty(mUploadIDBUrl)) {
					HideSoftInputUtil.toggleInput(this);
					finish();
				} else {
					dialog.show();
				}
				break;
			// The checks run in the order car type, phone, name, ID number. The first blank field
			// gets a toast and focus, and the click ends there.
			case R.id.button_history_image_upload_mode_screen_next:
				if (textViewOtherCarType.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("试驾车型请选择");
					textViewOtherCarType.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					carType = textViewOtherCarType.getText().toString();
				}

				if (editTextPhone.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("手机号码不能为空，请输入");
					editTextPhone.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					phoneNum = editTextPhone.getText().toString();
				}
				if (editTextName.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("姓名不能为空，请输入");
					editTextName.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					name = editTextName.getText().toString();
				}
				if (editTextCardId.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("身份证号码不能为空，请输入");
					editTextCardId.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					IDCard = editTextCardId.getText().toString();
				}

				XLog.e("上传回调111111111111111" + mUploadDriveFUrl);
				XLog.e("上传回调111111111111111" + mUploadDriveBUrl);
				XLog.e("上传回调111111111111111" + mUploadIDFUrl);
				XLog.e("上传回调111111111111111" + mUploadIDBUrl);
				// Photo URLs are not required and are sent as they are, empty or null. When
				// serialId is empty the click ends with no request and no message.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(IDCard)
						&& !TextUtils.isEmpty(serialId)) {
					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("上传中...");
					progressDialog.setCancelable(false);
					progressDialog.show();

					AddTestDriveRemoteService.getInstance().addTestDrive(name, phoneNum, IDCard, serialId, mUploadDriveFUrl, mUploadDriveBUrl,
							mUploadIDFUrl, mUploadIDBUrl, new AsyncCallBack<Response<AddTestDriveRemoteService.UrlDTO>>() {
								@Override
								public void onSuccess(Response<AddTestDriveRemoteService.UrlDTO> response) {
									super.onSuccess(response);

									progressDialog.dismiss();
									// The returned signing URL and agreement id go to the signing
									// screen. Its result comes back through onActivityResult under
									// AGREEMENT_SIGN_SUCCESS.
									AddTestDriveRemoteService.UrlDTO data = response.getData();
									String url = data.getUrl();
									String tryCarPactId = data.getTryCarPactId();
									XLog.e("新增试驾返回信息"+tryCarPactId);
									XLog.e("新增试驾返回信息"+url);

									Intent intent = new Intent(TestDriveImgLoadScreen.this, TestDriveAgreementSignScreen.class);
									intent.putExtra("URL", url);
									intent.putExtra("TRYCARPACTID", tryCarPactId);
									startActivityForResult(intent,AGREEMENT_SIGN_SUCCESS);
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									progressDialog.dismiss();
									XLog.e(strMsg != null ? strMsg : "");
									try {

										Gson gson = Constants.GSON_SDF;
										ErrorDTO errorDTO = gson.fromJson(strMsg, ErrorDTO.class);
										String message = errorDTO.getMessage();
										if(message.contains("该客户当天已签协议")){

											UIUtil.toastCenter("同一手机号码的客户一天内只能签署一份试驾协议");
										}else{
											UIUtil.toastCenter(message);
										}

										XLog.e("11111111111" + message);
									} catch (Exception e) {
										XLog.e(Log.getStackTraceString(e));
									}

								}
							});
				}

				break;
			// When the hasOnlyOneBrand preference is set, the brand list is skipped. Both paths
			// report back under RESULT_CODE_SERIAL.
			case R.id.text_view_test_drive_image_upload_screen_carType:
				if (!PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
					Intent intentBrand = new Intent(this, BrandListScreen.class);
					intentBrand.putExtra("fromBookingOrDelivery", true);
					startActivityForResult(intentBrand, RESULT_CODE_SERIAL);
				} else {
					startActivityForResult(new Intent(this, SerialModelByBrandListScreen.class), RESULT_CODE_SERIAL);
				}
				
				break;
			// Any exception while starting the scanner or the preview ends in the settings dialog.
			// checkMemory returning true blocks the tap with a low-memory toast.
			case R.id.image_view_test_drive_image_upload_screen_drivingPhotoUrl1:
				try {
					if(checkMemory()){
						UIUtil.toastCenter("手机内存空间不足，请清理后再进行操作");
					}else {
						if (TextUtils.isEmpty(mDrivingFPath)) {

							Intent intent1 = new Intent(this, ISCardScanActivity.class);
							intent1.putExtra("EXTRA_KEY_IMAGE_FOLDER", saveDir);
							intent1.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
							intent1.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);
							intent1.putExtra("EXTRA_KEY_APP_KEY", Constants.DRIVE_LICENCE_APP_KEY);
							intent1.putExtra("EXTRA_KEY_TIPS", "请将驾驶证放在框内识别");
							startActivityForResult(intent1, REQ_CODE_CAPTURE);
							// TAG is read only when the scan result returns, which is after this
							// assignment.
							TAG = "Front";

						} else {
							Intent intent2 = new Intent(this, TestDriveImageScreen.class);
							intent2.putExtra("Path", mDrivingFPath);
							intent2.putExtra("PhotoName", "驾驶证（正页）");
							startActivityForResult(intent2, DELETE_DRIVE_FRONT);

						}
					}

				}catch (Exception e){
					XLog.d("7777777 TestDriveImgLoadScreen f e" +Log.getStackTraceString(e));
					openSetting();
				}
				break;
			// Slot state is the existence of the fixed file. With no file the camera is told to
			// write straight to it through EXTRA_OUTPUT, and with a file the preview opens and can
			// return DELETE_DRIVE_BACK.
			case R.id.image_view_test_drive_image_upload_screen_drivingPhotoUrl2:
				if(checkMemory()){
					UIUtil.toastCenter("手机内存空间不足，请清理后再进行操作");
				}else {
					mFile = new File(saveDir + mFileName2);
					if (!mFile.exists()) {
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String sdStatus = Environment.getExternalStorageState();
						// The camera output goes to external storage, so the tap is dropped when
						// that storage is not mounted.
						if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							XLog.e("SD card is not avaiable/writeable right now.");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						XLog.e("mFileName2=" + mFileName2);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, mFileName2)));
						intent1.putExtra("android.intent.extra.videoQuality", 1);
						this.startActivityForResult(intent1, RESULT_CODE_DRIVING_PHOTO_URL2);
						// Runs right after the camera intent is sent and only acts on two specific
						// device model strings, where it opens and then releases the camera.
						sepecialForHuaweiTagAL00();
					} else {
						Intent intent2 = new Intent(this, TestDriveImageScreen.class);
						intent2.putExtra("Path", saveDir + mFileName2);
						intent2.putExtra("PhotoName", "驾驶证（副页）");
						startActivityForResult(intent2, DELETE_DRIVE_BACK);

					}
				}

				break;
			case R.id.image_view_test_drive_image_upload_cardPhotoUrl1:
				if(checkMemory()){
					UIUtil.toastCenter("手机内存空间不足，请清理后再进行操作");
				}else {
					mFile = new File(saveDir + mFileName3);
					if (!mFile.exists()) {
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String sdStatus = Environment.getExternalStorageState();
						if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							XLog.e("SD card is not avaiable/writeable right now.");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						XLog.e("mFileName3=" + mFileName3);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, mFileName3)));
						intent1.putExtra("android.intent.extra.videoQuality", 1);
						this.startActivityForResult(intent1, RESULT_CODE_CARD_PHOTO_URL1);
						sepecialForHuaweiTagAL00();
					} else {
						Intent intent2 = new Intent(this, TestDriveImageScreen.class);
						intent2.putExtra("Path", saveDir + mFileName3);
						intent2.putExtra("PhotoName", "身份证（正面）");
						startActivityForResult(intent2, DELETE_ID_FRONT);

					}
				}
				break;
			case R.id.image_view_test_drive_image_upload_cardPhotoUrl2:
				if(checkMemory()){
					UIUtil.toastCenter("手机内存空间不足，请清理后再进行操作");
				}else {
					mFile = new File(saveDir + mFileName4);
					if (!mFile.exists()) {
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						String sdStatus = Environment.getExternalStorageState();
						if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							XLog.e("SD card is not avaiable/writeable right now.");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						XLog.e("mFileName4=" + mFileName4);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, mFileName4)));
						intent1.putExtra("android.intent.extra.videoQuality", 1);
						this.startActivityForResult(intent1, RESULT_CODE_CARD_PHOTO_URL2);
						sepecialForHuaweiTagAL00();
					} else {
						Intent intent2 = new Intent(this, TestDriveImageScreen.class);
						intent2.putExtra("Path", saveDir + mFileName4);
						intent2.putExtra("PhotoName", "身份证（反面）");
						startActivityForResult(intent2, DELETE_ID_BACK);

					}
				}
				break;
			default:
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}


	/**
	 * Each photo gets its own task, and the task's constructor shows the upload progress dialog.
	 */
	private void uploadPicture(File f) {
		FileUploadAsyncTask task = new FileUploadAsyncTask(this);
		task.execute(f);
	}


	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			editTextPhone.setBackgroundColor(Color.WHITE);
			editTextName.setBackgroundColor(Color.WHITE);
		}
	};


	/**
	 * Recycles the held source bitmap before the superclass teardown, then sets a RESULT_OK result
	 * carrying a "data" extra.
	 */
	@Override
	protected void onDestroy() {
		/* 释放图片资源 */
		destoryImage();
		super.onDestroy();
		Intent intent = new Intent();
		intent.putExtra("data", "刷新");
		setResult(Activity.RESULT_OK, intent);
	}



	private void destoryImage() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}


	/**
	 * Mirrors the cancel button without the keyboard toggle. The superclass is not called, so back
	 * only closes the screen through finish().
	 */
	@Override
	public void onBackPressed() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.test_drive_upload_back_hint_dialog, null);
		builder.setView(v);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TestDriveImgLoadScreen.this.finish();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		final AlertDialog dialog = builder.create();
		name = editTextName.getText().toString();
		phoneNum = editTextPhone.getText().toString();
		IDCard = editTextCardId.getText().toString();
		carType = textViewOtherCarType.getText().toString();
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(IDCard) && TextUtils.isEmpty(carType)
				&& TextUtils.isEmpty(mUploadDriveFUrl) &&
				TextUtils.isEmpty(mUploadDriveBUrl) &&
				TextUtils.isEmpty(mUploadIDFUrl) &&
				TextUtils.isEmpty(mUploadIDBUrl)) {
			finish();
		} else {
			dialog.show();
		}
	}

	/**
	 * Page start here and page end in onPause keep analytics page timing paired per visit.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TestDriveImgLoadScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TestDriveImgLoadScreen");
		MobclickAgent.onPause(this);

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}


    /**
     * String.matches needs the whole text to match, so this accepts exactly 15 digits, exactly 18
     * digits, or 17 digits followed by a lowercase x. For example, "11010519491231002x" passes and
     * the same text ending in "X" fails.
     */
    public boolean personIdValidation(String text) {
		String regx = "[0-9]{17}x";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return text.matches(regx) || text.matches(reg1) || text.matches(regex);
	}

	/**
	 * The save button turns grey unless name, phone, ID number, car type and the front licence URL
	 * are all filled; the other three photo URLs are not checked.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void isFillIn() {
		if (editTextName.getText().toString().trim().equals("") || editTextPhone.getText().toString().trim().equals("")
				|| editTextCardId.getText().toString().trim().equals("") || textViewOtherCarType.getText().toString().trim().equals("")
				|| TextUtils.isEmpty(mUploadDriveFUrl) ) {
			buttonSave.setBackgroundColor(getResources().getColor(R.color.gray));
		} else {
			buttonSave.setBackgroundColor(getResources().getColor(R.color.style_blue));
		}
	}


	/**
	 * Reads available RAM from ActivityManager as a formatted size and drops its last two
	 * characters. For example, "85.20 MB" becomes "85.20 ", which parses as 85.2 (parseFloat
	 * ignores the trailing space) and is below 100, so the result is true. A value shown in GB
	 * never matches and gives false.
	 */
	public boolean checkMemory(){
        boolean result = false;
        String availMemory = getAvailMemory();
		XLog.e("手机总内存: " + getTotalMemory()+ ", 可用内存: " + getAvailMemory());
		String substring = availMemory.substring(0, availMemory.length() - 2);
		
		if(getAvailMemory().contains("MB") || getAvailMemory().contains("KB")){
			try {
	            float availValue = Float.parseFloat(substring);
				XLog.e("可用内存: " + availValue);
				if (availValue < 100) {
				    result = true;
				}
			} catch (Exception e) {
				XLog.e(Log.getStackTraceString(e));
			}
		}

		return result;
	} 
	private String getAvailMemory() {// 获取android当前可用内存大小
               
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(getBaseContext(), mi.availMem);// 将获取的内存大小规格化
	}
	/**
	 * Parses the first /proc/meminfo line. For example, "MemTotal: 3882624 kB" splits so that
	 * fields[1] is 3882624, and multiplying by 1024 gives bytes. It is only used in a log, and on
	 * an IOException it formats 0.
	 */
	private String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		long initial_memory = 0;
		try {
		FileReader fileReader = new FileReader(memInfoPath);
		BufferedReader bufferedReader = new BufferedReader(
		fileReader, 8192);
		firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
		String fields[] = firstLine.split("\\s+");
		for (String num : fields) {
		Log.i(firstLine, num + "\t");
		}
		initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
		bufferedReader.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), initial_memory);// Byte转换为KB或者MB，内存大小规格化
		}
	private void openSetting() {
		UIUtil.confirmOpenCommon(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Opening and then releasing the camera checks that it can be opened. A failure shows the
	 * settings dialog, and the finally block releases any camera that was opened.
	 */
	private void sepecialForHuaweiTagAL00() {
		if(Build.MODEL.equals("HUAWEI TAG-AL00") ||Build.MODEL.equals("TAG-AL00")){
			Camera mycamera = null;
			try {
				mycamera = Camera.open();
				if(mycamera ==null){
					return ;
				}
			} catch (Exception e) {
				openSetting();
			}finally{
				if(mycamera!=null){
					mycamera.setPreviewCallback(null);
					mycamera.stopPreview();
					mycamera.release();
				}
			}
		}
	}

	/**
	 * The same camera probe without the model check. It runs after a cancelled scan or when a
	 * camera slot comes back with no file.
	 */
	private void sepecialForFront() {
		Camera mycamera = null;
		try {
			mycamera = Camera.open();
			if(mycamera ==null){
				return ;
			}
		} catch (Exception e) {
			openSetting();
		}finally{
			if(mycamera!=null){
				mycamera.setPreviewCallback(null);
				mycamera.stopPreview();
				mycamera.release();
			}
		}
	}

	/**
	 * An inner class, so its callbacks write straight into the activity's fields (pd, the four URL
	 * fields, mDrivingFPath). It is constructed on the caller's thread, which is where the dialog
	 * is shown.
	 */
	@NBSInstrumented
	public class FileUploadAsyncTask extends AsyncTask<File, Integer, String> {
	/**
	 * Passed through AscHttp.toServer before the request is built.
	 */
	private String URL = "https://crm.example/mobile/uploadFile";

	/**
	 * Byte length of the whole multipart body, used as the denominator for progress percentages.
	 */
	private long totalSize;

	private Context context;

	/**
	 * Filled from the "url" field of a successful response and left null otherwise. onPostExecute
	 * copies it into the slot field either way.
	 */
	private String cardUrl;
	private File file;

	public FileUploadAsyncTask(Context context) {
	super();
	this.context = context;
	pd = new ProgressDialog(context);
	pd.dismiss();
	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	pd.setMessage("上传中....");
	pd.setCancelable(false);
	pd.show();
	}

	@Override
	protected void onPreExecute() {
	pd.setProgress(0);

	}

	@Override
	protected String doInBackground(File... params) {
	// Sends one part named "file" in browser-compatible mode with UTF-8 headers. The
	// listener-wrapped entity reports the bytes written so the dialog can advance.
	MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
	entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	entitys.setCharset(Charset.forName("UTF-8"));
	file = params[0];
	entitys.addPart("file", new FileBody(file));

	HttpEntity httpEntity = entitys.build();
	totalSize = httpEntity.getContentLength();

	ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {

	@Override
	public void transferred(long transferedBytes) {

	// The product is taken in long before the division, so small counts keep their precision. For
	// example, 250000 of 500000 bytes gives 50.
	publishProgress((int) (100 * transferedBytes / totalSize));
	}
	});
	return uploadFile(URL, progressHttpEntity);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	pd.setProgress(progress[0]);
	}

	/**
	 * Both outcomes return a non-empty message, so a toast always appears. Routing tries the four
	 * fixed names first; a scanner image has its own name and falls through to TAG.
	 */
	@Override
	protected void onPostExecute(String result) {
	pd.dismiss();
	if (!TextUtils.isEmpty(result)) {
	UIUtil.toastLong(result);
	} 

		if (file.getName().equals("DrivingLicenceFront.jpg")) {
			mUploadDriveFUrl = cardUrl;
		} else if (file.getName().equals("DrivingLicenceBack.jpg")) {
			mUploadDriveBUrl = cardUrl;

		} else  if (file.getName().equals("IDCardFront.jpg")){
			mUploadIDFUrl = cardUrl;
		}else  if (file.getName().equals("IDCardBack.jpg")){
			mUploadIDBUrl = cardUrl;
		}else if (TAG.equals("Front")) {
			mUploadDriveFUrl = cardUrl;
		}else if(TAG.equals("Back")){
			mUploadDriveBUrl = cardUrl;
		}else {
			XLog.e("上传失败，请查找原因");
		}



	}

	/**
	 * Uses HTTP/1.1 with a 5000 ms connection timeout and sends the app token in an X-XSRF-TOKEN
	 * header. Only status 200 counts as success; its body lines are joined without separators and
	 * parsed as one JSON object.
	 */
	public String uploadFile(String url, ProgressOutHttpEntity entity) {
	HttpClient httpClient = new DefaultHttpClient();
	httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	httpClient.getParams().setParameter("http.connection.timeout", 5 * 1000);
	HttpPost httpPost = new HttpPost(AscHttp.toServer(url));

	httpPost.setEntity(entity);
	httpPost.addHeader("X-XSRF-TOKEN", App.getToken());
	try {
	String responseData = "";
		HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			XLog.e("上传成功！");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
			responseData += s;
		}
		XLog.e("上传成功！"+responseData);
		JsonObject jo = (JsonObject) new JsonParser().parse(responseData);
		if(jo.get("url") != null){
		cardUrl = jo.get("url").getAsString();
			}
		// Success is reported even when the response has no "url", in which case cardUrl stays
		// null.
		return "文件上传成功！";
	}} catch (ClientProtocolException e) {
	e.printStackTrace();
	} catch (ConnectTimeoutException e) {
	e.printStackTrace();
	} catch (Exception e) {
	e.printStackTrace();
	} finally {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			// The connection manager is shut down on every path, because this client is created
			// per upload.
			httpClient.getConnectionManager().shutdown();
		}
	}
	// Reached on a non-200 status or on any exception. Deleting the local file, and clearing the
	// scanned front path when it names this file, makes the matching slot look empty again, so the
	// next tap starts a new capture instead of the preview.
	file.delete();
	if (!TextUtils.isEmpty(mDrivingFPath) && file.equals(new File(mDrivingFPath))) {
		mDrivingFPath = "";
	}
	XLog.e("上传失败！");

	return "文件上传失败,请重试";
	}
	}

	/**
	 * Starts the tracing session for this screen after the superclass has created it.
	 */
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle)
	{
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(bundle);
	}


	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}



	@Override
	public void onStart()
	{
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
