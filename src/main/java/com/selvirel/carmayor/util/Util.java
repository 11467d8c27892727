/*
 * Reads a file or stream fully into memory as single-line Base64, copies one stream to another
 * with caller-chosen closing, deep-copies an object through serialization, and tests text for a
 * positive number. The Base64 and clone helpers print failures and return an empty string or null
 * instead of throwing.
 */
package com.selvirel.carmayor.util;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class Util {
	
	public static String getBase64(File file){
		FileInputStream fis = null;
		String result = "";
		try {
			fis = new FileInputStream(file);
			// The stream overload closes its buffered wrapper, which also closes fis, so closing
			// fis again in finally has no further effect.
			result = getBase64(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}	
	
	public static String getBase64(InputStream is){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		String result = "";
		BufferedInputStream bis = null;
		try{
			bis = new BufferedInputStream(is);
			while((len = bis.read(buffer,0,4096)) != -1){
				bos.write(buffer, 0, len);
			}
			// NO_WRAP leaves out line breaks, so the payload is one line, and on a read error
			// result stays "".
			result = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(bis != null){
				try{
					// Closing the buffered wrapper also closes the caller's stream.
					bis.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static void copyFile(InputStream is, OutputStream os) throws IOException {
		// By default the input stays open and the output is closed.
		copyFile(is, os, false);
	}

	public static void copyFile(InputStream is, OutputStream os, boolean closeIs) throws IOException {
		copyFile(is, os, closeIs, true);
	}

	public static void copyFile(InputStream is, OutputStream os, boolean closeIs, boolean closeOS) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = is.read(buf, 0, 8192)) != -1) {
			os.write(buf, 0, len);
		}
		// The flush runs even when closeOS is false, so buffered bytes reach their target before
		// the caller goes on using the stream.
		os.flush();
		if (closeOS) {
			os.close();
		}
		if (closeIs) {
			is.close();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T clone(T obj) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bout);

			// Every object reachable from obj must be Serializable, or the write fails and null is
			// returned.
			oos.writeObject(obj);

			ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bin);
			return (T) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Whether s is a number greater than zero; text that is no number gives false.
	 */
	public static boolean isPositiveNumber(String s) {
		try {
			return Double.parseDouble(s) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
