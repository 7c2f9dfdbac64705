import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * This is a static loader for numbered resources and the strings file. initialize must run first,
 * because every reader reaches getClass through the single instance.
 */
public final class ResLoader
{
	// make this class become singleton class
	private static ResLoader resLoader = null;
	// resource position index	
	private static int []resPosIndex = null;
	// string position index
	private static int []strPosIndex = null;
	// resource stream pointer
	private static int resStreamPointer = -2;
	// resource input stream
	private static DataInputStream resDataInputStream = null;
	// name of resource file
	private static String resFileName = null;
	// string dialog stream pointer
	private static int strStreamPointer = -2;
	// string dialog input stream
	private static DataInputStream strDataInputStream = null;
	
	//store resource images
	private static Image[]resImageArray = null;
	
	// language number
	public static short languageSort = 0;
	
	/**
	 * read string resource file name
	 */
	private static String strFileName = "dialog.t";
	
	private static int dialogFileLength = 0;
	
	private static int strNum = 0;
	
	private ResLoader()
	{

	}
	
	/**
	 * initialize resource
	 */
	public static void initialize()
	{
		if ( null == resLoader )
		{
			resLoader = new ResLoader();
		}
		
		try
		{	
			resStreamPointer = 0;
			// resource position table
			resPosIndex = new int[80];
			// init resImageArray
			resImageArray = new Image[49];
			
			// get string total number
			InputStream is = resLoader.getClass().getResourceAsStream(strFileName);
			strDataInputStream = new DataInputStream(is);
			// available() is taken as the file length. getReplacedString substitutes a fixed
			// length when it is 0.
			dialogFileLength = is.available();
			strNum = strDataInputStream.readShort();

			// close stream
			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;

			// The table holds one offset per string, filled for the language stored in variable
			// 12.
			strPosIndex = new int[strNum];
			// get last used language
			int languageCode = DataStore.getVar(12);
			// reading string point number
			getStringPosIndex(languageCode);
		
			strDataInputStream = null;
		}
		catch (Exception exception)
		{
		}
	}// end of init

	/**
	 * load image file from resource file
	 * @param filename resource file
	 * @return return of byte data stream
	 */
	public static byte[] getImgByteData(int filename, String src)
	{
		byte[] tmpData     = null;
		
		if (filename != -1)
		{
			try
			{
				InputStream is = resLoader.getClass().getResourceAsStream(filename + "");
				DataInputStream dis = new DataInputStream(is);
				
				int size;
				byte[] readBuffer = new byte[10 * 1024];
				// Reads in 10 KB steps to the end of the resource. A missing resource throws
				// inside the try, and null is returned.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((size = dis.read(readBuffer)) > 0)
					bytes.write(readBuffer, 0, size);
				tmpData = bytes.toByteArray();
				is  = null;
				dis.close();
				dis = null;
				
				//释放内存
				System.gc();
				//运行垃圾收集器
				Thread.yield();
			}
			catch (Exception e)
			{
				System.out.println("ERROR: " + e);
			}
		}
		return tmpData;
	}

	/**
	 * get byte data
	 * @param filename
	 * @return
	 */
	public static byte[] getByteData(String filename)
	{
		//流
		DataInputStream dis = null;
		
		//定义变量存储读出的数据
		byte[] tmpData = null;
		
		
		try
		{
			//读取文件流
			InputStream is = resLoader.getClass().getResourceAsStream(filename);
			//转换为数据流
			dis = new DataInputStream(is);
			
			//读出文件信息
			//x 宽度的点阵
			byte rw = dis.readByte();
			//y 高度的点阵
			byte rh = dis.readByte();
			
			// The layout is a width byte and a height byte, then rw rows of rh bytes, with a
			// separator byte before every row but the first. With rw 2 and rh 3, the reads are
			// 2+3+1+3 bytes.
			tmpData = new byte[rw*rh];
			
			//循环读取点阵的行列数据
			for ( int i = 0; i < rw; i++)
			{
				if ( i != 0)
				{
					dis.readByte();
				}
				
				for ( int j = 0; j < rh; j++)
				{
					tmpData[rh*i+j] = dis.readByte();
				}
			}
			
			//释放掉流
			dis.close();
			dis = null;
			
		}
		catch ( IOException e )
		{
			dis = null;
			System.out.println("exception:" + e);
		}
		return tmpData;
	}// end of getByteData
	
