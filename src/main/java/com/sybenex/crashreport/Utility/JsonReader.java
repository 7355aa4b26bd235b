/*
 * Reads a JSON file into a string and returns a string value from its top-level object or from one
 * nested object. Every JSON or I/O failure is printed. GetJsonValue then returns null, and
 * readJsonFile returns whatever text it had read so far.
 */
package com.sybenex.crashreport.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader 
{
	/**
	 * An unreadable file makes readJsonFile return "", which JSONObject rejects, so the result is
	 * null. A missing key or a non-string-convertible value makes getString throw, which also ends
	 * in null.
	 */
	public static String GetJsonValue(String _filePath, String _key)
	{
		 String result = readJsonFile(_filePath);

         JSONObject curObj = null;
		try 
		{
			curObj = new JSONObject(result);
			
			String value = curObj.getString(_key);
        
            return value;
		} catch (JSONException e) 
		{
			 e.printStackTrace();
		}
		
		return null;
	}
	
	public static String GetJsonValue(String _filePath, String _key, String _subKey)
	{
		 String result = readJsonFile(_filePath);

         JSONObject curObj;
		try 
		{
			curObj = new JSONObject(result);
			
			// getJSONObject throws JSONException when _key is missing or its value is not an
			// object. The catch below turns that into a null result.
			JSONObject subObj = curObj.getJSONObject(_key);
			if(subObj == null)
			{
				return null;
			}
			
			String value = subObj.getString(_subKey);
        
            return value;
		} catch (JSONException e) 
		{
			 e.printStackTrace();
		}
		
		return null;
	}
	
	
	// read json file to string
	public static String readJsonFile(String _filePath)
	{
	     // Starting from "" means a failed open returns "", and a failure partway through returns
	     // the lines read before it.
	     String result = "";
	     // Open and read the file line by line into a string
		 BufferedReader reader = null;
		 try 
		 {
		     reader = new BufferedReader(new FileReader(_filePath));
		     String line = null;
		     do 
		     {
	    		 line = reader.readLine();
		    	 if(line == null)
		    	 {
		    		 break;
		    	 }
		    	 result += line + "\n";
		     } while (true);
		
		} catch (IOException e) 
		{
			e.printStackTrace();
		} finally
		{
			try 
			{
				if(reader != null)
				{
					reader.close();
				}
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	     return result;
	}
}
