/*
 * Loads a sliding block puzzle from an XML resource and builds one SliderPiece per Piece element,
 * placed on a grid of smallPiecesDim pixel cells inside a border. It keeps piece-move and action
 * counters and an undo/redo stack of Position snapshots indexed by action count. pieceReleased
 * updates the counters and stack after each drag and folds a return to an earlier or later stored
 * layout back onto that entry. showGoal and restorePos temporarily display the goal layout.
 * Results go to the parent, which is cast to GalteTro.
 */
package galtetro;

import java.awt.Color;
import java.awt.Point;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Slider Puzzle: This class contains the puzzle.
 */
public class Puzzle extends SliderFrame
{
    private int         pieceMoves;
    private int         actions;
    /**
     * Column and line, as x and y, of each piece's starting cell; the arrays here share the index
     * of pieces.
     */
    private Point[]     initialPos;
    /**
     * A value of (-1,-1) marks a piece that has no goal cell.
     */
    private Point[]     goalPos;
    /**
     * Pixel locations that showGoal saves and restorePos puts back.
     */
    private Point[]     memoPos;
    private boolean     goalPosShown = false;
    /**
     * Entry k is the Position after k actions; the current layout is at index actions, and entries
     * beyond it serve Forward.
     */
    private Vector      posStack;

//-------------------------------------------------------------------------
// Puzzle(String)
//-------------------------------------------------------------------------
    public Puzzle(String aPuzzleFileName)
    {
      // The defaults are a 15 pixel border and 40 pixel cells.
      this(aPuzzleFileName, 15, 40); 
    }

//-------------------------------------------------------------------------
// Puzzle(String,int,int)
//-------------------------------------------------------------------------
  public Puzzle(String aPuzzleFileName, int aBorderWidth, int aSmallPiecesDim)
  {
    super();
    
    setLayout(null);

    // Init local variables
    if (aBorderWidth<6) aBorderWidth = 6;
    // The border is never under 6 pixels.
    borderWidth = aBorderWidth;
    smallPiecesDim = aSmallPiecesDim;    
    int  puzzleWidth = 0;
    int  puzzleHeight = 0;
    int  piecesCount = 0;

    // Load from the XML file the puzzle size, pieces size, locations and colors
    System.err.println("Puzzle.java Special Test version 1.2+");
    URL    url = null;
    // The name is resolved relative to the galtetro package path, so ../ points to the folder
    // above it; an exception leaves url null and leads to the not found branch.
    try { url = getClass().getResource("../"+aPuzzleFileName); } catch (Exception e) {}
      
    if (url!=null)
    {
      try  // Try to load the XML_Puzzle_Definition_File
      {
        // Outputting to the Java Console
        System.err.println("Loading puzzle definition from '"+url.toString()+"'");
        
        // Initialize XML classes
        DocumentBuilderFactory documentBuilderFactory=null;
        try
        {
          documentBuilderFactory = DocumentBuilderFactory.newInstance();
        }
        catch (Exception e)
        {
          System.err.println("ERROR: Unable to create a new instance of DocumentBuilderFactory");
          e.printStackTrace();
        }
        // Non-validating and namespace-unaware; the features below turn off external entities and
        // DTD loading, and a parser that lacks one of them throws, which is ignored.
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setNamespaceAware(false);                
        // Do not resolve external entities or external DTDs
        try
        {
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (Exception e) {}
        DocumentBuilder  documentBuilder = documentBuilderFactory.newDocumentBuilder();

        InputStream  is = url.openStream();
        Document     doc = null;
        // The stream is closed even when parsing throws.
        try { doc = documentBuilder.parse(is); } finally { is.close(); }

        if (doc!=null)
        {
          Element      root = doc.getDocumentElement();
          String       sW = root.getAttribute("Width");
          String       sH = root.getAttribute("Height");
          // A missing attribute comes back as an empty string, which makes parseInt throw; the
          // outer catch reports it.
          puzzleWidth = Integer.parseInt(sW);
          puzzleHeight = Integer.parseInt(sH);
          // With the defaults, Width 4 and Height 5 give a 190 by 230 panel (30+4*40 by 30+5*40).
          setSize( 2*borderWidth+puzzleWidth*smallPiecesDim, 2*borderWidth+puzzleHeight*smallPiecesDim);

          boolean  ipa = true;
          // The test is case sensitive, so indirect pushing stays on unless the attribute is
          // exactly False, and CompactLines turns on only for exactly True.
          if (root.getAttribute("IndirectPushAllowed").compareTo("False")==0)  ipa = false;
          setIndirectPushingAllowed(ipa);

          boolean  cl = false;
          if (root.getAttribute("CompactLines").compareTo("True")==0)  cl = true;
          setCompactLines(cl);

          // Piece elements are returned in document order at any depth, and that order becomes
          // each piece's index.
          NodeList     nl = root.getElementsByTagName("Piece");      
          piecesCount = nl.getLength();

          pieces      = new SliderPiece[piecesCount];
          initialPos = new Point[piecesCount];
          goalPos    = new Point[piecesCount];
          memoPos    = new Point[piecesCount];
          for (int i=0; i < pieces.length; i++)
          {
            pieces[i] = new SliderPiece();
            add(pieces[i]);

            Node        pieceNode = nl.item(i);
            Element     pieceElement = (Element)pieceNode;

            int         W = Integer.parseInt(pieceElement.getAttribute("Width"));
            int         H = Integer.parseInt(pieceElement.getAttribute("Height"));
            int         lColor = Integer.parseInt(pieceElement.getAttribute("Color"));
            // The low byte is red, the next is green and the third is blue; for example 65280
            // gives R=0, G=255, B=0.
            int         R = lColor&255;lColor = lColor>>8;
            int         G = lColor&255;lColor = lColor>>8;
            int         B = lColor&255;
            Color       color = new Color(R,G,B);

            pieces[i].setBackground(color);
            pieces[i].setCaption(pieceElement.getAttribute("Caption"));
            boolean  hSliding = true;
            // Each sliding direction is allowed unless it is explicitly False.
            if (pieceElement.getAttribute("HSliding").compareTo("False")==0)  hSliding = false;
            boolean  vSliding = true;
            if (pieceElement.getAttribute("VSliding").compareTo("False")==0)  vSliding = false;
            pieces[i].setSlidingLiberty(hSliding,vSliding);

            NodeList initialPos_nl = pieceElement.getElementsByTagName("InitialPos");
            // Only the first InitialPos is used; if none exists, getAttribute on null throws, and
            // the outer catch reports it.
            Node initialPosNode = initialPos_nl.item(0);
            Element initialPosElement = (Element)initialPosNode;
            int L = Integer.parseInt(initialPosElement.getAttribute("Line"));
            int C = Integer.parseInt(initialPosElement.getAttribute("Col"));

            initialPos[i] = new Point(C,L);
            
            NodeList  goalPos_nl = pieceElement.getElementsByTagName("GoalPos");
            Node      goalPosNode = goalPos_nl.item(0);
            if (goalPosNode != null)
            {
              Element goalPosElement = (Element)goalPosNode;
              L = Integer.parseInt(goalPosElement.getAttribute("Line"));
              C = Integer.parseInt(goalPosElement.getAttribute("Col"));
            }
            else
            {
              // Without a GoalPos, the piece is hidden in the goal view and skipped by
              // goalReached.
              L = -1;
              C = -1;
            }
            
            goalPos[i] = new Point(C,L);
            memoPos[i] = new Point(0,0);
            
            // C and L hold the goal cell here, but resetP at the end of the constructor moves
            // every piece to its initial cell, so only the size of W by H cells lasts; a 2 by 1
            // piece is 80 by 40 pixels.
            pieces[i].setBounds(borderWidth+C*smallPiecesDim,borderWidth+L*smallPiecesDim,W*smallPiecesDim,H*smallPiecesDim);
          }

          System.err.println("Puzzle successfully loaded.");
        }
        else
          System.err.println("ERROR parsing the XML puzzle file.");
      }
      catch (Exception e)
      {
        System.err.println("ERROR: An exception occured during the XML puzzle file analysis.");
        e.printStackTrace();
      }
    }
    else
      System.err.println("ERROR: XML Puzzle definition file '"+aPuzzleFileName+"' not found.");

    // Set the pieces in their initial position
    resetP();
    resetActionsAndPieceMoves();
  }

//-------------------------------------------------------------------------
// resetP()
//-------------------------------------------------------------------------
    public void resetP()
    {
      for (int i=0; i < pieces.length; i++)
        if (pieces[i] != null)
          pieces[i].setLocation(borderWidth+(int)initialPos[i].getX()*smallPiecesDim,borderWidth+(int)initialPos[i].getY()*smallPiecesDim);

      // Reset the moves and actions count
      resetActionsAndPieceMoves();      
    }

//-------------------------------------------------------------------------
// setToPos(Position)
//-------------------------------------------------------------------------
public void setToPos(Position pos)
  {
    for (int i=0; i < pieces.length; i++)
      if (pieces[i] != null)
      {
        // Pieces are made visible again in case the goal view had hidden some.
        pieces[i].setLocation(borderWidth+(int)pos.getPiecePosCL(i).getX()*smallPiecesDim,borderWidth+(int)pos.getPiecePosCL(i).getY()*smallPiecesDim);
        pieces[i].setVisible(true);
      }

    actions = pos.getActions();
    pieceMoves = pos.getPieceMoves();
    setLastReleasedPiece(pos.getLastReleasedPiece());
    // Clears the location-changed flags, so this jump is not counted as a move on the next
    // release.
    piecesLocationsChanged();

    // There is no parent during construction, so the report is skipped then.
    if (getParent()!=null)
    {
      ((GalteTro)getParent()).writeMovesAndActions(pieceMoves,actions);
    }
    
    checkGoalReachedMsg();
}

//-------------------------------------------------------------------------
// back()
//-------------------------------------------------------------------------
public void back()
  {
    // The previous action's layout is entry actions-1; at actions 3, Back loads entry 2.
    if (actions>0 && posStack.size()>=actions+1)
        {
          Position pos = (Position)posStack.get(actions-1);
          if (pos!=null) setToPos(pos);
        }
}

//-------------------------------------------------------------------------
// forward()
//-------------------------------------------------------------------------
public void forward()
  {
    // Forward loads entry actions+1 only when the stack holds it.
    if (posStack.size()>actions+1)
        {
          Position pos = (Position)posStack.get(actions+1);
          if (pos!=null) setToPos(pos);
        }
}

//-------------------------------------------------------------------------
// showGoal()
//-------------------------------------------------------------------------
    public void showGoal()
    {
      // The guard keeps a repeated show from overwriting memoPos with the goal layout.
      if (!goalPosShown)
      {
        goalPosShown = true;
        for (int i=0; i < pieces.length; i++)
        if (pieces[i] != null)
        {
          // Saves the pixel location so that restorePos can put the piece back exactly.
          memoPos[i].setLocation(pieces[i].getLocation());
          if ((int)goalPos[i].getX()==-1)
            pieces[i].setVisible(false);
          else        
            pieces[i].setLocation(borderWidth+(int)goalPos[i].getX()*smallPiecesDim,borderWidth+(int)goalPos[i].getY()*smallPiecesDim);
        }
      }
    }

//-------------------------------------------------------------------------
// restorePos()
//-------------------------------------------------------------------------
    public void restorePos()
    {
      if (goalPosShown)
      {
        goalPosShown = false;
        for (int i=0; i < pieces.length; i++)
        if (pieces[i] != null)
        {
          pieces[i].setVisible(true);

          pieces[i].setLocation(memoPos[i].getLocation());
        }
      }
    }

//-------------------------------------------------------------------------
// goalReached()
//-------------------------------------------------------------------------
    public boolean goalReached()
    {
      // goalEmpty makes a puzzle whose pieces all lack goals never count as solved.
      boolean reached = true, goalEmpty = true;

      for (int i=0; i < pieces.length && reached; i++)
      {
        if (pieces[i]!=null && goalPos[i].x!=-1)
        {
          goalEmpty = false;
          boolean found = false;

          for (int j=0; j<pieces.length && !found; j++)
          {
            if (pieces[j] != null)
            {
              // Similar pieces are interchangeable: the goal cell of piece i is met if any piece
              // similar to it sits there, compared in pixels.
              if (pieces[j].isSimilarTo(pieces[i]))
                found =
                  pieces[j].getX()==borderWidth+goalPos[i].x*smallPiecesDim && 
                  pieces[j].getY()==borderWidth+goalPos[i].y*smallPiecesDim;              
            }
          }

          // Not found => Goal not reached yet
          reached = found;
        }
      }
      
      return reached && !goalEmpty;
    }

//-------------------------------------------------------------------------
// pieceReleased(SliderPiece)
//-------------------------------------------------------------------------
    public void pieceReleased(SliderPiece RP)
    {
      // The base class handles the release first; the bookkeeping below then uses the pieces' new
      // locations.
      super.pieceReleased(RP);

      // Look if some pieces have been moved
      int changes = 0;
      for (int i=0; i < pieces.length; i++)
      {
        SliderPiece P = pieces[i];
        // Counts pieces whose location changed since the flags were last reset;
        // piecesLocationsChanged calls the same method to reset them.
        if (P!=null && P.locationChanged())  changes++;
      }
      if (changes!=0)            // The pieces have been moved
      {
        // The current entry is the base; the entry before it is needed when the release continues
        // the same action.
        Position previousPos = (Position)posStack.get(actions);
        Position prevPrevPos = null;
        if (actions>0)
          prevPrevPos = (Position)posStack.get(actions-1);
        Position pos = new Position(this);
        // Releasing a piece other than the one in the current entry starts a new action. Releasing
        // the same piece again folds the move into the current action and recounts from
        // prevPrevPos; for example, after [P0, P1 by piece A], another drag of A keeps actions at
        // 1 and counts the pieces that differ from P0.
        boolean newAction = pos.computeChanges(previousPos,prevPrevPos);
        actions = pos.getActions();
        pieceMoves = pos.getPieceMoves();
        
        // Determine which position to use
        previousPos = (Position)posStack.get(actions-1);
        prevPrevPos = null;
        if (actions>1)
          prevPrevPos = (Position)posStack.get(actions-2);
        
        // Looks for the same layout already in the stack, with similar pieces counted as equal.
        int a = findPosInStack(pos); 
        if (a>=0)
        {
          // The layout was stored later on the redo path, so the entries in between are cut out.
          if (a>actions)
          {
            // The position has been reached later in the stack
            Position posA = (Position)posStack.get(a);
            Position posNextA = null;
            if (a+1 < posStack.size())
            {
              // Use posNextA if it was reached with the same released piece
              posNextA = (Position)posStack.get(a+1);
              // When the next entry was reached by releasing the same piece, that entry becomes
              // the match instead.
              if (posNextA.getLastReleasedPiece() == pos.getLastReleasedPiece())
              { 
                posA = posNextA;
                pos = posA;
                a = a+1;
              }  
            }

            // deltaActions and deltaPieceMoves set informative variables    
            int deltaActions = posA.getActions()-actions;  
            int deltaPieceMoves = posA.getPieceMoves()-pieceMoves;
            int b = actions;
            // Removing a-b entries at index b shifts old entry a down to b; with size 6, a = 4 and
            // b = 2, s is 4, and entries 2 and 3 go.
            int s = posStack.size() - (a-b);

            // Remove the skipped positions between b and a
            while (posStack.size()>s)
                posStack.removeElementAt(b);

            // Recompute the counters of the remaining positions from b on
            for (int i=b; i<posStack.size();)
            {
              posA = (Position)posStack.get(i);

              // Recomputes each remaining entry's counters from the two entries before it, so the
              // counts stay consistent after the cut.
              newAction = posA.computeChanges(previousPos,prevPrevPos);
              
              i++;
              previousPos = (Position)posStack.get(i-1);
              prevPrevPos = null;
              if (i>1)
                prevPrevPos = (Position)posStack.get(i-2);
            }
            
            // Go to the position of the current action
            a = actions;
          }
          
          // Go to the position found in the stack
          setToPos((Position)posStack.get(a));
        }
        else
        // Reached a new position => truncate the undo/redo stack on a new action
        if (newAction)
        {
          // A new layout on a new action drops every redo entry past it; with actions 3 and size
          // 6, the stack shrinks to 4 and entry 3 is replaced.
          posStack.setSize(actions+1);
          posStack.set(actions, pos);
        }
        else
        {
          // A continued action overwrites the current entry and keeps the entries after it.
          posStack.set(actions, pos);
        }
          
        ((GalteTro)getParent()).writeMovesAndActions(pieceMoves,actions);
        // Shows the success message, or closes one that no longer applies.
        checkGoalReachedMsg();
      }        
    }


//-------------------------------------------------------------------------
// checkGoalReachedMsg()
//-------------------------------------------------------------------------
public void checkGoalReachedMsg()
  {
    // The parent must be a GalteTro.
    if (goalReached())
        ((GalteTro)getParent()).showMsg("Well done !");
    else
        ((GalteTro)getParent()).closeMsg();
}

//-------------------------------------------------------------------------
// getPieceMoves()
//-------------------------------------------------------------------------
    public int getPieceMoves()
    {
      return pieceMoves;
    }

//-------------------------------------------------------------------------
// getActions()
//-------------------------------------------------------------------------
    public int getActions()
    {
      return actions;
    }

//-------------------------------------------------------------------------
// getPosStackSize()
//-------------------------------------------------------------------------
public int getPosStackSize()
  {
    return posStack.size();
}

//-------------------------------------------------------------------------
// findPosInStack(Position)
//-------------------------------------------------------------------------
public int findPosInStack(Position p)
  {
    // A linear search that returns the first matching index, or -1 when none matches.
    int i=0;
    boolean found = false;
    
    while (!found && i<posStack.size())
    {
      if (((Position)posStack.get(i)).isEqualTo(p,this))
        found = true;
      else
        i++;
    }

    if (found)
      return i;
    else 
      return -1;
  }

//-------------------------------------------------------------------------
// piecesLocationsChanged()
//-------------------------------------------------------------------------
public void piecesLocationsChanged()
  {
    // Reset the location-changed state of every piece
    for (int i=0; i < pieces.length; i++)
    {
      SliderPiece P = pieces[i];
      if (P!=null)
          P.locationChanged();
    }
}

//-------------------------------------------------------------------------
// resetActionsAndPieceMoves()
//-------------------------------------------------------------------------
    public void resetActionsAndPieceMoves()
    {
      // Counters and last piece must be reset before the Position snapshot below, which copies
      // them.
      actions    = 0;
      pieceMoves = 0;
      setLastReleasedPiece(null);

      piecesLocationsChanged();

      // A fresh stack discards all undo history, leaving only entry 0 for the current layout.
      posStack = new Vector();
      posStack.clear();
      posStack.setSize(actions+1);
      posStack.set(actions,new Position(this));

      // The parent is missing while the constructor runs, so only later resets report to the
      // applet.
      if (getParent()!=null)
      {
        ((GalteTro)getParent()).writeMovesAndActions(pieceMoves,actions);
      }
    }
}
