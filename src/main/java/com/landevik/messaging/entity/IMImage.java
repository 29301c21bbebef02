/*
 * Holds an image bitmap together with an optional encrypted payload and stores both in one file.
 * Bytes are encrypted and decrypted through CryptoUtil with a caller-supplied password and kept in
 * encryptContent; saveToFile writes the bitmap as JPEG, then a two-byte separator and the payload,
 * and readFile scans a file for that separator to restore the payload. imageName serves as the
 * file path for both, and the overloads taking a name change it for later calls.
 */
package com.landevik.messaging.entity;

import android.graphics.Bitmap;

import com.landevik.messaging.constants.MessageConstants;
import com.landevik.util.CryptoUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IMImage
{
	private Bitmap bitmap;
	/**
	 * Encrypted payload; null until encrypt or readFile sets it, and decrypt, changePassword and
	 * saveToFile each treat null as nothing stored.
	 */
	private byte[] encryptContent;
	private String imageName;

	public IMImage(String imageName, Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.imageName = imageName;
	}

	public IMImage(String imageName)
	{
		this(imageName, null);
	}

	public Bitmap getBitmap()
	{
		return this.bitmap;
	}

	public String getImageName()
	{
		return this.imageName;
	}

	/**
	 * 解密
	 */
	public byte[] decrypt(String messagePassword) throws Exception
	{
		if (encryptContent == null)
		{
			return null;
		}
		
		return CryptoUtil.decrypt(encryptContent, messagePassword);
	}

	/**
	 * 加密
	 */
	public boolean encrypt(byte[] clearContent, String messagePassword)
	{
		boolean flag = true;
		try
		{
			// On failure the assignment is skipped, so the previous payload stays and the method
			// returns false.
			encryptContent = CryptoUtil.encrypt(clearContent, messagePassword);
		}
		catch (Exception e)
		{
			flag = false;
		}

		return flag;
	}

	/**
	 * 封装文本内容和密码
	 */
	public Map<String, String> encrypt(String clearContent, String messagePassword)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(MessageConstants.RequestParam.CONTENT, clearContent);
		map.put(MessageConstants.RequestParam.PASSWORD, messagePassword);
		return map;
	}

	public boolean changePassword(String oldPassword, String newPassword) throws Exception
	{
		boolean flag = true;
		// 先解密
		if (encryptContent == null)
		{
			return false;
		}

		// If decrypt or encrypt throws, the exception propagates and encryptContent keeps its old
		// value, because it is reassigned only after both succeed.
		byte[] clearContent = CryptoUtil.decrypt(encryptContent, oldPassword);
		// 再加密
		encryptContent = CryptoUtil.encrypt(clearContent, newPassword);

		return flag;
	}

	public boolean saveToFile()
	{
		boolean flag = true;
		if (bitmap == null)
		{
			return false;
		}
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(imageName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// Layout after the JPEG: bytes -1 and 17, then the payload; readFile keys on exactly
			// this pair.
			if (encryptContent != null)
			{
				// 分隔符
				fos.write(new byte[] { -1, 17 });
				for (int i = 0; i < encryptContent.length; i++)
				{
					fos.write(encryptContent[i]);
				}
				System.out.println("saved encryptContent=" + encryptContent);
			}
		}
		catch (Exception e)
		{
			flag = false;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
					flag = false;
				}
			}
		}
		return flag;
	}

	public boolean saveToFile(String fileName)
	{
		this.imageName = fileName;
		return saveToFile();
	}

	public boolean readFile()
	{
		boolean flag = true;
		try
		{
			FileInputStream fis = new FileInputStream(imageName);
			byte[] bytes = new byte[1024 * 100];
			int curlength = 0;
			encryptContent = null;
			ArrayList<Byte> tempEncryptContent = new ArrayList<Byte>();
			boolean findFlag = false;
			// 上一块数据的最后一个字节，用于跨块查找分隔符
			byte lastByte = 0;
			do
			{
				curlength = fis.read(bytes);
				for (int i = 0; i < curlength; i++)
				{
					if (!findFlag)
					{
						// At i == 0 the previous byte comes from lastByte, so a pair split across
						// reads is still found: a chunk ending in -1 followed by one starting with
						// 17 sets findFlag at i = 0, and collection starts from the next byte.
						if ((bytes[i] == 17) && ((i > 0 ? bytes[(i - 1)] : lastByte) == -1))
						{
							findFlag = true;
						}
					}
					else
					{
						tempEncryptContent.add(Byte.valueOf(bytes[i]));
					}
				}
				if (curlength > 0)
				{
					lastByte = bytes[curlength - 1];
				}
			}
			while (curlength >= 1024 * 100);
			fis.close();
			// With no separator, or nothing after it, encryptContent stays null from the reset
			// before the loop.
			if ((tempEncryptContent != null) && (tempEncryptContent.size() > 0))
			{
				encryptContent = new byte[tempEncryptContent.size()];
				for (int i = 0; i < tempEncryptContent.size(); i++)
				{
					encryptContent[i] = tempEncryptContent.get(i).byteValue();
				}
			}
			System.out.println("read encryptContent=" + encryptContent);
		}
		catch (Exception e)
		{
			System.out.println("read encryptContent error");
			flag = false;
		}
		return flag;
	}

	public boolean readFile(String fileName)
	{
		this.imageName = fileName;
		return readFile();
	}
}
