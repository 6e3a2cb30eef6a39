package galtetro;

import java.awt.Point;

/**
 * This class records a puzzle state.
 */
public class Position
{
    // The piece moves and the actions count
    private int          pieceMoves;
    private int          actions;
    // The piece locations (column and line)
    private Point[]      piecesPosCL;
    // The last released piece
    private SliderPiece  lastReleasedPiece;

//-------------------------------------------------------------------------
// Position - Constructor
//-------------------------------------------------------------------------
    public Position(int piecesCount)
  {
    super();

    // Each Point holds the column in x and the line in y; (-1,-1) stays for any null piece.
    piecesPosCL = new Point[piecesCount];
    for (int i=0; i<piecesPosCL.length; i++)
      piecesPosCL[i] = new Point(-1,-1);
    
    pieceMoves = 0;
    actions = 0;    
    lastReleasedPiece = null;
  }

//-------------------------------------------------------------------------
// Position - Constructor
//-------------------------------------------------------------------------
    public Position(Puzzle puzzle)
    {
      // Index i matches puzzle.pieces[i], so positions taken from the same puzzle can be compared
      // index by index.
      this(puzzle.pieces.length);
      
      for (int i=0; i<piecesPosCL.length; i++)
      {
        SliderPiece sp = puzzle.pieces[i];
        if (sp!=null)
            piecesPosCL[i].setLocation(sp.getCol(),sp.getLine());
      }
        
      pieceMoves = puzzle.getPieceMoves();
      actions = puzzle.getActions();
      lastReleasedPiece = puzzle.getLastReleasedPiece();      
  }

//-------------------------------------------------------------------------
// getPieceMoves()
//-------------------------------------------------------------------------
public int getPieceMoves()
  {
    return pieceMoves;
  }

//-------------------------------------------------------------------------
// setPieceMoves(int)
//-------------------------------------------------------------------------
public void setPieceMoves(int newValue)
  {
    pieceMoves = newValue;
  }

//-------------------------------------------------------------------------
// getActions()
//-------------------------------------------------------------------------
public int getActions()
  {
    return actions;
  }

//-------------------------------------------------------------------------
// setActions(int)
//-------------------------------------------------------------------------
public void setActions(int newValue)
  {
    actions = newValue;
  }

//-------------------------------------------------------------------------
// getPiecePosCL(int)
//-------------------------------------------------------------------------
  public Point getPiecePosCL(int index)
  {
    // Returns the stored Point itself, so a caller changing it changes this position.
    return piecesPosCL[index];
  }

//-------------------------------------------------------------------------
// getLastReleasedPiece()
//-------------------------------------------------------------------------
public SliderPiece getLastReleasedPiece()
  {
    return lastReleasedPiece;
  }

//-------------------------------------------------------------------------
// isEqualTo(Position, Puzzle)
//-------------------------------------------------------------------------
//    Check if the current position is equal to the position given as
// parameter. Similar pieces are interchangeable. The piecesPosCL array
// is not modified by this method.
//-------------------------------------------------------------------------
public boolean isEqualTo(Position p, Puzzle puzzle)
  {
    boolean equal = true;
    // For each piece i of p, any similar piece j here at the same cell counts as a match; the loop
    // stops at the first piece with no match. Both positions must come from the given puzzle,
    // since similarity is looked up by index there.
    for (int i=0; i<piecesPosCL.length && equal; i++)
    {
      if (piecesPosCL[i]!=null && p.piecesPosCL[i]!=null)
      {
        boolean found = false;

        for (int j=0; j<piecesPosCL.length && !found; j++)
        {
          if (piecesPosCL[j] != null)
          {
            if (puzzle.getPiece(j).isSimilarTo(puzzle.getPiece(i)))
                found =
                  piecesPosCL[j].getX()==p.piecesPosCL[i].getX() && 
                  piecesPosCL[j].getY()==p.piecesPosCL[i].getY();              
          }
        }
        
        // Not found
        equal = found;
      }
    }
    
    return equal;
  }


//-------------------------------------------------------------------------
// computeChanges(Position, Position)
//-------------------------------------------------------------------------
//    Compute the piece moves and actions count, from prevPos if the last
// released piece differs from prevPos's one, otherwise from prevPrevPos.
// Returns true if we begin a new action.
//-------------------------------------------------------------------------
public boolean computeChanges(Position prevPos, Position prevPrevPos)
  {
      // Compares piece references. Releasing another piece starts a new action. Releasing the same
      // piece again extends the current action.
      if (prevPos.getLastReleasedPiece()!=getLastReleasedPiece())
      {
        // New action

        actions = prevPos.getActions()+1;          
        // Example: prevPos has 3 actions and 5 moves, and two pieces changed cells; the result is
        // 4 actions and 7 moves.
        pieceMoves = prevPos.getPieceMoves();
        for (int i=0; i<piecesPosCL.length; i++)
          if (
              piecesPosCL[i].getX() != prevPos.piecesPosCL[i].getX() || 
              piecesPosCL[i].getY() != prevPos.piecesPosCL[i].getY()
             )
            pieceMoves++;          
        
        return true;
      }
      else
      {
        // New piece move in the same action

        actions = prevPrevPos.getActions()+1;          // cancel prevPos modifications
        pieceMoves = prevPrevPos.getPieceMoves();      // i.e. revert to prevPrevPos counters
        // Counting against prevPrevPos makes a piece dragged A to B and then B to C count as one
        // move, not two.
        for (int i=0; i<piecesPosCL.length; i++)
          if (              // count only piece moves corresponding to the current move, i.e. from prevPrevPos to current pos
              piecesPosCL[i].getX() != prevPrevPos.piecesPosCL[i].getX() || 
              piecesPosCL[i].getY() != prevPrevPos.piecesPosCL[i].getY()
             )
            pieceMoves++;          
        
        return false;
      }
  }
}
