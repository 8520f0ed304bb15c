/*
 * Reads and writes app files in a folder named after the package at the root of external storage,
 * working that folder out again on each read or write. Writes go through openWriteFile, which
 * truncates the target and creates missing parent folders. Reads join text lines and fall back to
 * empty JSON on any failure. Store collects key/value pairs into one JSONObject before a single
 * save. Image helpers map a source string to a cached png or jpg file, decode that file to a
 * Bitmap, or compress a Bitmap into it.
 */
package com.dalvidex.gzb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalvidex.gzb.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FileStore {
	// SD卡根目录
	public static String getSdcardDir() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	// 储存路径
	public static String getSaveDir(){
		File sdcardFilesDir = Environment.getExternalStorageDirectory();
		// Relies on App.instance being set. The folder is created if missing, and its path is
		// returned even if mkdirs fails.
		File saveDir = new File(sdcardFilesDir, App.instance.getPackageName());
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		return saveDir.getAbsolutePath();
	}
	
	/**
	 * Replaces any existing file. Exceptions are printed, not thrown, so callers cannot tell
	 * whether the write succeeded.
	 */
	public static void saveFile(byte[] body,String filename){
		try (FileOutputStream fos = openWriteFile(filename)) {
			fos.write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveJSON(Object json,String filename){
		// getBytes uses the default charset, which is UTF-8 on Android.
		saveFile(json.toString().getBytes(),filename);
	}
	
	public static Store store(String filename){
		return new Store(filename);
	}
	
	/**
	 * Builder for one JSON file: chain add calls, then save writes the whole object and replaces
	 * the file. A repeated key keeps the last value.
	 */
	public static class Store{
		String filename;
		JSONObject jo = new JSONObject();
		public Store(String filename){
			this.filename = filename;
		}
		public Store add(String key,Object value){
			try {
				jo.put(key,value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}
		public void save(){
			saveJSON(jo,filename);
		}
	}
	
	private static FileOutputStream openWriteFile(String filename) throws IOException {  
		File realFile = new File(getSaveDir(),filename);
		// Creates the folders named in filename, e.g. cache/a.json creates the cache folder under
		// the save directory.
		realFile.getParentFile().mkdirs();
		return new FileOutputStream(realFile);
    }
	
	public static String readFile(String filename){
		File realFile = new File(getSaveDir(),filename);  
		StringBuffer sb = null;
        try {  
            sb = new StringBuffer();
            try (BufferedReader reader = new BufferedReader(new FileReader(realFile))) {
                String line = null;  
                while ((line = reader.readLine()) != null) {  
                    // readLine strips line ends, so the lines are joined with nothing between
                    // them: a file holding {, a newline and } reads as {}.
                    sb.append(line);  
                }  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        // sb is set before anything can throw, so a missing file returns an empty string rather
        // than null.
        return sb.toString();
	}
	
	public static JSONObject readJSONObject(String filename){
		JSONObject jsonObject;
		try {
			String fileContent = readFile(filename);
			// A missing file gives an empty string, which the constructor rejects, so the caller
			// gets an empty object instead of null.
			jsonObject = new JSONObject(fileContent);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	public static JSONArray readJSONArray(String filename){
		JSONArray jsonArray;
		try {
			String fileContent = readFile(filename);
			// Same fallback as readJSONObject: any failure gives an empty array.
			jsonArray = new JSONArray(fileContent);
		} catch (Exception e) {
			e.printStackTrace();
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

	static String info(Context context) {
		String packName = context.getPackageName();
		String versionName = null;
		int versionCode = 0;
		try {
			 PackageInfo pInfo = context.getPackageManager().getPackageInfo(packName,0);
			 versionName = pInfo.versionName;
			 versionCode = pInfo.versionCode;
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		// Joins the name and the code, e.g. 1.2 and 5 give 1.25. If the package lookup fails, the
		// result is null0.
		return versionName + versionCode;
	}
	
	//判断图片是否存在
	public static boolean imageExists(String src, boolean png) {
		File localImageFile = new File(imagePath(src, png));
		return localImageFile.exists();
	}
	
	//获取图片路径
	public static String imagePath(String src, boolean png) {
		String ext = png ? "png" : "jpg";
		// The file name is the lowercased Encoder.md5 of src plus the extension, placed in a png
		// or jpg subfolder. File collapses the doubled separator.
		String localImageFileName = Encoder.md5(src).toLowerCase();
		localImageFileName += ("." + ext);
		File localImageFile = new File(getSaveDir() + File.separator + "/" + ext + "/" + localImageFileName);
		return localImageFile.getAbsolutePath();
	}

	//使用BitmapFactory解析图片成Bitmap返回
	public static Bitmap imageBitmap(String src, boolean png) {
		String localPath = imagePath(src, png);
		return imageFileBitmap(localPath);
	}
	
	public static Bitmap imageFileBitmap(String localPath){
		if(localPath == null)
			return null;
		FileInputStream fis = null;
		String rootPath = getSaveDir();
		File filepath = new File(localPath);
		// A path outside the save directory is placed under it, e.g. /png/x.png becomes
		// <saveDir>/png/x.png.
		if (!filepath.getAbsolutePath().startsWith(rootPath)) {
			filepath = new File(rootPath, filepath.getAbsolutePath());
		}
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(filepath);
			bitmap = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
			}
			catch (Exception e) {e.printStackTrace();}
		}
		catch (Exception e) {
			e.printStackTrace();
			// An exception while opening or decoding gives null, and BitmapFactory also returns
			// null for data it cannot decode.
			bitmap = null;
		}
		return bitmap;
	}

	//将Bitmap转换成文件并保存
	public static void imageSave(String src, Bitmap bitmap, boolean png) {
		String localImageFilePath = imagePath(src, png);
		File localImageFile = new File(localImageFilePath);
		localImageFile.getParentFile().mkdirs();
		try {
			// An existing file is deleted here and recreated by the FileOutputStream below.
			if (!localImageFile.createNewFile())
				localImageFile.delete();
			Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// The quality value only affects JPEG, because PNG compression is lossless and ignores
			// it.
			int quality = png ? 90 : 95;
			FileOutputStream fos = new FileOutputStream(localImageFile);
			bitmap.compress(format, quality, fos);

			fos.flush();
			fos.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
