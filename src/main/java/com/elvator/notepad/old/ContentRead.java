/*
 * Reads up to 1 MB of a note file from mStartPos and decodes it with the charset that
 * Logger.detectFileCodec reports. The public getContent detects the codec and passes it to the
 * private overload, which opens the file, reads one buffer, and routes decoding by codec. For
 * UTF-16 the file's first two bytes are kept in FileHeader, so decodeByteArr can put them in front
 * of a chunk that lacks them. For UTF-8 a leading BOM is dropped.
 */
package com.elvator.notepad.old;

import android.annotation.TargetApi;
import android.os.Build;

import com.elvator.common.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ContentRead {
	private String mFileCodec = "utf-8";
	private String mNotePathName = null;
	byte FileHeader[] = new byte[2];  // 用于存储记事的编码方式

	/**
	 * Read offset; nothing in this class changes it, so reads start at 0.
	 */
	private long mStartPos = 0;
	private RandomAccessFile mRandomAccessFile = null;

	public static final int BUFFER_LENGTH = 1024 * 1024;
	private byte mByteBuffer[] = new byte[BUFFER_LENGTH];

	private int mByteLenFromFile = 0;
	/**
	 * Kept across calls: if a read yields no bytes or throws an IOException, getContent returns
	 * the previous call's result, or null on the first call.
	 */
	private String mDecodedContent = null;

	private int mTargetLenToRead = mByteBuffer.length;

	public ContentRead(String notePathName) {
		mNotePathName = notePathName;
	}

	private String getContent(String fileCodec) {
		try {			
			mRandomAccessFile = new RandomAccessFile(mNotePathName, "");
			if (fileCodec.equals("utf-16")) {
				mRandomAccessFile.seek(0);          
				mRandomAccessFile.read(FileHeader); // 获取记事的编码方式，存在FileHeader中
			}
			mRandomAccessFile.seek(mStartPos); // 移动文件的文本指针开始读数据
			mTargetLenToRead = mByteBuffer.length;
			mByteLenFromFile = mRandomAccessFile.read(mByteBuffer, 0, mTargetLenToRead); // 文件的文本中读取数据到字节数组mByteBuffer中，以便准备解码
			// read gives -1 at end of file; in that case nothing new is decoded.
			if (mByteLenFromFile > 0) {
				if (fileCodec.endsWith("utf-16")) {
					if (mStartPos == 0) {  // utf-16不像utf-8，使用的是双字节码，不能每次随便读1MB数据之后就开始解码，第一次读取的时候，采取了这个措施
						mDecodedContent = new String(mByteBuffer, 0, 
								mByteLenFromFile, fileCodec);
					} else {
						mDecodedContent = decodeByteArr(mByteBuffer, 0, 
								mByteLenFromFile, fileCodec);
					}
				} else {
					mDecodedContent = decodeByteArr(mByteBuffer, 0, 
							mByteLenFromFile, fileCodec);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset clears the previous result; other failures are logged
			// and leave it in place.
			mDecodedContent = null;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (mRandomAccessFile != null) mRandomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mDecodedContent;
	}

	/**
	 * For "utf-16", byteArr must hold at least two bytes and FileHeader must already be filled. A
	 * chunk that starts with those bytes is decoded as is; otherwise a copy two bytes longer gets
	 * them in front and byteLen + 2 bytes are decoded. For "UTF-8" with a BOM at offset, three
	 * bytes are skipped, e.g. a 10-byte read decodes 7.
	 */
	String decodeByteArr(byte[] byteArr, int offset, int byteLen, String codec) {
		String str = null;
		try {
			if (codec.equals("utf-16")) {

				if (byteArr[0] == FileHeader[0] && byteArr[1] == FileHeader[1]) {
					return new String(byteArr, offset, byteLen,codec); //有对应起始符就直接转化
				}

				byte[] tempByteArr = new byte[byteArr.length + 2]; 

				//无对应起始符则加上
				tempByteArr[0] = FileHeader[0];
				tempByteArr[1] = FileHeader[1];

				for (int i = 0; i < byteArr.length; i++) {
					tempByteArr[i + 2] = byteArr[i];
				}

				str = new String(tempByteArr, offset,byteLen + 2,codec);
			} else {
				// 去掉开始的utf-8 BOM标记
				if (codec.equals("UTF-8") && byteArr[offset] == (byte)0xef
				        && byteArr[offset + 1] == (byte)0xbb
				        && byteArr[offset + 2] == (byte)0xbf) {
					str = new String(byteArr, offset + 3, byteLen - 3, codec);
				} else {
					str = new String(byteArr, offset, byteLen, codec);
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Detects the codec again on every call and stores it in mFileCodec before reading.
	 */
	public String getContent() {
		mFileCodec = Logger.detectFileCodec(new File(mNotePathName));
		return getContent(mFileCodec);
	}
}
