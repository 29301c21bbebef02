/*
 * Moves files between the device and the server: multipart uploads of image files or bitmaps, and
 * plain URL downloads into the app's external files directory. Upload sends existing paths as they
 * are. UploadBmp first shrinks each bitmap with compressImage, writes it through inputstreamtofile
 * to a file from generatePath, uploads those files and then deletes them. DownloadImage and
 * DownloadFile choose a timestamped target name, make sure its directory exists and stream the URL
 * through download. Failures come back as null rather than as exceptions.
 */
package com.landevik.rudder.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.landevik.rudder.app.RudderApp;
import com.landevik.util.LogUtil;
import com.landevik.util.SdcardUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 
 * 用来上传和下载文件
 */
public class FileTransferManager {
	
	private static String host = System.getProperty("rudder.host", "203.0.113.10");
	private static String Url = "http://"+host+":8080/rudder/file/upload.action";

	public static String Upload(String filename,List<String> file,boolean isThumb) {
		String messages = null;
		HttpClient client = new HttpClient();
		PostMethod filePost = new PostMethod(Url);
		try {
			// One part per path, all under the field name file and the same file name; the thumb
			// flag changes only the content type string.
			Part[] parts = new Part[file.size()];
			if (isThumb) {
				for (int i = 0; i < file.size(); i++) {
					parts[i] = new FilePart("file", filename +".jpg",
							new File(file.get(i)), "rudder-pic;thumb", "UTF-8");
				}
			} else {
				for (int i = 0; i < file.size(); i++) {
					parts[i] = new FilePart("file", filename +".jpg",
							new File(file.get(i)), "rudder-pic", "UTF-8");
				}
			}
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
					.getParams()));

			client.executeMethod(filePost);

			String responseMessage = filePost.getResponseBodyAsString();
			JSONObject jobject = new JSONObject(responseMessage);

