/*
 * Runs as a layoutless fragment that obtains one image from the camera or the gallery, chosen by
 * the TYPE argument, and returns it Base64 encoded through InternalCallbackHelper under
 * GET_DEVICE_RESOURCE. onCreate starts the flow. The camera path checks for the camera feature and
 * permission, then writes the capture into a temporary file shared through a FileProvider.
 * onActivityResult decodes that file or the picked uri, rotates it by EXIF orientation, encodes
 * it, deletes the temp file, reports, and finishes. mTempFile is the state shared between
 * takePhoto and onActivityResult, and onDestroy reports a user cancel unless isFinished is set.
 */
package com.sybenex.android.mop.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.internal.InternalCallbackHelper.CallbackId;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DeviceResourceFragment extends BaseNcFragment {
  private static final String TAG = DeviceResourceFragment.class.getSimpleName();

  public static final String TYPE = "type";
  public static final String IMAGE_SIZE = "image_size";
  public static final String IMAGE_FORMAT = "image_format";

  /**
   * Set by takePhoto and cleared on every result; onActivityResult relies on it still pointing at
   * the capture target when the camera returns.
   */
  private File mTempFile;
  /**
   * Used both as TYPE argument values and as activity request codes, so the result switch matches
   * the source that was requested.
   */
  public static final int REQUEST_FROM_CAMERA = 1000;
  public static final int REQUEST_FROM_GALLERY = 1001;

  private int mType;
  private int mImageSize;
  private String mImageFormat;

  @Override protected int getLayoutResId() {
    return -1;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    Objects.requireNonNull(arguments, "getIntent() is null.");
    mType = arguments.getInt(TYPE);
    mImageSize = arguments.getInt(IMAGE_SIZE);
    // A missing format falls back to "png"; any other string, for example "jpg", later selects
    // JPEG compression.
    mImageFormat = (arguments.getString(IMAGE_FORMAT) == null) ? "png" : arguments.getString(IMAGE_FORMAT);
    LogUtils.d(TAG, "type=%s, image size=%s, image format=%s", mType, mImageSize, mImageFormat);

    // Any other type starts no activity, so nothing is reported from here.
    switch (mType) {
      case REQUEST_FROM_CAMERA: {
        getPhotoFromCamera();
        break;
      }

      case REQUEST_FROM_GALLERY: {
        getPhotoFromGallery();
        break;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // When isFinished is false, the pending callback is closed with a user cancel, so a caller
    // waiting on GET_DEVICE_RESOURCE is not left without a reply.
    if (isFinished) {
      return;
    }

    InternalCallbackHelper.executeUserCanceled(CallbackId.GET_DEVICE_RESOURCE);
  }

  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String imageFileName = "JPG_" + timeStamp + "_";

    // createTempFile inserts a random part between the prefix and the suffix, so two captures in
    // the same second get different names.
    return File.createTempFile(imageFileName,  /* prefix */
        ".jpg",         /* suffix */
        getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
    );
  }

  private void getPhotoFromCamera() {
    if (hasFeatureCamera()) {
      NcPlatformSdk.checkRuntimePermission(getActivity(), Manifest.permission.CAMERA, new NcCallback() {
        @Override
        public void onCompleted(NcResult ncResult) {
          LogUtils.d(TAG, ncResult.toJsonString());
          // A missing is_granted_all key reads as false and is handled as a denial.
          if (ncResult.getData().optBoolean("is_granted_all")) {
            takePhoto();
          } else {
            // A denied permission and a missing camera both report failure and finish at once,
            // without launching any activity.
            InternalCallbackHelper.executeCallback(CallbackId.GET_DEVICE_RESOURCE,
                Boolean.FALSE, NcError.Error.RESOURCE_DENY.getErrorCode(), "permission error");
            finish();
          }
        }
      });
    } else {
      InternalCallbackHelper.executeCallback(CallbackId.GET_DEVICE_RESOURCE,
          Boolean.FALSE, NcError.Error.CAMERA_NOT_AVAILABLE.getErrorCode(), "camera not available");
      finish();
    }
  }

  private void getPhotoFromGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    // No runtime permission is requested on this path; the picker returns a content uri that is
    // read later through the ContentResolver.
    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*"});
    startActivityForResult(intent, REQUEST_FROM_GALLERY);
  }

  /**
   * Returns null if the uri or context is null, the descriptor cannot be opened, the image cannot be
   * decoded, or an IOException occurs. Otherwise the full-size image is decoded, rotated from EXIF
   * if given, and compressed at quality 100.
   */
  private String processImageToBase64(Uri imageUri, ExifInterface exif) {
    String image = null;

    try {
      if (imageUri != null && getContext() != null) {
        ParcelFileDescriptor parcelFD;
        parcelFD = getContext().getContentResolver().openFileDescriptor(imageUri, "r");
        if (parcelFD == null) {
          return null;
        }

        FileDescriptor imageSource = parcelFD.getFileDescriptor();
        // Decoding reads through the descriptor, so the descriptor is closed only after the bitmap
        // exists.
        Bitmap selectedImage = BitmapFactory.decodeFileDescriptor(imageSource);
        parcelFD.close();
        if (selectedImage == null) {
          return null;
        }

        // Gallery results pass no EXIF data, so only camera captures are rotated.
        if (exif != null) {
          selectedImage = rotate(selectedImage, exifOrientationToDegrees(exif.getAttributeInt(
              ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
          )));
        }

        // Quality 100 applies to JPEG; PNG is lossless and ignores the quality value.
        Bitmap.CompressFormat format = TextUtils.equals(mImageFormat, "png")
            ? Bitmap.CompressFormat.PNG
            : Bitmap.CompressFormat.JPEG;

        ByteArrayOutputStream bAOStream = new ByteArrayOutputStream();
        selectedImage.compress(format, 100, bAOStream);
        image = Base64.encodeToString(bAOStream.toByteArray(), Base64.DEFAULT);
      }
    } catch (IOException e) {
      LogUtils.e(TAG, "Error image to byteString");
    }

    return image;
  }

  private Bitmap rotate(Bitmap b, int degrees) {
    // A rotation of 0 or a null bitmap returns the input untouched.
    if (degrees != 0 && b != null) {
      Matrix m = new Matrix();
      // Rotates about the centre; createBitmap then shifts the result, so a 90 degree turn of a
      // 400x300 bitmap yields a 300x400 bitmap.
      m.setRotate(degrees, (float) b.getWidth() / 2.0F, (float)b.getHeight() / 2.0F);

      try {
        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // The source is recycled only when a new bitmap came back, so callers must use the
        // returned bitmap; on OutOfMemoryError the original is returned unrotated.
        if (b != rotated) {
          b.recycle();
          b = rotated;
        }
      } catch (OutOfMemoryError e) {
        LogUtils.e(TAG, "OutOfMemoryError");
      }
    }

    return b;
  }

  /**
   * Maps only the three pure rotations, for example ORIENTATION_ROTATE_180 gives 180; normal,
   * unknown and mirrored orientations give 0.
   */
  private int exifOrientationToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else {
      return exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
    }
  }

  private void takePhoto() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    try {
      // When creation fails and mTempFile is null, no capture starts and nothing is reported here.
      mTempFile = createImageFile();
    } catch (IOException e) {
      LogUtils.e(TAG, "takePhoto ioException");
    }

    if (mTempFile != null) {
      // The authority is the host package name plus .ncmop_image and must match a FileProvider
      // declared by the app, or getUriForFile throws.
      String authority = getActivity().getPackageName() + ".ncmop_image";
      Uri uri = FileProvider.getUriForFile(getContext(), authority, mTempFile);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      startActivityForResult(intent, REQUEST_FROM_CAMERA);
    }
  }

  private boolean hasFeatureCamera() {
    return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.d(TAG, "requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data);
    if (data != null) {
      LogUtils.d(TAG, "data.getData()=%s", data.getData());
    }

    // Any result other than OK, from either source, discards the temp file and finishes without a
    // success callback.
    if (resultCode != Activity.RESULT_OK) {
      if (mTempFile != null && mTempFile.exists()) {
        if (mTempFile.delete()) {
          LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
        }
      }
      mTempFile = null;
      finish();
      // Resetting isFinished after finish makes onDestroy report this as a user cancel.
      isFinished = false;
      return;
    }

    Uri imageUri;
    switch (requestCode) {
      case REQUEST_FROM_CAMERA: {
        // The camera wrote into mTempFile through EXTRA_OUTPUT, so the file is read directly; if
        // ExifInterface cannot be created, exif stays null and rotation is skipped.
        imageUri = Uri.fromFile(mTempFile);
        ExifInterface exif = null;
        try {
          exif = new ExifInterface(mTempFile.getAbsolutePath());
        } catch (IOException e) {
          LogUtils.e(TAG, "Couldn't create ExifInterface object: ", e.getMessage());
        }

        String imageBase64 = processImageToBase64(imageUri, exif);

        // The temp file is removed after encoding and before the callback, so it is gone before
        // the caller hears back.
        if (mTempFile != null && mTempFile.exists()) {
          if (mTempFile.delete()) {
            LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
          }
        }
        mTempFile = null;

        // The success flag is TRUE even when imageBase64 is null because decoding failed.
        InternalCallbackHelper.executeCallback(CallbackId.GET_DEVICE_RESOURCE,
            Boolean.TRUE, imageBase64);
        finish();
        break;
      }

      case REQUEST_FROM_GALLERY: {
        // Without data there is no uri, and processImageToBase64 then returns null.
        if (data != null) {
          imageUri = data.getData();
        } else {
          imageUri = null;
        }
        String imageBase64 = processImageToBase64(imageUri, null);
        InternalCallbackHelper.executeCallback(CallbackId.GET_DEVICE_RESOURCE,
            Boolean.TRUE, imageBase64);
        finish();
        break;
      }

      default:
        break;
    }
  }
}
