/*
 * Builds the puzzle applet: a center DrawPuzzlePanel and three buttons whose listeners drive it.
 * Load reads a chosen file's bytes through the JNLP FileOpenService, scales the picture into a
 * fixed-size BufferedImage on the panel, and repaints it. Split cuts that image into tiles through
 * the panel, and Solve draws every tile at its grid cell. The panel's arrays are allocated here,
 * so init must run before the panel paints or handles the mouse.
 */
package part2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Jigsaw extends JApplet {
	private static final long serialVersionUID = 1L;
	public ImageIcon image;
	public DrawPuzzlePanel puzzlePanel;
	public Color bgColor = Color.ORANGE;
	public JButton load, split, solve;
	public JPanel bottomPanel;
	private static final int IMG_WDTH = 500;
	private static final int IMG_HGT = 500;
	
	@Override
    public void init() {
		this.setSize(1180, 690);
		puzzlePanel = new DrawPuzzlePanel(this);
		bottomPanel = new JPanel();
		load = new JButton("Load");
		split = new JButton("Split");
		solve = new JButton("Solve");
		
		// set up bottom panel
		bottomPanel.add(load);
		bottomPanel.add(split);
		bottomPanel.add(solve);
		add(bottomPanel, BorderLayout.SOUTH);
		
		// set up puzzle panel
		puzzlePanel.setSize(1180, 690);
		puzzlePanel.setBackground(bgColor);
		// paintComponent reads grid[0][0] on every paint, so this array must exist before the
		// panel is first drawn.
		puzzlePanel.grid = new BufferedImage[50][50];
		puzzlePanel.outlineGrid = new Point[1000][1000];
		puzzlePanel.puzzlePoints = new Point[1000][1000];
		add(puzzlePanel, BorderLayout.CENTER);
		//Listeners (buttons)
		load.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// loading
				try {
					FileOpenService fileOpenService = (FileOpenService) ServiceManager
							.lookup("javax.jnlp.FileOpenService");
					FileContents contents = fileOpenService.openFileDialog(null,
							null);
					// Reads the whole file into a buffer sized from the reported length before
					// building the icon from those bytes.
					byte[] imageData = new byte[(int) contents.getLength()];
					try (InputStream in = contents.getInputStream()) {
						in.readNBytes(imageData, 0, imageData.length);
					}
					image = new ImageIcon(imageData);
					convertToBufferedImage();
					puzzlePanel.repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		split.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				//If image isn't null
				if(puzzlePanel.originalImage != null) {
					//Split the image
					puzzlePanel.splitImage(puzzlePanel.getGraphics());
				}
			}
		});
		
		solve.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				//Get graphics
				Graphics2D g2d = (Graphics2D) puzzlePanel.getGraphics();
				//Solve panel
				puzzlePanel.solve(g2d);
				// getGraphics hands out a fresh context, so it is released once solve has drawn
				// with it.
				g2d.dispose();
			}
		});
		
	}

	/**
	 * Converts image icon to Buffered Image
	 */
	private void convertToBufferedImage() {
		// The fixed 500 by 500 size matches the panel's 100-pixel tiles exactly: 500 / 100 = 5
		// tiles per side, leaving gridRows and gridCols at 4, so getSubimage never reads past the
		// edge.
		puzzlePanel.originalImage = new BufferedImage(IMG_WDTH,
				IMG_HGT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = puzzlePanel.originalImage.createGraphics();
		g2d.drawImage(image.getImage(), 0, 0, IMG_WDTH, IMG_HGT, null);
		g2d.dispose();
	}
	
	
	

}
