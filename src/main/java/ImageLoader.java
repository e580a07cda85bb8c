/*
 * Loads images and data streams from the /res/ resource folder. PNG names go straight to the
 * platform image decoder, while .mi files are paletted multi-part images that loadImageFrames
 * decodes into RGB images; the one-argument loadImage takes the .mi route and returns part 0
 * decoded with palette 0. Errors in the single-image and stream paths are appended to
 * ProgressScreen.defaultText and yield null, whereas part decoding rethrows. readChunkLength and
 * lookupEntry read indexed binary tables from streams opened by openResource.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
	private static String resourcePath = "/res/";

	private ImageLoader()
	{
	}

	public static Image loadImage(String name)
	{
		int format = 1;
		return loadImageOfType(name, format, 0);
	}

	public static Image loadImage(String name, int format)
	{
		return loadImageOfType(name, format, 0);
	}
	
	private static Image loadImageOfType(String name, int format, int index)
	{
		String suffix = "";

		switch(format)
		{
			case IMAGE_FORMAT_PNG:
				suffix = ".png";
				break;
			case IMAGE_FORMAT_MI: 
				suffix = ".mi";
				break;
			default:
		}	
		
		Image image = null;
		
		try
		{
			switch(format)
			{
			case IMAGE_FORMAT_PNG:
				image = Image.createImage(resourcePath + name + suffix);
				break;
			case IMAGE_FORMAT_MI:
				// Every part is decoded with palette 0 and only the one at index is kept, so an
				// index past the part count throws and ends up in the error text.
				image = loadImageFrames(name + suffix, 0)[index];
				break;
			default:
				break;
			}
		}
		catch(Exception ex)
		{
			ProgressScreen.defaultText += "000[error]:filename = " + name + suffix + ex.toString();
		}
		
		return image;
	}

	public static Image[] loadImageFrames(String name, int paletteIndex)
	{
		Image[] images = null;
		
        try
		{
			DataInputStream dataInputStream = openResource(name);

			int count = dataInputStream.readUnsignedByte();
			// The stored byte is the palette length minus one, so 0 to 255 map to 1 to 256
			// colours.
			int paletteSize = dataInputStream.readUnsignedByte() + 1;
 
			int[][] palettes = new int[count][paletteSize];
			
			for(int index = 0, limit = count; index < limit; ++index)
			{
				for(int i = 0, numColors = paletteSize; i < numColors; ++i)
				{
					palettes[index][i] = dataInputStream.readInt();
				}				
			}
			
			// After the palettes come a mask flag, the part count, a width and height pair per
			// part, the buffer size and partCount + 1 offsets whose differences give each part's
			// byte length.
			boolean maskEnabled = dataInputStream.readBoolean();
			int partCount = dataInputStream.readUnsignedByte();
			// 每个部件的尺寸
			int[] partSizes = new int[partCount << 1];
			
			for(int i = 0, limit = partCount; i < limit; ++i)
			{
				partSizes[i << 1] = dataInputStream.readUnsignedShort();
				partSizes[(i << 1) + 1] = dataInputStream.readUnsignedShort();				  
			}
		
			final int total = dataInputStream.readInt();
			// 每个部件在总数据中起始位置
			int[] partStart = new int[partCount + 1];
			
			for(int i = 0, limit = partCount + 1; i < limit; ++i)
			{
				partStart[i] = dataInputStream.readInt();				
			}
			
			images = new Image[partCount];
			// One buffer of total ints serves every part, so it must hold the largest part; each
			// image is built from it before the next part overwrites it.
			int[] data = new int[total];
 
			for (int i = 0, limit = partCount; i < limit; ++i)
			{
				// With a mask each pixel takes two bytes, a palette index and an alpha, so a
				// 40-byte span holds 20 pixels.
				int size = maskEnabled ? ((partStart[i + 1] - partStart[i]) / 2) : (partStart[i + 1] - partStart[i]);
				
				for (int j = 0, dataSize = size; j < dataSize; ++j)
				{
					data[j] = 0x00;
					
					int index		= dataInputStream.readUnsignedByte();
					data[j]	= palettes[paletteIndex][index];
					
					if(maskEnabled)
					{
						// A palette colour of exactly 0xFFFFFF keeps alpha 0 and is transparent,
						// since processAlpha is true; its alpha byte is still read to keep the
						// stream aligned. Other colours take the stored byte as their top eight
						// bits.
						if(data[j] != 0xFFFFFF)
						{
							data[j]	&= 0xFFFFFF;
							data[j] |= dataInputStream.readUnsignedByte() << 24;
						}
						else
						{
							dataInputStream.readUnsignedByte();
						}
					}
				}
				
				int width = partSizes[i << 1], height = partSizes[(i << 1) + 1];
				images[i] = Image.createRGBImage(data, width, height, true);
			}
			dataInputStream.close();
		}
        catch (Throwable t)
		{
			// Passes on whatever failed, checked or not, without a throws clause on this method.
			throw rethrow(t);
		}
		
		return images;
	}
		
	public static DataInputStream openResource(String name)
	{
		DataInputStream dataInputStream = null;
		
		try
		{ 
			// The path is absolute, so name resolves under /res/ of the application's resources;
			// on error the message goes to the progress text and null is returned.
			dataInputStream = new DataInputStream(name.getClass().getResourceAsStream(resourcePath + name));
		}
		catch (Exception ex)
		{
			ProgressScreen.defaultText += "111[error]:filename = " + name + ex.toString();
		}
		
		return dataInputStream;
	}

	// Reads an offset table, positions the stream at entry idx and returns the entry's length.
	public static int readChunkLength(DataInputStream dis, int idx) throws IOException {
		// The table holds total + 1 int offsets counted from its end: for total = 3 and idx = 1 it
		// skips 4 bytes, reads entries 1 and 2, skips 4 more past entry 3, then skips off bytes to
		// the chunk.
		int total = dis.readUnsignedShort();
		dis.skip(idx << 2);
		int off = dis.readInt();
		int len = dis.readInt() - off;
		dis.skip(((total - idx - 1) << 2));
		dis.skip(off);
		return len;
	}

	/**
	 * 从myjad.bin中读取键对应的值，找不到时返回null
	 * @param key
	 * @return
	 */
	public static String lookupEntry(String key)
	{
		String result = null;

		try
		{
			final DataInputStream dataInputStream = openResource("myjad.bin");

			// The header is a block count and one entry count per block; their sum is the number
			// of key and value UTF pairs that follow.
			final int totalBlocks = dataInputStream.readShort();
			int totalResult = 0;

			for (int index = 0; index < totalBlocks; ++index)
			{
				totalResult += dataInputStream.readShort();
			}

			int idx = 0;
			while (idx < totalResult)
			{
				String name = dataInputStream.readUTF();

				if(key.equals(name))
				{
					result = dataInputStream.readUTF();
					break;
				}
				else
				{
					// The value is read and dropped so the next readUTF lands on a key.
					dataInputStream.readUTF();
				}
				++idx;
			}
			dataInputStream.close();
		}
		catch (Exception ex)
		{
		}

		// A read error before a match leaves result null.
		return result;
	}

	// 不声明受检异常地重新抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Format codes for loadImageOfType; the one-argument loadImage passes IMAGE_FORMAT_MI.
	 */
	private static final int IMAGE_FORMAT_PNG	= 0x00;
	private static final int IMAGE_FORMAT_MI	= 0x01;
}
