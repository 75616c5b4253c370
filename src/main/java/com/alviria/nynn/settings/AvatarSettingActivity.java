package com.alviria.nynn.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

/**
 * Picks the avatar: the system's picture picker opens at once; the picked picture comes back to
 * the caller as a small square Bitmap (AVATAR_SIZE pixels a side, cut from the picture's middle)
 * in the extra AVATAR_BITMAP with RESULT_OK. Nothing picked, or no picture: RESULT_CANCELED.
 */
public class AvatarSettingActivity extends Activity {
	private static final String TAG = "AvatarSettingActivity";

	public static final String AVATAR_BITMAP = "AVATAR_BITMAP";
	/** Side of the returned avatar: small, since the Bitmap travels in an Intent. */
	public static final int AVATAR_SIZE = 160;
	private static final int REQUEST_CODE_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(pick, null), REQUEST_CODE_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_PICK) {
			return;
		}
		Bitmap avatar = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			avatar = load(data.getData());
		}
		if (avatar == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(AVATAR_BITMAP, avatar));
		}
		finish();
	}

	/** The picture at the address as a square avatar; null when it can't be read as a picture. */
	private Bitmap load(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(uri, bounds);
			int sample = 1;
			while (bounds.outWidth / (sample * 2) >= AVATAR_SIZE && bounds.outHeight / (sample * 2) >= AVATAR_SIZE) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap picture = decode(uri, options);
			if (picture == null) {
				return null;
			}
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
					(picture.getHeight() - side) / 2, side, side);
			return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
		} catch (Exception e) {
			Log.w(TAG, "no picture at " + uri, e);
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
