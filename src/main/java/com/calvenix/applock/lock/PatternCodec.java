package com.calvenix.applock.lock;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cells are numbered row * 8 + column, so row 1, column 2 is 10: one character ('0' + number) per
 * cell, for grids of up to 8 x 8 (a factor of 3 made cells of larger grids collide).
 */
public abstract class PatternCodec 
{
	private static final int DIMENSION = 8;
	
	/**
	 * 
	 * @param pattern originalPattern
	 * @return encodedPattern
	 */
	public static String encode(List<PatternView.Cell> pattern)
	{
		// A null pattern encodes as the empty string.
		if(pattern==null)
			return "";
		
		int size = pattern.size();
		byte[] bytes = new byte[size];
		for(int i=0; i<size; i++)
		{
			PatternView.Cell cell = pattern.get(i);
			bytes[i] = (byte) ('0' + cell.row * DIMENSION + cell.column);
		}
		try 
		{
			return new String(bytes, "UTF-8");
		}catch(UnsupportedEncodingException e) 
		{
			return "";
		}
	}
	
	/* decode a pattern
	 * @param encodedPattern encodedPattern
	 * @return originalPattern
	 */
	public static List<PatternView.Cell> decode(String encodedPattern) 
	{
		List<PatternView.Cell> cellPattern = new ArrayList<PatternView.Cell>();
		int size = encodedPattern.length();
		int i=0;
		while(i<size)
		{
			// Each character is '0' plus the cell number; for example, ":" (10) decodes to row 1, column 2.
			int step = encodedPattern.charAt(i++) - '0';
			int row = step /DIMENSION;
			int column = step % DIMENSION;
			cellPattern.add(PatternView.Cell.of(row, column));
		}
		return cellPattern;
	}
}
