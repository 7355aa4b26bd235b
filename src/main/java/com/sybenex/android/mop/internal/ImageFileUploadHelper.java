/*
 * Validates an image file and then uploads it as a multipart request. A helper is built from
 * either a content Uri or a File, plus a size limit, a comma-separated extension list and an
 * upload URL. checkBeforeImageFileUpload derives whichever of Uri and File is missing, then checks
 * that the file exists and tests its extension and size. Only a return of OK from that check lets
 * sendImageFile proceed. Both methods share the resolved Uri, File and file name held in the
 * fields, so the check must run first on the same instance.
 */
package com.sybenex.android.mop.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageFileUploadHelper  {

	private static final String TAG = ImageFileUploadHelper.class.getSimpleName();
	
	/**
	 * Result codes of checkBeforeImageFileUpload: OK is zero and each failure has its own negative
	 * value.
	 */
	public static final short OK = 0;
	public static final short ERR_URI_IS_NULL = -1;
	public static final short ERR_FILE_PATH_IS_NULL = -2;
	public static final short ERR_FILE_IS_NULL = -3;
	public static final short ERR_FILE_NOT_EXIST = -4;
	public static final short ERR_INVALID_EXTENSION = -5;
	public static final short ERR_OVER_FILE_SIZE = -6;
	/**
	 * Initial value of the stored check result, so sendImageFile refuses to run until a check has
	 * returned OK.
	 */
	public static final short ERR_NOT_CHECK_BEFORE_FILE_UPLOAD = -7;
	
	private Uri mFileUri;
	private File mFile;
	/**
	 * True when built from a File, false when built from a Uri; it decides which of the two the
	 * check derives from the other.
	 */
	private boolean isFileInstance;
	
	private short mResultBeforeFileUpload = ERR_NOT_CHECK_BEFORE_FILE_UPLOAD;
	private String mUploadUrl;
	private String mExtensions;
	/**
	 * Maximum size in bytes, kept as the caller's decimal string and parsed only when it is
	 * needed.
	 */
	private String mSize;

	private String mFilename;

	/**
	 * mSize를 byte로 변환한 값을 리턴한다.
	 * @return 바이트 값
	 */
	public long getFileSize() {
		// Parses on every call; a null or non-numeric mSize throws NumberFormatException, which
		// checkBeforeImageFileUpload does not catch.
		return Long.parseLong(mSize);
	}

	/**
	 * 확장자 리스트 (,로 구분)
	 * @return 확장자 리스트
	 */
	public String getExtensions() {
		return this.mExtensions;
	}
	
	/**
	 * 이미지 파일 업로드 헬퍼에 필요한 설정을 세팅한다.
	 * @param uri file을 만들기 위한 file uri
	 * @param size file 사이즈 제한
	 * @param extensions file extension(확장자) 제한(일 경우 콤머로 구분)
	 * @param uploadUrl file을 업로드 할 url 주소
	 */
	public ImageFileUploadHelper(Uri uri, String size, String extensions, String uploadUrl) {
		this.mFileUri = uri;
		this.isFileInstance = false;
		this.init(size, extensions, uploadUrl);
	}

	public ImageFileUploadHelper(File file, String size, String extensions, String uploadUrl) {
		this.mFile = file;
		this.isFileInstance = true;
		this.init(size, extensions, uploadUrl);
	}

	private void init(String size, String extensions, String uploadUrl) {
		this.mSize = size;
		this.mExtensions = extensions;
		// A null URL is stored as an empty string, so later URL building receives a non-null
		// value.
		this.mUploadUrl = (uploadUrl == null) ? "" : uploadUrl;
	}

	/**
	 * 파일을 업로드 하기 전에 이미지 업로드 가능한 지 체크한다.
	 * @return 진행 가능 시 OK(0), 에러 시 error code를 리턴
	 */
	public short checkBeforeImageFileUpload() {
		// Uri path: the Uri is turned into a file-system path through the application context, and
		// an empty or unresolvable path stops the check before any File is made.
		if (!this.isFileInstance) {
			if (this.mFileUri == null) {
				LogUtils.w(TAG, "Uri is null");
				return ERR_URI_IS_NULL;
			}

			String filePath = Utils.getRealPathFromUri(NcPlatformSdk.getApplicationContext(), mFileUri);
			if (TextUtils.isEmpty(filePath)) {
				LogUtils.w(TAG, "File path is null or empty");
				return ERR_FILE_PATH_IS_NULL;
			}

			this.mFile = new File(filePath);
		} else {
			// File path: the Uri is built from the File because sendImageFile uploads by Uri.
			this.mFileUri = Uri.fromFile(mFile);
			if (this.mFileUri == null) {
				LogUtils.w(TAG, "Uri is null");
				return ERR_URI_IS_NULL;
			}
		}
		
		// File instance 체크
		if (this.mFile == null) {
			LogUtils.w(TAG, "File is null");
			return ERR_FILE_IS_NULL;
		}

		if (!this.mFile.exists()) {
			LogUtils.w(TAG, "File is not exist");
			return ERR_FILE_NOT_EXIST;
		}

		// Saved here because sendImageFile sends it as the attachment_filename parameter.
		mFilename = mFile.getName();
		LogUtils.d(TAG, "File Info[name=%s, size=%dbyte, mime_type=%s]", mFile.getName(), mFile.length(), Utils.getMimeType(mFile.getName()));
		
		boolean isFoundValidExtension = false;
		// 파일 확장자 이미지 체크
		String[] exts = new String[0];
		// With a null or empty extension list, exts stays empty, the loop finds nothing and every
		// file fails with ERR_INVALID_EXTENSION.
		if (!TextUtils.isEmpty(mExtensions)) {
			exts = mExtensions.split(",");
		}
		
		for (String ext : exts) {
			// Case-insensitive suffix match, e.g. list "jpg,png" and file "Photo.PNG": "photo.png"
			// ends with "png", so the file passes.
			if (mFile.getName().toLowerCase().endsWith(ext.toLowerCase())) {
				isFoundValidExtension = true;
				break;
			}
		}

		if (!isFoundValidExtension) {
			return ERR_INVALID_EXTENSION;
		}
		
		// 파일 사이즈 체크
		long maxFileSize = getFileSize();
		// The limit is inclusive: with mSize "1048576", a file of exactly 1048576 bytes passes and
		// one of 1048577 returns ERR_OVER_FILE_SIZE.
		if (mFile.length() > maxFileSize) {
			return ERR_OVER_FILE_SIZE;
		}
		
		// The stored result is written only here; the failing returns above leave it as it was.
		mResultBeforeFileUpload = OK;
		return mResultBeforeFileUpload;
	}
	
	public void sendImageFile(MultiPartClient.IResponseHandler resHandler) throws Exception {
		// Throws unless a check on this instance has returned OK; the message carries the stored
		// code.
		if (mResultBeforeFileUpload != OK) {
			throw new Exception("Make sure to perform a check before sending the file. (" + mResultBeforeFileUpload + ")");
		}
		
		Map<String, Uri> files = new HashMap<String, Uri>();
		// The file is sent by its Uri under the part name "attachment".
		files.put("attachment", mFileUri);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", "true");
		params.put("attachment_filename", mFilename);
		// The same params map is passed both to Utils.addParameterToUrl with the upload URL and as
		// the request parameters, and resHandler receives the response.
		MultiPartClient.executeMultiPartRequest(Utils.addParameterToUrl(mUploadUrl, params), null, params, files, resHandler);
	}
	
}
