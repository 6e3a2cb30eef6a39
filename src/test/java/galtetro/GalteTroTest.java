package galtetro;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;

import org.junit.Test;

public class GalteTroTest
{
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
}
