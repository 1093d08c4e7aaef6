package part2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JPanel;

public class DrawPuzzlePanel extends JPanel {
	
	public BufferedImage originalImage;
	public BufferedImage[][] grid;
	public Point[][] outlineGrid;
	public Point[][] puzzlePoints;
	/**
	 * gridRows and gridCols hold the last index, not the count, so every loop over pieces runs to
	 * <= them. A 500x500 image gives 4 and 4, which is 25 pieces.
	 */
	public int gridRows = 0;
	public int gridCols = 0;
	/**
	 * move_x and move_y are the cursor position and the dragged piece's top-left corner. move_row
	 * and move_col select the piece. They start past the grid, and are set past it again on
	 * release, so no piece is treated as selected.
	 */
	public int move_x, move_y, move_col = gridCols + 10, move_row = gridRows + 10;
	boolean solved = false;
	boolean snapping = false;
	boolean firstDraw = true;
	boolean pieceMoving = false;
	private MouseHandler handler;
	private MouseMotionHandler motionHandler;
	public Color bgColor = Color.ORANGE;
	private static final long serialVersionUID = 1L;
	

	/**
	 * Class creates handler and motion handlers
	 * @param jigsaw
	 */
	public DrawPuzzlePanel(Jigsaw jigsaw) {
		super();
		handler = new MouseHandler();
		motionHandler = new MouseMotionHandler();
		this.addMouseListener(handler);
		this.addMouseMotionListener(motionHandler);
	}


	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		int x = 10;
		int y = 10;
		//If image is split draw grid and draw split images
		if(grid[0][0] != null) {		
			drawGrid(g2d);
			drawSplitImages(g2d);
		//If image is not split and isn't being dragged
		} else if (originalImage != null && !pieceMoving) {
			g.drawImage(originalImage, x, y, this);
		} 
		
	}
	
	/**
	 * Splits image into sub images
	 * @param g
	 */
	public void splitImage (Graphics g) {
		//For drawing the subimages
		int x = 0;
		int y = 0;
		//Width and height of subimage
		int w = 100;
		int h = 100;
		//Grid coordinates
		int i = 0;
		int j;
		//While the subimages haven't hit the edges of the image
		while (y < originalImage.getHeight()) {
			j = 0;
			while (x < originalImage.getWidth()) {
				grid[i][j] = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = grid[i][j].createGraphics();
				//Get subimage
				g2d.drawImage(originalImage.getSubimage(x, y, w, h), 0, 0, null);
				g2d.dispose();
				//Update grid sizes
				gridCols = j;
				//Move to next area of image
				x += w;
				j++;
			}
			x = 0;
			gridRows = i;
			y += h;
			i++;
		}
		repaint();
	}

	/**
	 * Brings puzzle back into original image location
	 * @param g2d
	 */
	public void solve(Graphics2D g2d) {
		//Nothing to solve until the image is split
		if (grid[0][0] == null) {
			return;
		}
		g2d.setBackground(bgColor);
		g2d.clearRect(0, 0, getWidth(), getHeight());
		drawGrid(g2d);
		//For each grid subimage, draw it at its correct location
		for (int i = 0; i <= gridRows; i++) {
			for (int j = 0; j <= gridCols; j++) {
				g2d.drawImage(grid[i][j], outlineGrid[i][j].x + 5, outlineGrid[i][j].y + 5, null);
				//Keep it there for the next repaint
				puzzlePoints[i][j] = new Point(outlineGrid[i][j].x + 5, outlineGrid[i][j].y + 5);
			}
		}
	}
	
	
	/**
	 * Draw grid into window
	 * @param g2d
	 */
	public void drawGrid (Graphics g2d) {
		//For positioning lines
		int x = 10;
		int y = 10;
		//As long as a split image exists
		if(grid[0][0] != null) {
			//If not already drawn, find points of grid to draw lines between
			if (firstDraw) {
				for (int i = 0; i <= gridRows; i++) {
					for (int j = 0; j <= gridCols; j++) {
						outlineGrid[i][j] = new Point(x - 5, y - 5);
						if(i == gridRows) {
							// The extra row and column give the closing lines. With gridCols 4,
							// the right edge is at x = 10 + 5*110 - 5 = 555.
							outlineGrid[gridRows + 1][j] = new Point(x - 5, y + 105);
						}
						x += 110; 
					}
					if(i == gridRows) {
						outlineGrid[gridRows + 1][gridCols + 1] = new Point(x - 5, y + 105);
					}
					outlineGrid[i][gridCols + 1] = new Point(x - 5, y - 5);
					x = 10;
					y += 110;
				}
			} 
				
			//Draw lines						
			for(int i = 0; i <= gridRows + 1; i++) {
				g2d.drawLine(outlineGrid[i][0].x, outlineGrid[i][0].y, 
						outlineGrid[i][gridCols + 1].x, outlineGrid[i][gridCols + 1].y);
			}
			
			//Draw lines						
			for(int i = 0; i <= gridCols + 1; i++) {
				g2d.drawLine(outlineGrid[0][i].x, outlineGrid[0][i].y, 
						outlineGrid[gridRows + 1][i].x, outlineGrid[gridRows + 1][i].y);
			}
			
		} 
		
	}
	
	
	public void drawSplitImages(Graphics2D g2d) {
		//If images have already been drawn onto screen, draw them where previously
		if (!firstDraw) { 
			for (int i = 0; i <= gridRows; i++) {
				for (int j = 0; j <= gridCols; j++) {
					// The selected piece is skipped here and drawn last at the cursor, so it shows
					// on top.
					if(i != move_row || j != move_col) { 
						g2d.drawImage(grid[i][j], puzzlePoints[i][j].x, puzzlePoints[i][j].y, this);
					}	
				}
			}
			//If there is an active piece that is moving draw it
			if (pieceMoving && move_row <= gridRows && move_col <= gridCols) {
				g2d.drawImage(grid[move_row][move_col], move_x, move_y, this);
				//If piece has been dragged near grid location, snap into place
				snapIntoPlace(g2d);
			}	
			
			//If images aren't on the screen
		} else {
			//Draw sub images randomly around the window
			firstDrawSplitImages(g2d);
		}
	}

	/**
	 * Piece snaps to correct location if dragged near
	 * @param g2d
	 */
	private void snapIntoPlace(Graphics2D g2d) {
		//Snaps only while the piece is near a corner
		snapping = false;
		//Check through grid
		for (int i = 0; i <= gridRows; i++) {
			for (int j = 0; j <= gridCols; j++) {
				//If piece is near the corner of the grid square
				if(move_x > outlineGrid[i][j].x && move_x < outlineGrid[i][j].x + 20 
						&& move_y > outlineGrid[i][j].y && move_y < outlineGrid[i][j].y + 20) {
					snapping = true;
					g2d.setBackground(bgColor); 
					g2d.clearRect(move_x, move_y, 100, 100);
					drawGrid(g2d);
					//Move picture to grid location
					g2d.drawImage(grid[move_row][move_col], outlineGrid[i][j].x + 5, 
							outlineGrid[i][j].y + 5, this);
					puzzlePoints[move_row][move_col].setLocation(
							outlineGrid[i][j].x + 5, outlineGrid[i][j].y + 5);
				}
			}
		}
	}

	/**
	 * Draw images randomly across screen
	 * @param g2d
	 */
	private void firstDrawSplitImages(Graphics2D g2d) {
		//Draw split image subimages 
		int x = outlineGrid[0][0].x + 5;
		int y = outlineGrid[0][0].y + 5;
		int pointsDrawn = 0;
		int [][] usedPoints = new int[gridRows + 1][gridCols + 1];
		Random r = new Random();
		boolean done = false;
		//Mark all points in grid as unused (0)
		for (int i = 0; i <= gridRows; i++) {
			for (int j = 0; j <= gridCols; j++) {
				usedPoints[i][j] = 0;
			 }
		}		
			 
		//While we haven't placed all sub images 
		while (!done) {
			//Get random grid points
			int randomRow = r.nextInt(gridRows + 1);
			int randomCol = r.nextInt(gridCols + 1);
			//If the grid points don't have a sub image drawn on them yet
			if (usedPoints[randomRow][randomCol] == 0) {
				//Draw sub image on screen
				g2d.drawImage(grid[randomRow][randomCol], x, y, this);
				//Put its coordinates in array of points
				puzzlePoints[randomRow][randomCol] = new Point(x, y);
				//The grid point has been used so change 0 to 1
				usedPoints[randomRow][randomCol] = 1;
				pointsDrawn++;
				//Next x coordinate
				x += 110;
				
				//If index is over screen size, go to next row
				if (x > 500) { 
					x = 10;
					y += 110;
				}
			} 
			
			if (pointsDrawn == (gridRows + 1) * (gridCols + 1)) {
				done = true;
			}
		}
		
		//Images have been drawn around screen
		firstDraw = false;
		
	}
	
	
	/**
	 * Logic for dragging pieces around screen
	 *
	 */
	public class MouseHandler extends MouseAdapter {
		
		//Get start point of dragging sub image
		@Override
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			move_x = e.getX();
			move_y = e.getY();
			
			for (int i = 0; i <= gridRows; i++) {
				for (int j = 0; j <= gridCols; j++) {
					//If x,y location is over sub image block it is set as current piece
					if(puzzlePoints[i][j] != null && e.getX() > puzzlePoints[i][j].x && e.getX() 
							< puzzlePoints[i][j].x + 100  && e.getY() > puzzlePoints[i][j].y 
							&&  e.getY() < puzzlePoints[i][j].y + 100) {
						move_row = i;
						move_col = j;
					}
				}	
			}
		}

		//Test to see if piece was placed near grid location
		@Override
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			int correctPlaces = 0;
			
			//If piece wasn't moved to a grid location and was just placed on screen
			if(!snapping) { 
				//Put the piece where it was released
				puzzlePoints[move_row][move_col] = e.getPoint(); 
			}
			//Set moves and snapping to false
			snapping = false;
			pieceMoving = false;
			//Set selected rows and columns out of bounds of array
			move_row = gridRows + 10;
			move_col = gridCols + 10;
			
			//Count the pieces that sit at their correct grid location
			for (int i = 0; i <= gridRows; i++) {
				for (int j = 0; j <= gridCols; j++) {
					// A piece counts as correct when it sits at its own cell plus the 5 pixel
					// offset used by snapping.
					if (puzzlePoints[i][j] != null && puzzlePoints[i][j].x - 5 == outlineGrid[i][j].x 
							&& puzzlePoints[i][j].y - 5 == outlineGrid[i][j].y) {
						correctPlaces++;
					}
				}
			}

		
		}
		
	}
		
	public class MouseMotionHandler extends MouseMotionAdapter {
		
		@Override
		public void mouseDragged(MouseEvent e) {
			//Piece is being dragged
			super.mouseDragged(e);
			// Each drag event repaints, and the piece's top-left corner follows the cursor.
			pieceMoving = true;
			//Position of sub image being dragged
			move_x = e.getX();
			move_y = e.getY();

			repaint();
		}
		
	}
	
}