			// Unlike UploadBmp, this returns message without checking code. A missing file fails
			// in the FilePart constructor and is logged as FileNotFoundException.
			messages = jobject.getString("message");
		} catch (FileNotFoundException e) {
			LogUtil.e(FileTransferManager.class, "FileNotFoundException：" + e);
		} catch (IOException e) {
			LogUtil.e(FileTransferManager.class, "IOException：" + e);
		} catch (JSONException e) {
			LogUtil.e(FileTransferManager.class, "JSONException：" + e);
		}
		return messages;
	}

	/**
	 * Each bitmap is compressed, written to a temporary file, then uploaded; the files are removed
	 * afterwards, whether the upload succeeds or not.
	 */
	public static String UploadBmp(String filename,List<Bitmap> bitmaps,boolean isThumb) {
		String messages = null;
		HttpClient client = new HttpClient();
		PostMethod filePost = new PostMethod(Url);
		// Declared outside the try so finally can delete whatever files were created before a
		// failure.
		File mfiles[]=new File[bitmaps.size()];
		try {
			Part[] parts = new Part[bitmaps.size()];
			InputStream fin;
			if (isThumb) {
				for (int i = 0; i < bitmaps.size(); i++) {
					fin = compressImage(bitmaps.get(i));

					// generatePath appends the index after a timestamp to the second, so one
					// call's files differ, e.g. index 0 and 1 give IMG_<time>0.jpg and
					// IMG_<time>1.jpg.
					mfiles[i] = new File(generatePath(i));

					inputstreamtofile(fin, mfiles[i]);

					parts[i] = new FilePart("file", filename +".jpg",
							mfiles[i], "rudder-pic;thumb", "UTF-8");

				}
			} else {
				for (int i = 0; i < bitmaps.size(); i++) {
					fin = compressImage(bitmaps.get(i));

					mfiles[i] = new File(generatePath(i));
					
					inputstreamtofile(fin,  mfiles[i]);

					parts[i] = new FilePart("file", filename +".jpg",
							mfiles[i], "rudder-pic", "UTF-8");

				}
			}
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
					.getParams()));

			client.executeMethod(filePost);

			String responseMessage = filePost.getResponseBodyAsString();
			JSONObject jobject = new JSONObject(responseMessage);

			// Only code "200" yields the message; any other code returns null.
			if ("200".equals(jobject.getString("code"))) {
				messages = jobject.getString("message");
			}
		} catch (FileNotFoundException e) {
			LogUtil.e(FileTransferManager.class, "FileNotFoundException：" + e);
		} catch (IOException e) {
			LogUtil.e(FileTransferManager.class, "IOException：" + e);
		} catch (JSONException e) {
			LogUtil.e(FileTransferManager.class, "JSONException：" + e);
		} finally {
			// 删除上面生成的临时文件
			for (int i = 0; i < bitmaps.size(); i++) {
				// Entries after the index where a failure stopped the loop are still null, so they
				// are skipped.
				if (mfiles[i] != null) {
					mfiles[i].delete();
				}
			}
		}
		return messages;
	}
	
	protected static String generatePath(int i) {
		String dtstr, path, dirstr;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String str_time = dateFormat.format(new Date());
		dirstr = RudderApp.getAppContext().getExternalFilesDir(null)+"/PWDImage/";
		dtstr = "IMG_" + str_time;
		path = dirstr + dtstr + i + ".jpg";
		File fileDir= new File(dirstr);
		File file = new File(path);
			// Creates the PWDImage directory on first use; createNewFile then leaves an empty file
			// for inputstreamtofile to overwrite.
			if (!fileDir.exists()){
				fileDir.mkdirs();
			}
		try{
			if (!file.exists()) {
			file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}


	/**
	 * Copies the stream in 8 KB chunks and closes both streams, also when copying fails; any
	 * error is only printed.
	 */
	public static void inputstreamtofile(InputStream ins,File file) {
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				int bytesRead = 0;
				byte[] buffer = new byte[8192];
				while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
			} finally {
				os.close();
				ins.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static InputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Re-encodes while the JPEG is over 30 KB by integer division, so anything up to 31743
		// bytes passes. Quality runs 100, 90, down to 10 in steps of 10, then 8, 6, 4, 2. After
		// the pass at 2 the loop stops even if the image is still larger.
		int options = 100;
		while (baos.toByteArray().length / 1024 > 30) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			if (options > 10) {
				options -= 10;
			} else if (options <= 10 && options > 2) {
				options -= 2;
			} else {
				break;
			}
		}
		InputStream in = new ByteArrayInputStream(baos.toByteArray());
		return in;
	}
	/**
	 * Returns the saved path, or null when the state check, directory creation or download fails.
	 */
	public static String DownloadImage(String strURL) { 
		String strPath = null;
		if (SdcardUtil.getSdcardState()==1) {
			return null;
		}
		//在外存中创建存储目录
		String dir=RudderApp.getAppContext().getExternalFilesDir(null)+"/MessageImage/";
		File dirFile = new File(dir);
		// mkdirs is tried only when the directory is missing; if it fails, no download is
		// attempted.
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			return null;
		}		
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
		String str_time = dateFormat.format(new Date());
		// Names are stamped to the second, so two images fetched in the same second share a path
		// and the later one overwrites the earlier.
		String dtstr= "IMG_" + str_time+ ".jpg";
		strPath=dir+dtstr;
		try {
			download(strURL, strPath);
		} 
		catch (MalformedURLException e) { 
			strPath=null;
		} 
		catch(IOException e) { 
			strPath=null;
		} 
		return strPath;
		} 
	/**
	 * The extension comes from the last '.' after the last '/', which may fall in the query
	 * string. If there is no such '.', the file gets no extension.
	 */
	public static String DownloadFile(Context context,String strURL) { 
		String strPath = null;
		if (SdcardUtil.getSdcardState()==1) {
			return null;
		}
		//在外存中创建存储目录
		String dir=RudderApp.getAppContext().getExternalFilesDir(null)+"/CouseAttachment/";
		File dirFile = new File(dir);
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
		String str_time = dateFormat.format(new Date());
		int p=strURL.lastIndexOf('.');
		// e.g. "/files/doc.pdf" yields ".pdf", while "/v1.2/doc" yields "" because its last '.'
		// comes before the last '/'.
		String extension=p>strURL.lastIndexOf('/')?strURL.substring(p,strURL.length()):"";
		String dtstr= "FILE_" + str_time+extension;
		strPath=dir+dtstr;
		System.out.println("dev downloadfile filePath="+strPath);
		try {
			download(strURL, strPath);
		} 
		catch (MalformedURLException e) { 
			System.out.println("dev downloadfile error"+e.toString());
			return null;
		} 
		catch(IOException e) { 
			System.out.println("dev downloadfile error2"+e.toString());
			return null;
		} 
		System.out.println("dev downloadfile succeed");
		return strPath;
		} 

	/** Writes what strURL serves to strPath; both streams are closed, also when copying fails. */
	private static void download(String strURL, String strPath) throws IOException {
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();
		// Opening the stream throws IOException when the host cannot be reached or an HTTP request
		// fails, and the callers turn that into null.
		InputStream is = conn.getInputStream();
		try {
			File file = new File(strPath);
			FileOutputStream out = new FileOutputStream (file);
			try {
				int i = 0;
				// Copies one byte per read and write call, with no buffer.
				while(((i=is.read())!=-1))
				{
				out.write(i);
				}
			} finally {
				out.close();
			}
		} finally {
			is.close();
		}
	}
}
