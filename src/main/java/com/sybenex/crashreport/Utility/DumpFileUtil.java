/*
 * Utility routines that encode and decode Base64, gzip-compress and decompress files on disk, and
 * read a file into bytes or text. The gzip methods stream data through a fixed-size buffer, and
 * they catch IOException themselves, printing the stack trace and returning normally. Only
 * readFile passes IOException on to its caller. The compress method also logs the source and
 * output sizes once the output is complete.
 */
package com.sybenex.crashreport.Utility;

import android.util.Base64;

import com.sybenex.crashreport.NCCRLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DumpFileUtil 
{


      
      /**
       * The decoded bytes become a String in the platform default charset. Android's Base64.decode
       * throws IllegalArgumentException on malformed input, and this method does not catch it.
       */
      public static String DecodeBase64(String encodedText)
      {
    	  // decode with android util lib
    	  return new String(Base64.decode(encodedText, Base64.DEFAULT));
      }

      public static String EncodeBase64(byte[] byteData)
      {
    	  // NO_WRAP keeps the output on one line with no line terminators. DecodeBase64 decodes
    	  // with DEFAULT, which accepts this output.
    	  return new String(Base64.encode(byteData, Base64.NO_WRAP));
      }
      
      /**
       * Reads the source file in 8192-byte chunks and writes them through a GZIPOutputStream into
       * gzipFile, replacing any existing content. When the source file cannot be opened, the
       * output stream has already been created, so gzipFile can be left empty.
       */
      public static void compressGzipFile(String file, String gzipFile) 
      { 
    	  try { 
    		  FileOutputStream fos = new FileOutputStream(gzipFile);  
    		  GZIPOutputStream gzipOS = new GZIPOutputStream(fos);  
    		  byte[] buffer = new byte[8192];  
    		      
    		  FileInputStream fis = new FileInputStream(file); 
    		  int length; 
    		  while ((length = fis.read(buffer, 0, buffer.length))!= -1) { 
    			  gzipOS.write(buffer, 0, length); 
    		  }
    		      
    		  fis.close(); 
    		  // Closing the gzip stream finishes the deflate data, writes the gzip trailer and
    		  // closes the underlying FileOutputStream. The file is not valid gzip until this
    		  // close completes.
    		  gzipOS.close();
    		  
    		  File sourceFile = new File(file);
		      if(sourceFile.exists())
		      {
		    	  NCCRLogManager.v("[compressGzipFile] file name = " + sourceFile.getName() + ", size : " + Long.toString(sourceFile.length()) + " bytes");
		      }

		      // Sizes are read after the close, so the logged gzip length includes the trailer.
		      File gzipFileNew = new File(gzipFile);
		      if(gzipFileNew.exists())
		      {
		    	  NCCRLogManager.v("[compressGzipFile] gzipfile name [Network Info]= " + gzipFileNew.getName() + ", size : " + Long.toString(gzipFileNew.length()) + " bytes");
		      }
		      
    	  } catch (IOException e) 
    	  { 
    		  e.printStackTrace(); 
    	  } 
    }
      
      /**
       * Inflates gzipFile into newFile in 1024-byte chunks. If the input is not gzip, the
       * GZIPInputStream constructor throws before newFile is opened, so newFile is not created or
       * overwritten.
       */
      public static void decompressGzipFile(String gzipFile, String newFile)
      {
    	  try {
                    FileInputStream fis = new FileInputStream(gzipFile);
                    GZIPInputStream gis = new GZIPInputStream(fis);
                    FileOutputStream fos = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = gis.read(buffer)) != -1) {
                           fos.write(buffer, 0, len);
                    }
                    //close resources
                    fos.close();
                    gis.close();
    	  } catch (IOException e) 
    	  { 
    		  e.printStackTrace(); 
    	  } 
      }


	/**
	 * The array length comes from file.length() cast to int. A missing file has length 0, so an
	 * empty array is allocated, FileInputStream then throws, and the empty array is returned. The
	 * result is therefore non-null whenever an IOException occurs.
	 */
	private static byte[] readBytesFromFile(String filePath) 
	{
		FileInputStream fileInputStream=null;
		byte[] bytesArray = null;

        try 
        {
            File file = new File(filePath);
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        }
	    finally
	    {
	        // The stream is null when opening failed, so only a stream that was actually opened
	        // gets closed.
	        if (fileInputStream != null) 
	        {
	        	try 
	        	{
	        		fileInputStream.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	    }
   
        return bytesArray;
	}
	
	/**
	 * Opening the file happens before the try, so a missing file throws FileNotFoundException with
	 * nothing to close. Every line gets a trailing "\n", which turns "\r\n" endings into "\n" and
	 * makes a one-line file without a final newline come back with one.
	 */
	public static String readFile(String path) throws IOException
	{
	     // Open and read the file into a StringBuilder
	     BufferedReader reader = new BufferedReader(new FileReader(path));
	     try 
	     {
	    	 StringBuilder file = new StringBuilder();
	    	 String line = null;
	    	 do 
	    	 {
	    		 line = reader.readLine();
	    		 if(line == null)
	    		 {
	    			 break;
	    		 }
	    		 file.append(line);
	    		 file.append("\n");
	        } while (true);

	        return file.toString();
	     } finally 
	     {
	        reader.close();
	     }
	}


}