	/**
	 * get dialog byte data
	 * @param filename
	 * @return
	 */
	public static byte[][] getDlgByteData(String filename)
	{
		//定义变量存储读出的数据
		byte[][] tmpData = null;
		//流
		DataInputStream dis = null;

		try
		{
			//读取文件流
			InputStream is = resLoader.getClass().getResourceAsStream(filename);
			//转换为数据流
			dis = new DataInputStream(is);
			
			//读出文件信息
			//块数
			byte blockCount = dis.readByte();
			
			// Each block is a skipped byte, a width byte wl, then wl entries of one skipped byte
			// and three kept bytes. A wl of 4 keeps 12 of 16 entry bytes.
			tmpData = new byte[blockCount][];
			
			byte wl = 0;
			
			//循环读取点阵的行列数据
			for ( int j = 0; j < blockCount; j++)
			{
				dis.skip(1);//行数
				wl = dis.readByte();//宽度
				
				tmpData[j] = new byte[wl * 3];
				
				for ( int i = 0; i < wl; i++)
				{
					dis.skip(1);//头文件,用来表示当前字符的宽度
					for ( int k = 0; k < 3; k++)
					{
						tmpData[j][i*3+k] = dis.readByte();
					}
					
				}
			}
			
			//释放掉流
			dis.close();
			dis = null;
			
		}
		catch ( IOException e )
		{
			dis = null;
			System.out.println("exception:" + e);
		}
		return tmpData;
	}//end of getDlgByteData

	/**
	 * get byte stream from resource file
	 * @param filename
	 * @return
	 */
	public static DataInputStream getDataInputStream(int filename, String src)
	{
		//定义变量存储读出的数据
		DataInputStream tmpData = null;
		
		if (filename != -1)
		{
			try
			{
				InputStream is = resLoader.getClass().getResourceAsStream(filename + "");
				tmpData = new DataInputStream(is);
				// With the high bit clear, the stream is advanced by that id's entry in
				// resPosIndex; with it set, the stream starts at the beginning.
				if ((filename & 0x80000000) == 0)
				{
					tmpData.skipBytes(resPosIndex[filename]);
				}
			}
			catch (Exception exception)
			{
				System.out.println("ERROR");
			}
		}
		return tmpData;
	}// end of getDataInputStream

	/**
	 * get byte stream
	 * @param filename
	 * @return
	 */
	public static DataInputStream getDataInputStream(String filename)
	{
		//定义变量存储读出的数据
		DataInputStream tmpData = null;
		
		
		try
		{
			InputStream is = resLoader.getClass().getResourceAsStream(filename);
			tmpData = new DataInputStream(is);
		}
		catch(Exception e)
		{
			
		}
		return tmpData;
	}// end of getDataInputStream

	public static  void destroyMapImg()
	{
		// release resImageArray
		for ( int t = 0; t < resImageArray.length; t++)
		{
			if ( resImageArray[t] != null )
			{
				resImageArray[t] = null;
			}
		}
		// release memory
		System.gc();
		Thread.yield();
	}//end of destroyMapImg

