/*
 * Shows a small message box with a centred label and an Ok button inside a raised three-pixel
 * bevel. Pressing Ok asks the parent GalteTro to close it.
 */
package galtetro;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//-------------------------------------------------------------------------
//      MsgPanel
//-------------------------------------------------------------------------
class MsgPanel extends Panel implements ActionListener
{
  Button  ok;
  Label   lbl;

  MsgPanel(String Msg)
  {
    setBackground(new Color(192,192,192));

    int  w=120,h=15;
    // The panel is 140 by 75: a 10 pixel margin, a 15 pixel label, a 10 pixel gap, a 30 pixel
    // button and a 10 pixel bottom margin.
    setSize(w+20,h+20+10+30);

    add(lbl = new Label(Msg));
    lbl.setAlignment(Label.CENTER);
    lbl.setBounds(10,10,w,h);

    add(ok = new Button("Ok"));
    ok.addActionListener(this);
    // Centres the 60 wide button: (140-60)/2 = 40.
    ok.setBounds((w+20-60)/2,10+h+10,60,30);
  }

  public void actionPerformed(ActionEvent ae)
  {
    // The parent must be a GalteTro, or this cast fails.
    if (ae.getSource()==ok)
    {
      ((GalteTro)getParent()).closeMsg();
    }
  }

  public void paint(Graphics g)
  {
    Color  color=getBackground();

    // Determine bright & dark colors
    int     r_ = color.getRed(),
            g_ = color.getGreen(),
            b_ = color.getBlue();
    float[] hsv = Color.RGBtoHSB(r_,g_,b_, null);
    // Moves brightness two thirds of the way toward 1 and cuts saturation to a third; for the gray
    // 192 background, brightness rises from about 0.75 to about 0.92.
    hsv[2] = 1f-(1f-hsv[2])/3f;
    hsv[1] /= 3f;
    Color  bright = Color.getHSBColor(hsv[0],hsv[1],hsv[2]);
    Color  dark = color.darker();

    // Draw bright & dark borders
    for (int i=0; i<3; i++)
    {
      g.setColor(bright);
      // Each pass draws one ring inset by i: bright on the top and left, dark on the bottom and
      // right, so three passes give a raised bevel.
      g.drawLine (0+i, getHeight()-i, 0+i , 0+i);
      g.drawLine (0+i, 0+i, getWidth()-i-1, 0+i);
      g.setColor(dark);
      g.drawLine (1+i, getHeight()-i-1, getWidth()-i-1, getHeight()-i-1);
      g.drawLine (getWidth()-i-1, getHeight()-i-1, getWidth()-i-1, 0+i);
    }

    // Fill inside
    g.setColor(color);
    // Fills only the area inside the three-pixel bevel, leaving the border lines intact.
    g.fillRect(3,3,getSize().width-6,getSize().height-6);
  }
}
