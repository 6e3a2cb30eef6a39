/*
 * Routes mouse presses to showGoalBtnPressed and both releases and exits to showGoalBtnReleased,
 * so moving the pointer off the component while held also ends the press.
 */
package galtetro;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GalteTro_showGoalBtn_mouseAdapter extends MouseAdapter {
    private GalteTro adaptee;
    GalteTro_showGoalBtn_mouseAdapter(GalteTro adaptee) {
        this.adaptee = adaptee;
    }
    public void mousePressed(MouseEvent e) {
        adaptee.showGoalBtnPressed(e);
    }
    public void mouseReleased(MouseEvent e) {
        adaptee.showGoalBtnReleased(e);
    }
    
    public void mouseExited(MouseEvent e) {
        adaptee.showGoalBtnReleased(e);
    }

}