	/**
	 * get Image
	 * @param filename
	 * @return
	 */
	public static Image getImage(int filename, String src)
	{
		Image res = null;

		if (filename != -1)
		{
			
			// The cache slot is the id with the high bit cleared, so it must be below 49. Cached
			// images stay until destroyMapImg.
			int number = (filename & 0x7FFFFFFF) - 0;
			res    = resImageArray[number];
			
			if (res == null)
			{
				// get image bytes data
				byte[] img = getImgByteData(filename, src);
				int idata  = 0;
				if (img != null)
				{
					idata = img.length;
				}
				// create image
				res = Image.createImage(img, 0,idata);
				resImageArray[number] = res;
			}
		}
		return res;
	}// end of getImage
	
	/**
	 * get Image of *.png
	 * @param filename
	 * @return
	 */
	public static Image getImageOfPng(int filename, String src)
	{
		Image res = null;
		
		if (filename != -1)
		{
			try
			{
				// Any failure, including a missing file, gives null.
				res = Image.createImage("/" + filename + ".png");
			}
			catch ( Exception e )
			{
				res = null;
			}
			
		}
		return res;
	}// end of getImageOfPng

	/** 
	 * get data length
	 * @param filename
	 * @return
	 */
	public static int getDataLength(int filename, String src)
	{
		int dataLength = 0;
		
		if (filename != -1)
		{
			if ((filename & 0x80000000) == 0)
			{	
				// The length is the next non-negative offset minus this one, and negative entries
				// are passed over. With offsets 0, 100, -40, 250, id 1 gives 250-100 = 150.
				int end = filename + 1;
				while (resPosIndex[end] < 0)
					end++;
				dataLength = resPosIndex[end] - resPosIndex[filename];
			}
			else
			{
				// With the high bit set, the entry holds the negated length.
				dataLength = - resPosIndex[(filename & 0x7FFFFFFF)];
			}
		}
		return dataLength;
	}// end of getDataLength

	// close stream
	public static void closeDataInputStream()
	{
		try
		{
			if ( resDataInputStream != null ) 
			{
				resStreamPointer = -2;
				resDataInputStream.close();
				resDataInputStream = null;
			}
			
			if ( strDataInputStream != null )
			{
				strStreamPointer = -2;
				strDataInputStream.close();
				strDataInputStream = null;
			}
		}
		catch(Exception e)
		{
			
		}
	}//end of closeDataInputStream
	
	// read language string
	public static String[] getLanguageString()
	{	
		String[] tempString = new String[languageSort];
		try
		{
			//load text
			InputStream is = resLoader.getClass().getResourceAsStream(strFileName);

			strDataInputStream = new DataInputStream(is);
			// This skips the 2-byte count, 7 bytes per locale name, and one table of strNum
			// four-byte offsets per language. The int that follows gives the bytes to skip before
			// the display names.
			int offset = languageSort * strNum * 4 + languageSort*7 + 2;
			strDataInputStream.skipBytes(offset);
		
			int namesOffset = strDataInputStream.readInt();
			strDataInputStream.skipBytes(namesOffset);

			// get language string
			for(int i = 0; i < languageSort; i++)
			{
				tempString[i] = strDataInputStream.readUTF();
			}
			
			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;
		}
		catch(IOException e)
		{
		}
		
		return tempString;
	}//end of getLanguageString
	
	// get key string of system default language 
	public static int getSupportLanguageCode()
	{	
		int languageCode = -1;
		try
		{
			//load text
			InputStream is = resLoader.getClass().getResourceAsStream(strFileName);
			
			strDataInputStream = new DataInputStream(is);
			// get language string
			strDataInputStream.skipBytes(2);
			for(int i = 0; i < languageSort; i++)
			{
				// The last matching name wins, and -1 means no name equals the device locale.
				if (strDataInputStream.readUTF().equals(System.getProperty("microedition.locale")))
				{
					languageCode = i;
				}
			}

			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;
		}
		catch(IOException e)
		{
		}
		return languageCode;
	}//end of getSupportLanguageCode
	
