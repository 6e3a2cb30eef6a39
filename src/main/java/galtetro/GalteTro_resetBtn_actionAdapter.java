package galtetro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every ActionEvent it receives to resetBtn_actionPerformed on the GalteTro instance
 * given at construction.
 */
class GalteTro_resetBtn_actionAdapter implements ActionListener {
    private GalteTro adaptee;
    GalteTro_resetBtn_actionAdapter(GalteTro adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.resetBtn_actionPerformed(e);
    }
}
