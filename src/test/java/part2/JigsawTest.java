/*
 * Exercises the Jigsaw applet's Load, Split and Solve buttons and mouse dragging, checking its
 * panel's fields and pixels of the painted board. A JNLP service stub, installed once, hands Load
 * the PNG bytes held in chosen, so a test cancels a load by setting chosen to null. Before each
 * test a fresh picture of 5x5 coloured blocks is encoded and a new applet is initialised.
 * colour(i,j) gives each block's expected colour and cell(i,j) each grid cell's top-left corner,
 * and assertions sample board pixels 50 px into a 100 px piece.
 */
package part2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs, played on the applet as javaws starts it, under Xvfb; the test is only the host. */
public class JigsawTest {
	private static final int ORANGE = Color.ORANGE.getRGB();
	/** The picture file the host's dialog hands back next; null is a cancelled dialog. */
	private static byte[] chosen;
	private Jigsaw jigsaw;
	private DrawPuzzlePanel panel;

	@BeforeClass
	public static void setHost() {
		// The FileOpenService proxy reads chosen on each call, not at install time, so each test's
		// picture or a later null reaches Load; each of its methods returns null or a FileContents
		// whose getLength gives the byte count and whose other methods each return a fresh stream
		// over the bytes.
		Object files = host(FileOpenService.class, method -> {
			byte[] data = chosen;
			return data == null ? null : host(FileContents.class, call -> call.equals("getLength")
					? (Object) (long) data.length : new ByteArrayInputStream(data));
		});
		// Every method of the stub, lookup included, returns that one FileOpenService proxy,
		// whatever service is named.
		ServiceManager.setServiceManagerStub((ServiceManagerStub) host(ServiceManagerStub.class,
				method -> files));
	}