	/**
	 * read language data
	 * @param language
	 */
	public static void getStringPosIndex(int language)
	{
		try
		{
			// The choice is stored before reading, so it is kept even if the read fails.
			DataStore.setVar(12,language);
			//load text
			InputStream is = resLoader.getClass().getResourceAsStream(strFileName);
			strDataInputStream = new DataInputStream(is);
			// Tables are stepped at strNum entries of 4 bytes. With 127 strings and 3 languages,
			// language 1 starts at 508+21+2 = 531.
			int offset = (language*strNum*4) + languageSort*7 + 2;
			strDataInputStream.skipBytes(offset);
			for (int i = 0; i < strPosIndex.length; i++)
			{
				strPosIndex[i] = strDataInputStream.readInt();
			}

			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;
		}
		catch(Exception e)
		{
			
		}
	}//end of getStringPosIndex
	
	private static String replaceString(String source, String from, String to)
	{
		// Only the first occurrence is replaced.
		int index = source.indexOf(from) ;
		if (index < 0)
		{
			return source;
		}
		return source.substring(0, index) + to + source.substring(index + from.length()) ;
	}

	/**
	 * Calls share the static stream and its position, so they are serialized on the class.
	 */
	synchronized static public String getString(int resid)
	{
		return getReplacedString(resid, null) ;
	}

	/**
	 * get string from resource file
	 * @param resid
	 * @param replacetxt
	 * @return
	 */
	synchronized static public String getReplacedString(int resid, String[] replacetxt)
	{	
		//定义变量存储读出的数据
		String tempString = null;
		
		//设置默认值
		if (resid != -1)
		{
			try
			{
				if (tempString == null)
				{
					// strStreamPointer is the id of the string that starts at the current stream
					// position, or -2 if there is none. Ids at or after it are reached by skipping
					// forward; earlier ids reopen the file.
					if (strStreamPointer == -2 || resid < strStreamPointer)
					{	
						//close stream
						if (strDataInputStream != null)
						{
							strDataInputStream.close();
							strDataInputStream = null;
						}
						
						InputStream is = resLoader.getClass().getResourceAsStream(strFileName);
						strDataInputStream = new DataInputStream(is);
						strDataInputStream.skipBytes(strPosIndex[resid]);
					}
					else
					{
						//set string offset
						strDataInputStream.skipBytes(strPosIndex[resid] - strPosIndex[strStreamPointer]);
					}
					
					// make byte read
					byte[] buffer = null;
					// A string ends where the next one begins, and the last one runs to the end of
					// the file.
					if((resid + 1) < strNum)
					{
						buffer = new byte[strPosIndex[resid+1] - strPosIndex[resid]];
					}
					else
					{
						if(dialogFileLength == 0)
						{
							dialogFileLength = 11362;
						}
						buffer = new byte[dialogFileLength - strPosIndex[resid]];
					}
					// A read may stop short, so reading goes on until the buffer is full or the file
					// ends.
					for (int got = 0, n; got < buffer.length
							&& (n = strDataInputStream.read(buffer, got, buffer.length - got)) > 0; got += n)
					{
					}
					tempString = new String(buffer,"UTF-8");
					
					//release buffer
					buffer = null;

					// active stream pointer
					if (resid < (strPosIndex.length - 1))
					{
						strStreamPointer = resid + 1;
					}
					else
					{
						strStreamPointer = -2;
					}

				}
				
				
				if (replacetxt != null)
				{
					// One replacement fills %U; several fill %0U, %1U and so on, each only once.
					if(replacetxt.length != 1)
					{
						for ( int i = 0 ; i < replacetxt.length; i++ )
						{
							tempString = replaceString(tempString, "%" + i + "U", replacetxt[i]) ;
						}
					}
					else
					{
						tempString = replaceString(tempString, "%U", replacetxt[0]) ;
					}
				}
			}
			catch ( IOException e )
			{
				System.out.println("read str error: "+e);
			}
		}
		return tempString;
	}// end of getReplacedString
}// end of class ResLoader
