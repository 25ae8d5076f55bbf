/*
 * Gets one picture through other apps and keeps it as a file under Constants.BASE_PATH.
 * doTakePhoto or doPickPhotoFromGallery clears the previous result and launches the camera or the
 * gallery. The activity hands every result to onActivityResult, which passes the camera file, or a
 * copy of the gallery picture, to picked. picked either sets image at once or starts a square
 * crop, whose output becomes image when it comes back. crop, cameraFile and cropFile are shared by
 * these steps, so starting a new pick before the last result arrives replaces them.
 */
package cn.obrotec.sa.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.obrotec.sa.Constants;

/**
 * 拍照或从相册选图，可再裁剪成正方形。
 * The activity hands its results to onActivityResult; getImage then gives the picked file, or null
 * while nothing is picked yet or a crop is still open. Request codes: 20 album, 30 camera, 40 crop.
 */
public class PhotoPicker {

	private static final int REQUEST_CODE_ALBUM = 20;
	private static final int REQUEST_CODE_CAMERA = 30;
	private static final int REQUEST_CODE_CROP = 40;

	private final Activity activity;
	/**
	 * Set when a pick starts and read only when the picture comes back, in picked.
	 */
	private boolean crop;
	private File cameraFile;
	private File cropFile;
	private File image;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 拍照
	 */
	public void doTakePhoto(boolean crop) {
		this.crop = crop;
		// Cleared first, so getImage returns null until this pick succeeds, and stays null if the
		// user cancels.
		image = null;
		cameraFile = newFile("IMG_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture into cameraFile instead of returning a thumbnail
		// in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		start(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从相册选图
	 */
	public void doPickPhotoFromGallery(boolean crop) {
		this.crop = crop;
		image = null;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, REQUEST_CODE_ALBUM);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves every field unchanged, so image stays null.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				picked(cameraFile);
				break;
			case REQUEST_CODE_ALBUM:
				if (data != null && data.getData() != null) {
					picked(copy(data.getData()));
				}
				break;
			case REQUEST_CODE_CROP:
				// Only a crop file that the crop app actually wrote is taken.
				if (cropFile != null && cropFile.exists()) {
					image = cropFile;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 选好的图片文件；未选好或正在裁剪时为 null
	 */
	public File getImage() {
		return image;
	}

	private void picked(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Because of the short circuit, the crop intent is filled in and resolved only when
		// cropping was asked for.
		if (!crop || intent.setDataAndType(Uri.fromFile(file), "image/*")
				.resolveActivity(activity.getPackageManager()) == null) {
			// With no crop asked for, or no app to crop with, the picture is taken as it is.
			image = file;
			return;
		}
		cropFile = newFile("CROP_");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 300x300 output gives a square picture of that size, written to
		// cropFile instead of being returned as data.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		start(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Copies an album picture into the app's folder, so it can be read and uploaded as a file.
	 */
	private File copy(Uri uri) {
		File file = newFile("IMG_");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			// openInputStream can return null; the pick is then dropped, because picked ignores a
			// null file.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (IOException e) {
			XLog.e("PhotoPicker copy " + uri + " e=" + e);
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	private void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private File newFile(String prefix) {
		File dir = new File(Constants.BASE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names combine the prefix with the current time in milliseconds and end in .jpg, so each
		// pick writes a new file.
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	private void start(Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// With no app to handle the intent, no result ever arrives and image stays null.
			UIUtil.toastLong("没有可用的应用");
		}
	}
}
