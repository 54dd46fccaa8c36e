/*
 * Loads a tile map and the tile images it uses, then draws the visible window of 60 by 71 pixel
 * tiles at the current scroll offset. loadTileset fills the index grid, the map dimensions and the
 * tileUsed flags that loadTileImages reads, so it must run first. paint reads the same grid and
 * images, and clamps the shared scrollX and scrollY before drawing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TileMap
{
	Image[] tileImages;
	
	int screenWidth, screenHeight;
	
	int scrollX = 0;
	int scrollY = 0;
	
	int tileSlots = 32;
	
	int scrollsHorizontally = 0;
	int scrollsVertically = 0;
	
	/**
	 * One flag per tile slot, set to 1 for each index that appears in the loaded map.
	 */
	int tileUsed[] = new int[tileSlots];
	
	byte[] tileIndices = new byte[800];
	byte[] mapColumns = new byte[1];
	byte[] mapRows = new byte[1];
	
	public TileMap()
	{
		tileImages = new Image[tileSlots];
	}

	public void setScreenSize(int scWidth, int scHeight)
	{
		screenWidth = scWidth;
		screenHeight = scHeight;
	}
	
	void loadTileset(int setNum)
	{
		for(int g = 0; g < tileSlots; g++)
			tileUsed[g] = 0;
		
		try 
		{
			// Set file: one byte column count, one byte row count, then the tile indices
			InputStream setIn = getClass().getResourceAsStream("/sets/tile" + setNum + ".set");
			setIn.read(mapColumns, 0, 1);
			setIn.read(mapRows, 0, 1);
			setIn.read(tileIndices, 0, (mapColumns[0] * mapRows[0]));
			setIn.close();
			
			mapColumns[0] /= 4;
			mapRows[0] *= 4;
			
			scrollX = 0;
			// Starts the view at the bottom of the map: 10 rows give 710 - 497 = 213, and short
			// maps give 0.
			scrollY = Math.max(0, (mapRows[0]*71) -497);
			
			scrollsHorizontally = 0;
			scrollsVertically = 0;
			if(mapColumns[0] > 4)
				scrollsHorizontally = 1;
			
			if(mapRows[0] > 4)
				scrollsVertically = 1;
			
			for(int e = 0; e < (mapColumns[0] * mapRows[0]); e++)
				tileUsed[tileIndices[e]] = 1;
			
		} catch(Exception e){ }
	}
	
	void loadTileImages(int worldNum)
	{
		try
		{
			for(int u = 0; u < tileSlots; u++)
				if(tileUsed[u] == 1)
					tileImages[u] = Image.createImage("/nbkg" + worldNum + "/til" + u + ".png");
		}
		catch (IOException e) { }
	}
	
	void paint(Graphics g)
	{
		int i,j,k,l,startx,starty,col,row;
		
		if(scrollsHorizontally == 1)
		{
			if(scrollX < 0)
				scrollX = 0;
			// Keeps a five-tile-wide window inside the map; for example, 8 columns allow scrollX
			// up to 180.
			if(scrollX > ((mapColumns[0]-5)*60))
				scrollX = (mapColumns[0]-5)*60;
		}
		
		if(scrollsVertically == 1)
		{
			if(scrollY < 0)
				scrollY = 0;
			if(scrollY > ((mapRows[0]-5)*71))
				scrollY = (mapRows[0]-5)*71;
		}
		
		// With scrollX 130, drawing starts at column 2 with that tile's left edge at x -10.
		startx = -scrollX%60;
		starty = -scrollY%71;
		row = scrollY/71;
		col = scrollX/60;
		
		j = 0;
		i = startx;
		
		int limcol = 4;
		int limrow = 4;
		
		if(screenWidth <= 96)
			limcol = 3;
		
		if(screenHeight <= 96)
			limrow = 3;
		
		if(screenHeight <= 54)
			limrow = 2;
		
		// When scrolling is on, one extra row or column is drawn to cover the partial tiles at the
		// far edge.
		for(k = 0; k < limrow+scrollsVertically; k++)
		{
			l = row * mapColumns[0];
			for(j = 0; j < limcol+scrollsHorizontally; j++)
			{
				g.drawImage(tileImages[tileIndices[l+j+col]], i, starty, Graphics.TOP | Graphics.LEFT);
				i += 60;
			}
			
			i = startx;
			starty += 71;
			row++;
		}
	}
}
