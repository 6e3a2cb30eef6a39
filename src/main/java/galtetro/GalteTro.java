/*
 * Runs a sliding block puzzle as an applet, or as a desktop window when started through main. init
 * reads the puzzle file name, then jbInit builds the board and places the buttons and counter
 * labels below it by absolute coordinates. Button events reach the Puzzle through adapter classes.
 * The Puzzle reports back through writeMovesAndActions, showMsg and closeMsg. Painting is double
 * buffered into an offscreen image, which invalidate discards so that it is rebuilt at the current
 * size.
 */
package galtetro;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GalteTro extends Applet
{
    /**
     * Selects where getParameter reads values from: system properties when true, applet parameters
     * when false.
     */
    boolean       isStandalone = false;
    Puzzle        puzzle;
    Image         offscreen;
    Button        resetBtn;
    Button        showGoalBtn;
    Button        backBtn;
    Button        forwardBtn;
    Label         movesLbl;
    Label         actionsLbl;
    String        version = "1.3";
    Label         versionLbl;
    String        puzzleFileName;
    /**
     * Holds the one message panel that can be open; null means none is shown, and closeMsg resets
     * it to null.
     */
    MsgPanel      msgPanel = null; 

//-------------------------------------------------------------------------
// main(String[]) - Standalone start, playing the browser's part
//-------------------------------------------------------------------------
    public static void main(String[] args)
    {
      GalteTro applet = new GalteTro();
      // Must be set before init so that getParameter reads system properties, for example
      // -DpuzzleFileName=..., instead of applet parameters.
      applet.isStandalone = true;
      Frame frame = new Frame(applet.getAppletId());
      frame.add(applet);
      // The puzzle only exists after init, so the preferred size below can only be computed after
      // this call.
      applet.init();
      applet.start();
      // The controls reach 77 pixels below the board and 165 pixels across.
      applet.setPreferredSize(new Dimension(Math.max(applet.puzzle.getWidth(),165),applet.puzzle.getHeight()+77));
      // pack sizes the frame from the preferred size set just above.
      frame.pack();
      frame.addWindowListener(new WindowAdapter()
      {
        // Closing the window ends the whole JVM.
        public void windowClosing(WindowEvent e) { System.exit(0); }
      });
      frame.setVisible(true);
    }

//-------------------------------------------------------------------------
// Get a parameter value
//-------------------------------------------------------------------------
    public String getParameter(String key, String def)
    {
      // In the applet case a missing parameter returns def; getParameter(key) runs twice when the
      // parameter is present.
      return isStandalone ? System.getProperty(key, def) : 
                            (getParameter(key) != null ? getParameter(key) : def);
    }

//-------------------------------------------------------------------------
// Initialize the applet
//-------------------------------------------------------------------------
    public void init()
    {
      // Load the parameters
      try  { puzzleFileName = getParameter("puzzleFileName", "Puzzle.sbp"); }
      catch (Exception e) {  e.printStackTrace(); }

      // Initialize the applet
      try { jbInit(); }
      catch(Exception e)  { e.printStackTrace(); }
    }

//-------------------------------------------------------------------------
// jbInit()
//-------------------------------------------------------------------------
    private void jbInit() throws Exception
    {
      // Informations (on System.err)
      try
      {
        // The fallback below covers the case where reading the property throws, such as a
        // SecurityException under an applet security manager.
        System.err.println(getAppletInfo()+" launched on java VM v"+System.getProperty("java.vm.version"));
      }
      catch (Exception e)
      {
        System.err.println(getAppletInfo()+" launched on java VM (unknown version)");
      }

      // Set the layout manager
        setLayout(null);

      // Create the GUI components
        puzzle = new Puzzle(puzzleFileName);
          add(puzzle);
          puzzle.setLocation(0,0);
          puzzle.setBackground(new Color(192,192,192));
        // The board sits at x = 0, so h is its bottom edge; with the default 15 pixel border and
        // 40 pixel cells, a 5 line board gives h = 30+200 = 230, which puts the Goal button at y =
        // 235.
        int h = (int)(puzzle.getBounds().getHeight()+puzzle.getBounds().getX());
        showGoalBtn = new Button("Goal");
          add(showGoalBtn);
          showGoalBtn.setBounds(5,h+5,50,30);
          // A mouse listener rather than an action listener lets a press show the goal and a
          // release restore the board, so the goal stays visible only while the button is held.
          showGoalBtn.addMouseListener(new galtetro.GalteTro_showGoalBtn_mouseAdapter(this));
        resetBtn = new Button("Reset");
          add(resetBtn);
          resetBtn.setBounds(5,h+40,50,20);
          resetBtn.addActionListener(new galtetro.GalteTro_resetBtn_actionAdapter(this));
        movesLbl = new Label("Piece moves: 0");
          add(movesLbl);
          movesLbl.setBounds(60,h+3,100,20);
        actionsLbl = new Label("Actions: 0");
          add(actionsLbl);
          actionsLbl.setBounds(60,h+18,100,20);
        versionLbl = new Label(getAppletId());
          add(versionLbl);
          versionLbl.setBounds(5,h+62,100,15);
          versionLbl.setVisible(true);
        // The Actions label shows only when indirect pushing is allowed, and Piece moves is hidden
        // for compact lines; when just one label remains, it moves to y = h+10, between the two
        // rows.
        actionsLbl.setVisible(puzzle.getIndirectPushingAllowed());
        movesLbl.setVisible(!puzzle.getCompactLines());
        if (movesLbl.isVisible() && !actionsLbl.isVisible())
            movesLbl.setLocation(movesLbl.getLocation().x,h+10);
        if (!movesLbl.isVisible() && actionsLbl.isVisible())
            actionsLbl.setLocation(actionsLbl.getLocation().x,h+10);
        backBtn = new Button("Back");
          add(backBtn);
          backBtn.setBounds(60,h+40,50,20);
          backBtn.addActionListener(new galtetro.GalteTro_backBtn_actionAdapter(this));
        forwardBtn = new Button("Forward");
          add(forwardBtn);
          forwardBtn.setBounds(115,h+40,50,20);
          forwardBtn.addActionListener(new galtetro.GalteTro_forwardBtn_actionAdapter(this));

      // Sets the first label text and button states; the Puzzle constructor's own report is
      // skipped because the puzzle has no parent yet at that point.
      writeMovesAndActions(puzzle.getPieceMoves(), puzzle.getActions());
    }

//-------------------------------------------------------------------------
// GetAppletInfo()
//-------------------------------------------------------------------------
    public String getAppletInfo()
    {
      return "GalteTro v"+version+ " by Sample Studio - http://puzzles.example -";
    }

//-------------------------------------------------------------------------
// getAppletId()
//-------------------------------------------------------------------------
public String getAppletId()
  {
    return "GalteTro v"+version;
}

//-------------------------------------------------------------------------
// GetParameterInfo()
//-------------------------------------------------------------------------
    public String[][] getParameterInfo()
    {
      // Describes the single parameter that init reads.
      String[][] pinfo =
      {
        {"puzzleFileName", "String",      "Sliding block puzzle XML definition file (*.sbp)"}
      };
      return pinfo;
    }

//-------------------------------------------------------------------------
// invalidate
//-------------------------------------------------------------------------
public void invalidate()
  {
    super.invalidate();
    // Dropping the buffer makes the next paint allocate one at the new size.
    offscreen = null;

}

//-------------------------------------------------------------------------
// update
//-------------------------------------------------------------------------
    public void update(Graphics g)
    {
      // Skips the default clear of the background, since paint redraws the whole area from the
      // buffer; this avoids flicker.
      paint(g);
    }

//-------------------------------------------------------------------------
// Paint
//-------------------------------------------------------------------------
    public void paint(Graphics	g)
    {
      if (offscreen==null)
        offscreen=createImage(getSize().width,getSize().height);
      // The clip covers the full buffer, so the container paints all of it.
      Graphics	og=offscreen.getGraphics();
      og.setClip(0,0,getSize().width,getSize().height);
      super.paint(og);
      // Copies the finished frame to the screen in a single draw.
      g.drawImage(offscreen,0,0,null);
      og.dispose();
    }

//-------------------------------------------------------------------------
// resetBtn_actionPerformed(ActionEvent)
//-------------------------------------------------------------------------
public void resetBtn_actionPerformed(ActionEvent e)
  {
    // Every button closes any open message before it acts on the puzzle.
    closeMsg();
    puzzle.resetP();
  }

//-------------------------------------------------------------------------
// showGoalBtnPressed(MouseEvent)
//-------------------------------------------------------------------------
    public void showGoalBtnPressed(MouseEvent e)
    {
      closeMsg();
      // Pairs with showGoalBtnReleased, which calls restorePos to put back the positions that
      // showGoal saved.
      puzzle.showGoal();
    }

//-------------------------------------------------------------------------
// backBtn_actionPerformed(ActionEvent)
//-------------------------------------------------------------------------
public void backBtn_actionPerformed(ActionEvent e)
  {
    closeMsg();
    puzzle.back();
}

//-------------------------------------------------------------------------
// forwardBtn_actionPerformed(ActionEvent)
//-------------------------------------------------------------------------
    public void forwardBtn_actionPerformed(ActionEvent e)
    {
      closeMsg();
      puzzle.forward();
    }

//-------------------------------------------------------------------------
// showGoalBtnReleased(MouseEvent)
//-------------------------------------------------------------------------
    public void showGoalBtnReleased(MouseEvent e)
    {
      closeMsg();
      puzzle.restorePos();
    }

//-------------------------------------------------------------------------
// writeMovesAndActions(int, int)
//-------------------------------------------------------------------------
    public void writeMovesAndActions(int pieceMoves, int actions)
    {
        movesLbl.setText("Piece moves: "+Integer.toString(pieceMoves));
        actionsLbl.setText("Actions: "+Integer.toString(actions));
        // The stack holds one position per action count, so Back needs actions > 0 and Forward
        // needs a stored later entry; with a stack size of 4, Forward is enabled at actions 2 and
        // disabled at actions 3.
        backBtn.setEnabled(actions>0);
        forwardBtn.setEnabled(actions<puzzle.getPosStackSize()-1);
    }

//-------------------------------------------------------------------------
// showMsg(String)
//-------------------------------------------------------------------------
public void showMsg(String Msg)
  {
    // A second call while a panel is open is ignored, and the first text stays on screen.
    if (msgPanel == null)
    {
      msgPanel = new MsgPanel(Msg);
      // Centres the panel across the applet's width and over the board's height; an applet 200
      // wide with the 140 wide panel gives x = 30.
      msgPanel.setLocation((getWidth()-msgPanel.getWidth())/2,(puzzle.getHeight()-msgPanel.getHeight())/2);
      // Index 0 puts the panel at the front of the z-order, so it is drawn over the board.
      add(msgPanel, 0);
    }
}

//-------------------------------------------------------------------------
// closeMsg()
//-------------------------------------------------------------------------
public void closeMsg()
  {
    if (msgPanel!=null)
    {
      // Hides the panel, detaches it and clears the field, so the next showMsg builds a fresh
      // panel.
      msgPanel.setVisible(false);
      remove(msgPanel);
      msgPanel = null;
    }
}
}
