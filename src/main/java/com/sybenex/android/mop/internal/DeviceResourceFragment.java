/*
 * A fragment with no layout of its own that reads a request type, image size and image format from
 * its arguments when it is created, then starts a camera capture or a gallery pick once the
 * matching runtime permission is granted. The picked or captured image returns through
 * onActivityResult. There it is decoded, rotated by its EXIF orientation for camera shots,
 * compressed and Base64-encoded, and sent through InternalCallbackHelper under GET_DEVICE_RESOURCE
 * before finish() is called. A camera capture is written into a temp file held in mTempFile, which
 * is deleted after processing or on cancel. A denied permission reports RESOURCE_DENY, and
 * onDestroy reports a user cancellation whenever isFinished is false.
 */
package com.sybenex.android.mop.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DeviceResourceFragment extends BaseNcFragment  {
    private static final String TAG = DeviceResourceFragment.class.getSimpleName();
    /**
     * Argument keys read in onCreate. TYPE must hold REQUEST_FROM_CAMERA or REQUEST_FROM_GALLERY,
     * and those same two values are also the request codes passed to startActivityForResult.
     */
    public static final String TYPE = "type";
    public static final String IMAGE_SIZE = "image_size";
    public static final String IMAGE_FORMAT = "image_format";
    public static final int REQUEST_FROM_CAMERA = 1000;
    public static final int REQUEST_FROM_GALLERY = 1001;

    private int mType;
    private int mImageSize;
    private String mImageFormat;
    /**
     * Destination of a camera capture. It is set in takePhoto, read and deleted in
     * onActivityResult, and reset to null after each result.
     */
    private File mTempFile;


    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments the fragment cannot tell which flow to start, so it fails at once
        // instead of waiting for a result that will never come.
        if (null == bundle) throw new NullPointerException("getIntent() is null.");

        mType = bundle.getInt(TYPE);
        mImageSize = bundle.getInt(IMAGE_SIZE);
        // A missing format falls back to "png". Any other string, such as "jpg", later selects
        // JPEG compression in processImageToBytes.
        mImageFormat = (bundle.getString(IMAGE_FORMAT) == null) ? "png" : bundle.getString(IMAGE_FORMAT);

        LogUtils.d(TAG, "type=%s, image size=%s, image format=%s", mType, mImageSize, mImageFormat);

        // Any other type starts nothing and sends no callback, so the request stays open until
        // onDestroy reports it as a user cancellation, unless isFinished is set by then.
        switch (mType) {
            case REQUEST_FROM_CAMERA:
                getPhotoFromCamera();
                break;
            case REQUEST_FROM_GALLERY:
                getPhotoFromGallery();
                break;

            default:
                break;
        }
    }

    private void getPhotoFromCamera() {
        NcPlatformSdk.checkRuntimePermission(getActivity(), Manifest.permission.CAMERA, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                LogUtils.d(TAG, result.toJsonString());

                // Only the "is_granted_all" flag of the result data is checked. A missing key
                // reads as false and takes the denial branch.
                if (result.getData().optBoolean("is_granted_all")) takePhoto();
                else {
                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE,
                            false, NcError.Error.RESOURCE_DENY.getErrorCode(), "permission error");

                    finish();
                }
            }
        });
    }

    private void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If the temp file cannot be created, mTempFile stays null and no camera intent is
        // started, so the fragment stays open and sends no result.
        try {
            mTempFile = createImageFile();
        } catch (IOException e) {
            LogUtils.e(TAG, "takePhoto ioException");
        }

        if (null != mTempFile) {
            Uri photoUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = Objects.requireNonNull(getActivity()).getPackageName() + ".ncmop_image";
                photoUri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), authority, mTempFile);
            } else {
                photoUri = Uri.fromFile(mTempFile);
            }

            // With EXTRA_OUTPUT set, the camera app writes the full image to this URI, and
            // onActivityResult reads that file rather than the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_FROM_CAMERA);
        }
    }

    private void getPhotoFromGallery() {
        NcPlatformSdk.checkRuntimePermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                LogUtils.d(TAG, result.toJsonString());

                if (result.getData().optBoolean("is_granted_all")) {
                    Intent intent = new Intent(Intent.ACTION_PICK);

                    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                    final String[] mimetypes = {"image/*"};

                    // EXTRA_MIME_TYPES is only added on KitKat and later. Older versions rely on
                    // setType alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    }

                    startActivityForResult(intent, REQUEST_FROM_GALLERY);
                } else {
                    InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, false,
                            NcError.Error.RESOURCE_DENY.getErrorCode(), "permission error");
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "requestCode=%s, resultCode=%s, data=%s", requestCode, resultCode, data);

        if(data != null) {
            LogUtils.d(TAG, "data.getData()=%s", data.getData());
        }

        // Any result other than RESULT_OK, such as the user backing out, deletes a pending temp
        // file and finishes. isFinished is reset to false afterwards so that onDestroy does not
        // return early and reports a user cancellation.
        if (resultCode != Activity.RESULT_OK) {
            if (null != mTempFile && mTempFile.exists()) {
                if (mTempFile.delete()) {
                    LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
                }
            }
            mTempFile = null;
            finish();
            isFinished = false;
            return;
        }

        switch (requestCode) {
            case REQUEST_FROM_GALLERY: {
                // A gallery pick delivers its content URI in the intent. When data or its URI is
                // null, byteString is null and the callback is still sent with true and that null
                // string.
                String byteString = processImageToBytes(data != null ? data.getData() : null, null);

                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE,
                        true,
                        byteString);

                finish();
                break;
            }
            case REQUEST_FROM_CAMERA: {
                ExifInterface exif = null;
                Uri photoUri = Uri.fromFile(mTempFile);

                try {
                    // EXIF is read from the file path so the decoded bitmap can be turned upright.
                    // If reading fails, exif stays null and the image is encoded as decoded.
                    exif = new ExifInterface(mTempFile.getAbsolutePath());
                } catch (IOException e) {
                    LogUtils.e(TAG, "Couldn't create ExifInterface object: ", e.getMessage());
                }

                String byteString = processImageToBytes(photoUri, exif);

                // The temp file is deleted before the callback runs, so only the Base64 string
                // outlives this result.
                if (null != mTempFile && mTempFile.exists()) {
                    if (mTempFile.delete()) {
                        LogUtils.d(TAG, mTempFile.getName() + " was deleted.");
                    }
                }
                mTempFile = null;

                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE,
                        true,
                        byteString);

                finish();
                break;
            }
        }
    }

    /**
     * Decodes the image at uri, rotates it by the EXIF orientation when exif is given, and returns
     * it compressed as Base64 with DEFAULT flags, so line breaks are included. Returns null when
     * uri or context is null, when no descriptor is returned, when the image cannot be decoded, or
     * on IOException. mImageSize is not used here.
     */
    private String processImageToBytes(Uri uri, ExifInterface exif) {
        String byteString = null;
        if (null != uri && null != getContext()) {
            try {
                ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
                if (null != parcelFileDescriptor) {
                    Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                    // The descriptor is closed right after decoding, because the decoded bitmap no
                    // longer depends on it.
                    parcelFileDescriptor.close();
                    if (null != exif) {
                        int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                        int rotationAngle = exifOrientationToDegrees(orientation);
                        image = rotate(image, rotationAngle);
                    }

                    // Only the exact string "png" selects PNG. Every other value, including "PNG"
                    // in upper case, gives JPEG, because TextUtils.equals is case-sensitive.
                    Bitmap.CompressFormat format = TextUtils.equals(mImageFormat, "png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    if (null != image) {
                        // Quality 100 has no effect on PNG, which is lossless, and gives the
                        // highest JPEG quality.
                        image.compress(format, 100, bytes);

                        byteString = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                    }
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "Error image to byteString");
            }

        }
        return byteString;
    }

    private File createImageFile() throws IOException {
        // The timestamp only makes the prefix readable. createTempFile appends its own unique
        // part, so two captures in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPG_" + timeStamp + "_";
        // The file goes to the app-specific external Pictures directory. getContext() must be
        // non-null when this runs.
        return File.createTempFile(imageFileName, ".jpg", getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Maps an EXIF orientation to a rotation angle: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Every other value, including NORMAL, the flip values and UNDEFINED,
     * gives 0 and leaves the image unrotated.
     */
    private int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns a rotated copy and recycles src, so callers must not use the passed bitmap
     * afterwards. If createBitmap returns src itself, or runs out of memory, src is returned
     * unchanged and is not recycled.
     */
    private Bitmap rotate(Bitmap src, int degree){
        if (degree == 0 || null == src) {
            return src;
        }

        Bitmap rotateBitmap = src;
        Matrix matrix = new Matrix();
        // createBitmap sizes its output to the bounds of the rotated rectangle. For example, a
        // 4000x3000 source turned 90 degrees comes out as 3000x4000.
        matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);
        try
        {
            Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            if(rotateBitmap != bmp) {
                rotateBitmap.recycle();
                rotateBitmap = bmp;
            }
        }
        catch(OutOfMemoryError ex)
        {
            LogUtils.e(TAG, "OutOfMemoryError");
        }

        return rotateBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When isFinished is set, a result has already been delivered and no cancellation is sent.
        // Otherwise the pending GET_DEVICE_RESOURCE request is told that the user cancelled.
        if(isFinished)
            return;

        InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE);
    }
}