	/**
	 * Answers by method name alone, ignoring arguments; a primitive return such as getLength's
	 * must come back boxed as its exact type, hence the (Object)(long) cast above.
	 */
	private static Object host(Class<?> type, Function<String, Object> answer) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answer.apply(method.getName()));
	}

	@Before
	public void start() throws IOException {
		// a 250x250 picture of 5x5 blocks of 50 px, each its own colour, as a PNG file holds it
		BufferedImage picture = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
		// Block (i,j) starts at row 50i and column 50j, so block (1,3) fills x 150..199, y 50..99.
		Graphics g = picture.getGraphics();
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				g.setColor(new Color(colour(i, j)));
				g.fillRect(50 * j, 50 * i, 50, 50);
			}
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", file);
		chosen = file.toByteArray();
		// A new applet per test keeps moves from one test out of the next.
		jigsaw = new Jigsaw();
		jigsaw.init();
		panel = jigsaw.puzzlePanel;
	}

	private static int colour(int i, int j) {
		// Red grows with column and green with row, 40 apart from 30 to 190, with blue fixed, so
		// all 25 blocks differ; colour(2,1) is (70,110,128).
		return new Color(30 + 40 * j, 30 + 40 * i, 128).getRGB();
	}

	private static Point cell(int i, int j) {
		// Cells are 110 px apart from 10, so cell(4,4) is (450,450); a 100 px piece there has its
		// centre 50 px further on.
		return new Point(10 + 110 * j, 10 + 110 * i);
	}

	private BufferedImage paint() {
		// The image has the applet's size, so painting reaches every point the tests sample.
		BufferedImage board = new BufferedImage(1180, 690, BufferedImage.TYPE_INT_RGB);
		Graphics g = board.getGraphics();
		panel.paint(g);
		g.dispose();
		return board;
	}

	private void mouse(int id, int x, int y) {
		// Only the drag carries the left-button mask; press and release carry none, and every
		// event has click count 1.
		int buttons = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		panel.dispatchEvent(new MouseEvent(panel, id, 0, buttons, x, y, 1, false));
	}

	/** Presses at (x, y), drags to (toX, toY), where Swing paints the board, and releases there. */
	private void drag(int x, int y, int toX, int toY) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
		// The board is painted while the piece is held, before the release, as Swing would between
		// events.
		paint();
		mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
	}

	/** Loads and splits the picture and paints the board once; returns the piece laid on cell (0,0). */
	private Point split() {
		jigsaw.load.doClick();
		jigsaw.split.doClick();
		paint();
		// Puzzle points hold each piece's top-left corner, indexed [row][column]; the result has x
		// as column and y as row, so callers index [piece.y][piece.x].
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 4; j++) {
				if (panel.puzzlePoints[i][j].equals(cell(0, 0))) {
					return new Point(j, i);
				}
			}
		}
		throw new AssertionError("no piece on cell (0,0)");
	}

	private static void assertShowsPicture(BufferedImage board) {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// The 500x500 picture sits at (10,10), each 50 px block stretched to 100 px, so
				// block (4,4)'s centre is (460,460).
				assertEquals(colour(i, j), board.getRGB(10 + 100 * j + 50, 10 + 100 * i + 50));
			}
		}
		// Both points lie just outside the picture, which spans 10..509, so the board shows there.
		assertEquals(ORANGE, board.getRGB(9, 9));
		assertEquals(ORANGE, board.getRGB(510, 510));
	}

	@Test
	public void startShowsAnOrangeBoardAboveLoadSplitAndSolve() {
		assertEquals(1180, jigsaw.getWidth());
		assertEquals(690, jigsaw.getHeight());
		// The three buttons must be the bottom panel's only components, in this order.
		assertArrayEquals(new Component[] { jigsaw.load, jigsaw.split, jigsaw.solve },
				jigsaw.bottomPanel.getComponents());
		assertEquals(ORANGE, paint().getRGB(600, 300));
	}

	@Test
	public void loadShowsTheChosenPictureStretchedTo500x500() {
		jigsaw.load.doClick();
		assertEquals(500, panel.originalImage.getWidth());
		assertEquals(500, panel.originalImage.getHeight());
		assertShowsPicture(paint());
	}

	@Test
	public void cancelledLoadKeepsThePictureShownBeforeOrNone() {
		byte[] picture = chosen;
		chosen = null;
		jigsaw.load.doClick();
		// A cancel with nothing loaded leaves no picture; the later cancel must keep the loaded
		// one.
		assertNull(panel.originalImage);
		chosen = picture;
		jigsaw.load.doClick();
		chosen = null;
		jigsaw.load.doClick();
		assertShowsPicture(paint());
	}

	@Test
	public void splitLaysThePicturesSquaresShuffledOnTheGridCells() {
		split();
		assertEquals(4, panel.gridRows);
		assertEquals(4, panel.gridCols);
		BufferedImage board = paint();
		Set<Point> cells = new HashSet<>(), used = new HashSet<>();
		boolean inOrder = true;
		for (int i = 0; i <= 4; i++) {
			for (int j = 0; j <= 4; j++) {
				// Each piece must equal the 100x100 square cut from the stretched picture at its
				// row and column.
				for (int y = 0; y < 100; y++) {
					for (int x = 0; x < 100; x++) {
						assertEquals(panel.originalImage.getRGB(100 * j + x, 100 * i + y),
								panel.grid[i][j].getRGB(x, y));
					}
				}
				Point at = panel.puzzlePoints[i][j];
				// Wherever a piece lies, its centre shows its own block colour.
				assertEquals(colour(i, j), board.getRGB(at.x + 50, at.y + 50));
				cells.add(cell(i, j));
				used.add(at);
				inOrder &= at.equals(cell(i, j));
			}
		}
		// cells holds 25 distinct cells, so equal sets mean the pieces take every cell once;
		// inOrder false means at least one piece lies off its own cell.
		assertEquals(cells, used);
		assertFalse(inOrder);
		// After Split, (5,300), left of the first cell column, is no longer plain orange.
		assertNotEquals(ORANGE, board.getRGB(5, 300));
	}

	@Test
	public void splitWithNoPictureDoesNothing() {
		jigsaw.split.doClick();
		assertNull(panel.grid[0][0]);
		assertEquals(ORANGE, paint().getRGB(60, 60));
	}

	@Test
	public void aDraggedPieceFollowsTheCursorAndStaysWhereDropped() {
		// a click on the board before Split finds no piece
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		mouse(MouseEvent.MOUSE_RELEASED, 60, 60);
		Point piece = split();
		// (60,60) is inside the piece at cell (0,0), which spans 10..109.
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		mouse(MouseEvent.MOUSE_DRAGGED, 700, 280);
		// While dragged, the piece's corner follows the cursor, putting its centre at (750,330).
		assertEquals(colour(piece.y, piece.x), paint().getRGB(750, 330));
		mouse(MouseEvent.MOUSE_RELEASED, 700, 280);
		BufferedImage board = paint();
		assertEquals(colour(piece.y, piece.x), board.getRGB(750, 330));
		assertEquals(ORANGE, board.getRGB(60, 60));
	}

	@Test
	public void aPieceDroppedWithin20PxOfACellCornerSnapsIntoThatCellAndStays() {
		Point piece = split();
		// cell (4,4) has its corner at (445,445): 20 px off is not near enough
		drag(60, 60, 465, 465);
		assertEquals(new Point(465, 465), panel.puzzlePoints[piece.y][piece.x]);
		// cell (0,0), left empty, has its corner at (5,5)
		drag(560, 560, 24, 24);
		// The snap sets the corner exactly to cell(0,0), (10,10), not to the drop point.
		assertEquals(cell(0, 0), panel.puzzlePoints[piece.y][piece.x]);
		// painting again after the snapped release keeps the piece in the cell
		assertEquals(colour(piece.y, piece.x), paint().getRGB(60, 60));
		// dragged over cell (4,4)'s corner and on, it lands where it is dropped
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		// Passing within 20 px of cell (4,4)'s corner on the way does not snap the piece; the drop
		// point counts.
		mouse(MouseEvent.MOUSE_DRAGGED, 450, 450);
		paint();
		mouse(MouseEvent.MOUSE_DRAGGED, 700, 280);
		paint();
		mouse(MouseEvent.MOUSE_RELEASED, 700, 280);
		assertEquals(new Point(700, 280), panel.puzzlePoints[piece.y][piece.x]);
	}

	@Test
	public void solveDrawsEveryPieceInItsOwnCellToStay() throws Exception {
		// Solve is checked on screen too, so the applet goes into a real undecorated frame of its
		// own size.
		JFrame frame = new JFrame();
		frame.setUndecorated(true);
		frame.add(jigsaw);
		frame.setSize(1180, 690);
		frame.setVisible(true);
		try {
			Robot robot = new Robot();
			robot.waitForIdle();
			// with nothing split there is nothing to solve
			SwingUtilities.invokeAndWait(jigsaw.solve::doClick);
			SwingUtilities.invokeAndWait(this::split);
			robot.waitForIdle();
			SwingUtilities.invokeAndWait(jigsaw.solve::doClick);
			// Flushes pending drawing so the capture sees Solve's painting.
			Toolkit.getDefaultToolkit().sync();
			Point at = panel.getLocationOnScreen();
			// 560x560 from the panel's corner covers all 25 cells, the last ending at 550.
			BufferedImage screen = robot.createScreenCapture(new Rectangle(at.x, at.y, 560, 560));
			// the board painted again after Solve keeps the solved layout
			BufferedImage[] repainted = new BufferedImage[1];
			SwingUtilities.invokeAndWait(() -> repainted[0] = paint());
			for (BufferedImage board : new BufferedImage[] { screen, repainted[0] }) {
				for (int i = 0; i <= 4; i++) {
					for (int j = 0; j <= 4; j++) {
						// Piece (i,j) must sit in cell (i,j), both on screen and in a fresh paint.
						assertEquals(colour(i, j), board.getRGB(cell(i, j).x + 50, cell(i, j).y + 50));
					}
				}
			}
		} finally {
			// Disposing in finally closes the frame even when an assertion fails.
			frame.dispose();
		}
	}
}
