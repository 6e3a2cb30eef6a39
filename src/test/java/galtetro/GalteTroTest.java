package galtetro;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class GalteTroTest
{
    // The applet as the standalone start creates and initialises it, without its window.
    static GalteTro start(String puzzleFileName)
    {
      System.setProperty("puzzleFileName", puzzleFileName);
      GalteTro g = new GalteTro();
      g.isStandalone = true;
      g.init();
      return g;
    }

    // The player presses the piece, moves the mouse by (dx,dy) and releases it.
    static void drag(SliderPiece p, int dx, int dy)
    {
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 5+dx, 5+dy, 0, false));
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void startOpensTheDefaultBoardWithEveryControl()
    {
      System.clearProperty("puzzleFileName");
      GalteTro.main(new String[0]);
      Frame[] frames = Frame.getFrames();
      Frame frame = frames[frames.length-1];
      try
      {
        GalteTro g = (GalteTro)frame.getComponent(0);
        assertEquals(8, g.puzzle.pieces.length);
        assertEquals(new Point(55,15), g.puzzle.getPiece(0).getLocation());
        assertEquals(new Point(135,135), g.puzzle.getPiece(7).getLocation());
        assertEquals("Piece moves: 0", g.movesLbl.getText());
        assertEquals("Actions: 0", g.actionsLbl.getText());
        assertEquals("GalteTro v1.3", g.versionLbl.getText());
        assertFalse(g.backBtn.isEnabled());
        assertFalse(g.forwardBtn.isEnabled());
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
      assertNull(g.msgPanel);
      drag(g.puzzle.getPiece(1), -40, 0);
      MsgPanel msg = g.msgPanel;
      assertEquals("Well done !", msg.lbl.getText());
      assertTrue(g.getComponentZOrder(msg) < g.getComponentZOrder(g.puzzle));
      msg.ok.dispatchEvent(new ActionEvent(msg.ok, ActionEvent.ACTION_PERFORMED, "Ok"));
      assertNull(g.msgPanel);
      assertFalse(msg.isVisible());
    }
}
