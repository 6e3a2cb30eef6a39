/*
 * Tests the GalteTro applet by building it the way the standalone start does, sending synthetic
 * mouse and action events straight to its pieces and buttons, and then checking piece locations,
 * counter labels and button states. Each test picks its puzzle file through the puzzleFileName
 * system property. That property and System.err are process-wide, while each test works on an
 * applet of its own.
 */
package galtetro;

import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class GalteTroTest
{
    // The applet as the standalone start creates and initialises it, without its window.
    static GalteTro start(String puzzleFileName)
    {
      // The property stays set after this call, so a test that wants the default board must clear
      // it first, as the first test does.
      System.setProperty("puzzleFileName", puzzleFileName);
      GalteTro g = new GalteTro();
      // Marked standalone before init; the applet-host test leaves this unset and passes the file
      // name through a stub instead.
      g.isStandalone = true;
      g.init();
      return g;
    }

    // The player presses the piece, moves the mouse by (dx,dy) and releases it.
    static void drag(SliderPiece p, int dx, int dy)
    {
      // Coordinates are relative to the piece: the press at (5,5) is the reference, and only the
      // drag event carries the (dx,dy) offset. dispatchEvent runs the listeners on this thread, so
      // the caller can assert right after.
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 5+dx, 5+dy, 0, false));
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    static void click(Button b)
    {
      // Delivers the action directly, as a real click would, with the button label as the command.
      b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    static void mouse(Button b, int id)
    {
      // id selects the mouse event type, such as pressed, released or exited, for buttons that
      // react to the mouse itself rather than to actions.
      b.dispatchEvent(new MouseEvent(b, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    static void assertAt(GalteTro g, int piece, int x, int y)
    {
      assertEquals(new Point(x,y), g.puzzle.getPiece(piece).getLocation());
    }

    static void assertCounters(GalteTro g, int pieceMoves, int actions)
    {
      assertEquals("Piece moves: "+pieceMoves, g.movesLbl.getText());
      assertEquals("Actions: "+actions, g.actionsLbl.getText());
    }

    @Test
    public void startOpensTheDefaultBoardWithEveryControl()
    {
      System.clearProperty("puzzleFileName");
      // main opens a frame around the applet; the newest frame is taken to be that one, and
      // finally disposes it so the window doesn't outlive the test.
      GalteTro.main(new String[0]);
      Frame[] frames = Frame.getFrames();
      Frame frame = frames[frames.length-1];
      try
      {
        GalteTro g = (GalteTro)frame.getComponent(0);
        assertEquals(8, g.puzzle.pieces.length);
        assertAt(g, 0, 55, 15);
        assertAt(g, 7, 135, 135);
        assertCounters(g, 0, 0);
        assertEquals("GalteTro v1.3", g.versionLbl.getText());
        assertFalse(g.backBtn.isEnabled());
        assertFalse(g.forwardBtn.isEnabled());
        // The applet must be tall enough for the version label and wide enough for both the
        // forward button and the board.
        assertTrue(g.getHeight() >= g.versionLbl.getY()+g.versionLbl.getHeight());
        assertTrue(g.getWidth() >= g.forwardBtn.getX()+g.forwardBtn.getWidth());
        assertTrue(g.getWidth() >= g.puzzle.getWidth());
      }
      finally { frame.dispose(); }
    }

    @Test
    public void goalReachedWithSimilarPiecesSwapped()
    {
      GalteTro g = start("swap.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      // One drag is not enough to reach the goal, so no message panel exists yet.
      assertNull(g.msgPanel);
      drag(g.puzzle.getPiece(1), -40, 0);
      MsgPanel msg = g.msgPanel;
      assertEquals("Well done !", msg.lbl.getText());
      // In AWT a lower z-order index paints on top, so the message lies over the board.
      assertTrue(g.getComponentZOrder(msg) < g.getComponentZOrder(g.puzzle));
      click(msg.ok);
      // Dismissing both clears the field and hides the panel.
      assertNull(g.msgPanel);
      assertFalse(msg.isVisible());
    }

    @Test
    public void loadReadsTheBoardAndItsPieces()
    {
      GalteTro g = start("row.sbp");
      assertEquals(190, g.puzzle.getWidth());
      assertEquals(110, g.puzzle.getHeight());
      SliderPiece a = g.puzzle.getPiece(0), b = g.puzzle.getPiece(1), h = g.puzzle.getPiece(3);
      assertEquals("A", a.getCaption());
      assertEquals(Color.RED, a.getBackground());
      assertEquals(Color.BLUE, b.getBackground());
      // Piece 3 spans two cells across and one down.
      assertEquals(new Rectangle(95,55,80,40), h.getBounds());
      assertFalse(g.puzzle.getPiece(2).getHSliding());
      assertTrue(h.getHSliding() && !h.getVSliding());
      assertTrue(g.movesLbl.isVisible() && g.actionsLbl.isVisible());
    }

    @Test
    public void missingOrMalformedFileLeavesAnEmptyBoard()
    {
      // stderr is captured for both loads and restored in finally even if an assertion fails; the
      // messages are checked only after it is restored.
      PrintStream err = System.err;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setErr(new PrintStream(out, true));
      try
      {
        for (String name : new String[] {"missing.sbp", "broken.sbp"})
        {
          GalteTro g = start(name);
          assertEquals(0, g.puzzle.getComponentCount());
          assertCounters(g, 0, 0);
        }
      }
      finally { System.setErr(err); }
      assertTrue(out.toString().contains("ERROR: XML Puzzle definition file 'missing.sbp' not found."));
      assertTrue(out.toString().contains("ERROR: An exception occured during the XML puzzle file analysis."));
      assertTrue(out.toString().contains("SAXParseException"));
    }

    /**
     * Piece A starts at (15,15) and B at (55,15), as the reset test shows. A 120-pixel drag pushes
     * B until B's right edge reaches 175, leaving A at 95. Both pieces moved, so this counts as
     * two piece moves but only one action.
     */
    @Test
    public void dragPushesTheRowUntilTheBorder()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 120, 0);
      assertAt(g, 0, 95, 15);
      assertAt(g, 1, 135, 15);
      assertCounters(g, 2, 1);
      assertTrue(g.backBtn.isEnabled());
    }

    @Test
    public void slidingLibertyKeepsPiecesToTheirAxis()
    {
      GalteTro g = start("row.sbp");
      // Piece 2 has no horizontal liberty and piece 3 has no vertical one, so neither drag moves
      // anything or counts.
      drag(g.puzzle.getPiece(2), 40, 0);
      assertAt(g, 2, 15, 55);
      drag(g.puzzle.getPiece(3), 0, -40);
      assertAt(g, 3, 95, 55);
      drag(g.puzzle.getPiece(3), -40, 0);
      assertAt(g, 3, 55, 55);
      assertCounters(g, 1, 1);
    }

    @Test
    public void withoutIndirectPushAPieceCannotPush()
    {
      GalteTro g = start("nopush.sbp");
      // With no actions label, the moves label takes its place at y 80.
      assertFalse(g.actionsLbl.isVisible());
      assertEquals(80, g.movesLbl.getY());
      // Piece 0 cannot push its neighbour, so it stays, while piece 1 still moves freely.
      drag(g.puzzle.getPiece(0), 40, 0);
      assertAt(g, 0, 15, 15);
      drag(g.puzzle.getPiece(1), 40, 0);
      assertAt(g, 1, 95, 15);
    }

    @Test
    public void compactLinesMoveSquarePiecesFromTheEndOfALine()
    {
      GalteTro g = start("compact.sbp");
      assertFalse(g.movesLbl.isVisible());
      assertEquals(80, g.actionsLbl.getY());
      // Dragging piece 1 alone leaves it at 55, while dragging piece 0 moves it there and shifts
      // piece 1 to 95.
      drag(g.puzzle.getPiece(1), 40, 0);
      assertAt(g, 1, 55, 15);
      drag(g.puzzle.getPiece(0), 40, 0);
      assertAt(g, 0, 55, 15);
      assertAt(g, 1, 95, 15);

      // A frame of its own keeps room for 10 pieces, and the empty slots stay null.
      SliderFrame f = new SliderFrame();
      f.setCompactLines(true);
      f.pieces[0] = new SliderPiece();
      f.pieces[0].setBounds(15, 15, 40, 40);
      f.pieces[1] = new SliderPiece();
      f.pieces[1].setBounds(55, 15, 40, 40);
      // The pieces touch side by side, yet the one-cell step right is granted in full, and the
      // null slots past index 1 raise nothing.
      assertEquals(new Point(1, 0), f.authorizeMove(f.pieces[0], new Point(1, 0)));
    }

    @Test
    public void releaseSnapsToTheNearestCell()
    {
      GalteTro g = start("row.sbp");
      // 15+25 = 40 is past the midpoint between 15 and 55, so A snaps to 55 and pushes B. The next
      // drag ends at 55+15 = 70, which is nearer 55 than 95, so A snaps back and nothing is
      // counted.
      drag(g.puzzle.getPiece(0), 25, 0);
      assertAt(g, 0, 55, 15);
      assertAt(g, 1, 95, 15);
      drag(g.puzzle.getPiece(0), 15, 0);
      assertAt(g, 0, 55, 15);
      assertAt(g, 1, 95, 15);
      assertCounters(g, 2, 1);
    }

    @Test
    public void theSamePieceReleasedAgainContinuesItsAction()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      // A second drag of the same piece adds no new action, and no forward step appears; a
      // different piece then starts action two.
      drag(g.puzzle.getPiece(0), 40, 0);
      assertCounters(g, 2, 1);
      assertFalse(g.forwardBtn.isEnabled());
      drag(g.puzzle.getPiece(3), -40, 0);
      assertCounters(g, 3, 2);
    }

    @Test
    public void backAndForwardFollowThePositionStack()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      drag(g.puzzle.getPiece(3), -40, 0);
      // Each back step restores the previous action's position together with its counters; two
      // forward steps replay both actions.
      click(g.backBtn);
      assertAt(g, 3, 95, 55);
      assertCounters(g, 2, 1);
      assertTrue(g.backBtn.isEnabled() && g.forwardBtn.isEnabled());
      click(g.backBtn);
      assertAt(g, 0, 15, 15);
      assertCounters(g, 0, 0);
      assertFalse(g.backBtn.isEnabled());
      click(g.forwardBtn);
      click(g.forwardBtn);
      assertAt(g, 3, 55, 55);
      assertCounters(g, 3, 2);
      assertFalse(g.forwardBtn.isEnabled());
    }

    @Test
    public void movingToAStackedPositionJumpsToIt()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      drag(g.puzzle.getPiece(3), -40, 0);
      // Moving piece 3 back re-creates the position after the first action, so the game jumps to
      // that stacked entry. Its counters come back and the later position stays reachable through
      // forward.
      drag(g.puzzle.getPiece(3), 40, 0);
      assertCounters(g, 2, 1);
      assertTrue(g.forwardBtn.isEnabled());
      // Later in the stack: B then A moved; back to the start, A pushing B reaches the end.
      g = start("row.sbp");
      drag(g.puzzle.getPiece(1), 40, 0);
      drag(g.puzzle.getPiece(0), 40, 0);
      click(g.backBtn);
      click(g.backBtn);
      // A pushing B produces the same position as the stack's end, so the counters read 2 and 1,
      // the stack holds two positions and forward is disabled.
      drag(g.puzzle.getPiece(0), 40, 0);
      assertAt(g, 1, 95, 15);
      assertCounters(g, 2, 1);
      assertEquals(2, g.puzzle.getPosStackSize());
      assertFalse(g.forwardBtn.isEnabled());
    }

    @Test
    public void resetReturnsToTheInitialCells()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      click(g.resetBtn);
      assertAt(g, 0, 15, 15);
      assertAt(g, 1, 55, 15);
      assertCounters(g, 0, 0);
      // The single stack entry is the initial position.
      assertEquals(1, g.puzzle.getPosStackSize());
      assertFalse(g.backBtn.isEnabled() || g.forwardBtn.isEnabled());
    }

    @Test
    public void goalPreviewLastsWhileTheButtonIsHeld()
    {
      GalteTro g = start("row.sbp");
      drag(g.puzzle.getPiece(0), 40, 0);
      // Releasing and exiting the button must each end the preview.
      for (int leave : new int[] {MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_EXITED})
      {
        // While the button is held the board shows the goal: A at 95, pieces 1 and 3 hidden.
        mouse(g.showGoalBtn, MouseEvent.MOUSE_PRESSED);
        assertAt(g, 0, 95, 15);
        assertFalse(g.puzzle.getPiece(1).isVisible() || g.puzzle.getPiece(3).isVisible());
        mouse(g.showGoalBtn, leave);
        assertAt(g, 0, 55, 15);
        assertTrue(g.puzzle.getPiece(1).isVisible() && g.puzzle.getPiece(3).isVisible());
      }
    }

    @Test
    public void appletHostPassesItsParameters()
    {
      GalteTro g = new GalteTro();
      // The proxy stub answers only puzzleFileName and returns null for every other call, so other
      // parameters fall back to the default given to getParameter.
      g.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
          (proxy, method, args) -> method.getName().equals("getParameter") && args[0].equals("puzzleFileName") ? "swap.sbp" : null));
      g.init();
      assertEquals(2, g.puzzle.pieces.length);
      assertEquals("def", g.getParameter("other", "def"));
      assertTrue(g.getAppletInfo().startsWith("GalteTro v1.3"));
      assertEquals("puzzleFileName", g.getParameterInfo()[0][0]);
    }
}
