/*
 * Fetches HTTP content in one of three forms: as trimmed text, as a raw input stream, or written
 * into a file. download and getInputStreamFromURL use fixed 2 s connect and 3 s read timeouts, and
 * both store the parsed address in the shared url field. The two saveDownloadFile overloads take
 * their timeouts from the caller and report the outcome as one of the int result codes. The
 * listener overload also reports size and progress and can be stopped through cancelThisWork; both
 * overloads release the file through closeQuietly in their finally blocks.
 */
package com.sm.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	/**
	 * Result codes from saveDownloadFile: 0 when the whole body was written, -1 for any exception,
	 * and -2 when cancelThisWork stopped the listener overload.
	 */
	final int RESULT_DOWNLOAD_OK = 0;
	final int RESULT_DOWNLOAD_ERROR = -1;
	final int RESULT_USER_CANCEL = -2;
	/**
	 * Read only by the listener overload, once per chunk. Nothing here resets it, so after it is
	 * set to true, every later call of that overload also stops at its first chunk.
	 */
	public boolean cancelThisWork = false;
	/**
	 * onFileSizeChanged receives the Content-Length in bytes once, and only when the server sent
	 * one; onProgress receives the running total of bytes written.
	 */
	public interface IOnProgress
	{
		void onProgress(int progress);
		void onFileSizeChanged(int size);
	}
	/**
	 * 根据URL下载内容
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	public String download(String urlStr) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		urlConn.setConnectTimeout(2000);
		urlConn.setReadTimeout(3000);
		buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		// readLine drops line terminators and lines are joined with no separator, so a body of
		// "a\nb\n" returns "ab".
		while((line = buffer.readLine()) != null)
		{
			sb.append(line);
		}
		buffer.close();
		return sb.toString().trim();
	}
	
	/**
	 * 获取一个网址的返回流
	 * @param url
	 * @return
	 * @throws SocketTimeoutException
	 */
	public InputStream getInputStreamFromURL(String url) throws SocketTimeoutException
	{
		InputStream in = null;
		try
		{
			// This overwrites the shared url field, as download does.
			this.url = new URL(url);
			HttpURLConnection urlConn;
			urlConn = (HttpURLConnection)this.url.openConnection();
			urlConn.setConnectTimeout(2000);
			urlConn.setReadTimeout(3000);
			in = urlConn.getInputStream();
		}
		catch(MalformedURLException e)
		{
			// On a bad URL or an I/O failure, including a SocketTimeoutException (a kind of
			// IOException), the trace is printed and null is returned because in was never
			// assigned.
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) {
			return null;
		}
		return in;
	}
	
	/**
	 * 将下载的内容写到对应的路径下
	 * @param urlStr
	 * @param path
	 * @param connection_wait
	 * @param read_wait
	 * @return
	 */
	public int saveDownloadFile(String urlStr, String path, int connection_wait, int read_wait)
	{
		FileOutputStream fos = null;
		try
		{
			File saveFile = new File(path);
			URL url = new URL(urlStr);
			// The file is created or truncated before connecting, so a connection failure leaves
			// an empty file at path.
			fos = new FileOutputStream(saveFile);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(connection_wait);
			urlConn.setReadTimeout(read_wait);
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			// The body is written whether or not a Content-Length header came with it.
			byte[] tmpByte = new byte[4096];
			int readLen = 0;
			// read returns -1 at end of stream, which ends the loop. A 10,000-byte body might
			// arrive as 4096 + 4096 + 1808, and only the readLen bytes of each chunk are written.
			while((readLen = in.read(tmpByte)) > 0)
			{
				byte[] resByte = new byte[readLen];
				System.arraycopy(tmpByte, 0, resByte, 0, readLen);
				fos.write(resByte);
			}
			in.close();
			urlConn.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// HttpURLConnection.getInputStream throws for HTTP error statuses, so those responses
			// also end here with -1, like bad URLs and timeouts.
			return RESULT_DOWNLOAD_ERROR;
		}
		finally
		{
			closeQuietly(fos);
		}
		return RESULT_DOWNLOAD_OK;
	}
	
	/**
	 * 将下载的内容写到对应的路径下（带：文件大小变动事件、进度变动事件）
	 * @param urlStr
	 * @param path
	 * @param connection_wait
	 * @param read_wait
	 * @param listener
	 * @return
	 */
	public int saveDownloadFile(String urlStr, String path, int connection_wait, int read_wait,IOnProgress listener)
	{
		FileOutputStream fos = null;
		try
		{
			File saveFile = new File(path);
			URL url = new URL(urlStr);
			fos = new FileOutputStream(saveFile);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setConnectTimeout(connection_wait);
			urlConn.setReadTimeout(read_wait);
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			// Returns -1 when no Content-Length header came with the response; both size-related
			// callbacks are skipped in that case.
			int fileSize = urlConn.getContentLength();
			int totalReadSize = 0;
			// listener must not be null, because onProgress below is called without a check.
			if(fileSize != -1)
			{
				listener.onFileSizeChanged(fileSize);
			}
			byte[] tmpByte = new byte[1024*4];
			int readLen = 0;
			while((readLen = in.read(tmpByte)) > 0)
			{
				if(cancelThisWork == true)
				{
					// The finally block still closes fos, so the bytes written before cancellation
					// stay in the file.
					return RESULT_USER_CANCEL;
				}
				byte[] resByte = new byte[readLen];
				System.arraycopy(tmpByte, 0, resByte, 0, readLen);
				fos.write(resByte);
				totalReadSize += readLen;
				// With full 4096-byte reads of a 10,000-byte body, this reports 4096, then 8192,
				// then 10000.
				listener.onProgress(totalReadSize);
			}
			if(fileSize != -1)
			{
				// Repeats the declared size as the last report, so a listener that saw
				// onFileSizeChanged also sees progress equal to that size.
				listener.onProgress(fileSize);
			}
			in.close();
			urlConn.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return RESULT_DOWNLOAD_ERROR;
		}
		finally
		{
			closeQuietly(fos);
		}
		return RESULT_DOWNLOAD_OK;
	}

	/**
	 * A close failure is only printed, so it never replaces the result code the caller gets.
	 */
	private void closeQuietly(FileOutputStream fos)
	{
		if(fos != null)
		{
			try
			{
				fos.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
