package com.sybenex.crashreport.Collector;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs logcat and keeps only lines mentioning this process ID.
 */
class LogCatCollector {
	private static final int DEFAULT_BUFFER_SIZE = 8192;
	private static final int DEFAULT_TAIL_COUNT = 100;

	/**LogCat의 내용 중 현재 프로세스 ID가 포함된 줄을 지정한 버퍼 옵션과 필터를 사용하여 String으로 반환합니다.
	 * @param filter
	 * logcat 필터
	 * @param bufferName
	 * 로그 버퍼 명
	 * @return 수집된 로그
	 */
	public String collectLogCat(String[] filter, String bufferName)
	{
		BufferedReader bufferedReader = null;
		String pid = Integer.toString(android.os.Process.myPid());
		StringBuilder log = new StringBuilder();

		try
		{
			List<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			if (bufferName != null)
			{
				commandLine.add("-b");
				commandLine.add(bufferName);
			}
			
			// filter must be non-null.
			List<String> filterList = new ArrayList<String>(Arrays.asList(filter));
			
			// A non-numeric value after "-t" throws NumberFormatException, which is not caught
			// here. Before FROYO, "-t N" is replaced by "-d" at the end, so the count is dropped.
			// The value is removed first so tailIndex stays valid.
			int tailIndex = filterList.indexOf("-t");
			if (tailIndex > -1 && tailIndex < filterList.size() - 1)
			{
				// -t 다음 값이 숫자인지 확인
				Integer.parseInt(filterList.get(tailIndex + 1));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				{
					// FROYO 미만에서는 -t 옵션을 -d 옵션으로 치환
					filterList.remove(tailIndex + 1);
					filterList.remove(tailIndex);
					filterList.add("-d");
				}
			}
			
			commandLine.addAll(filterList);
			
			final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), DEFAULT_BUFFER_SIZE);
			
			// LogCat의 표준 오류 스트림의 내용을 클리어한다.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						InputStream d = process.getErrorStream();
						byte[] buffer = new byte[8 * 1024];
						while (d.read(buffer) >= 0) ;
					} catch (IOException p) {
						// 아무 것도 하지 않습니다.
					}
				}
			});
			thread.start();
			
			String line;
			// readLine returns null only when logcat exits, so the filter needs a dump option such
			// as "-d" or "-t". Any line containing the PID digits anywhere is kept.
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains(pid))
				{
					log.append(line + "\r\n");
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return log.toString();
	}
	
	/**지정한 파일에서 지정한 라인 수 만큼 내용을 읽어 String으로 반환하고 파일을 삭제합니다.
	 * @param path
	 * 읽을 파일 경로
	 * @param count
	 * 읽을 최대 라인 수
	 * @return 읽은 내용, 파일이 없거나 읽기에 실패하면 빈 문자열
	 */
	public String collectLogCatFromFile(final String path, final int count)
	{
		// Returns at most count lines, each ending in "\r\n". The file is deleted only after a
		// complete read, so on failure it stays and "" is returned. A count of 0 or less yields ""
		// but still deletes the file.
		File f = new File(path);
		if (!f.exists())
		{
			return "";
		}
		
		InputStream input = null;
		BufferedReader bufferedReader = null;
		StringBuilder sb = new StringBuilder();

		try
		{
			input = new FileInputStream(path);
			bufferedReader = new BufferedReader(new InputStreamReader(input));
			int countLine = 0;
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				
				if (countLine >= count)
				{
					break;
				}
				
				countLine++;
				sb.append(line + "\r\n");
			}
			bufferedReader.close();
			input.close();
			f.delete();
		}
		catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
}
