/*
 * Saves bitmaps as JPEG files in the public DCIM directory and can share them through
 * ActivityLauncher, one at a time or as a batch. A separate pair of methods lists and deletes
 * image files in the app's external cache directory. That is a different directory from the one
 * the save methods write to.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageSaver {
	/**
	 *保存图片
	 */
	public static String saveBitmap(Context context,String imgPath,Bitmap bitmap){
		// Returns the saved file's path, or null if writing failed.
		String path = writeBitmapFile(context,imgPath,bitmap);
		if(!TextUtils.isEmpty(path)){

		}else{

		}
		return path;
	}

	/**
	 * imgPatch is a file name inside public DCIM. An existing file of that name is deleted first,
	 * and the bitmap is written as JPEG at quality 90.
	 */
	public static String writeBitmapFile(Context context, String imgPatch,Bitmap bitmap) {
		String fileJpgName = imgPatch ;
		File fileRes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File myCaptureFile = new File(fileRes,fileJpgName);
		if (myCaptureFile.exists()) {
			myCaptureFile.delete();
		}
		try {
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			// Only a completed write returns a path; either caught exception falls through to
			// return null.
			return myCaptureFile.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.w("GetBitmapResControl", "savePoster FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			Log.w("GetBitmapResControl", " savePoster IOException");
		}
		return null;
	}
	public static void saveAndShareBitmap(Context context,String imgPatch,Bitmap bitmap){
		String path = writeBitmapFile(context,imgPatch,bitmap);
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			// Sharing happens only if the write succeeded; on failure nothing is shown.
			Uri screenUri = ActivityLauncher.getFileUri(context, file);
			ActivityLauncher.shareImage(context, screenUri);
		}
	}

	/**
	 * Paths and bitmaps are paired by index, so listBitmap needs at least as many entries as
	 * listPath. Failed writes are skipped, so the shared list can be shorter, or even empty.
	 */
	public static void saveAndShareBitmaps(Context context,ArrayList<String> listPath,ArrayList<Bitmap> listBitmap){
		ArrayList<Uri> uriList = new ArrayList<>();
		for(int i = 0;i < listPath.size();i++) {
			String path = writeBitmapFile(context, listPath.get(i), listBitmap.get(i));
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				Uri screenUri = ActivityLauncher.getFileUri(context, file);
				uriList.add(screenUri);
			}
		}
		ActivityLauncher.shareImages(context, uriList);
	}

	/**
	 * Only regular files in the cache directory are deleted; subdirectories are left alone.
	 */
	public static void deleteCachedImages(Context context){
		List<String> files = listImageFiles(context);
		if(files != null) {
			for(int i = 0 ;i < files.size();i++){
				File file = new File(files.get(i));
				if(file.isFile()){
					file.delete();
				}
				file.exists();
			}
		}
	}

	/**
	 * Returns an empty list when there is no external cache directory, but null when the directory
	 * listing fails, so callers must handle both.
	 */
	public static List<String> listImageFiles(Context context){
		List<String> imageFileList = new ArrayList<String>();
		File dir = context.getExternalCacheDir();
		if(dir == null){
			return imageFileList;
		}
		File[] leaflist=new File(context.getExternalCacheDir().toString() + File.separator).listFiles();
		if(leaflist == null) {
			return null;
		}
		for (int i=0; i<leaflist.length; i++) {
			File leafFile = leaflist[i];
			if (leafFile.isFile()) {
				// The extension is the text from the last dot, matched in any letter case, so
				// "a.JPG" is accepted; a name without a dot is skipped.
				int index=leafFile.getPath().lastIndexOf(".");
				if(index>0){
					String str1 = leafFile.getPath().substring(index);
					if(str1.toLowerCase().equals(".jpg")||
							str1.toLowerCase().equals(".jpeg")||
							str1.toLowerCase().equals(".bmp")||
							str1.toLowerCase().equals(".png")||
							str1.toLowerCase().equals(".gif")){
						imageFileList.add(leafFile.getPath());
					}
				}


			}

		}
		return imageFileList;
	}

}
