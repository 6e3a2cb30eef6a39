package galtetro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every ActionEvent it receives to forwardBtn_actionPerformed on the GalteTro instance
 * given at construction.
 */
class GalteTro_forwardBtn_actionAdapter implements ActionListener {
    private GalteTro adaptee;
    GalteTro_forwardBtn_actionAdapter(GalteTro adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.forwardBtn_actionPerformed(e);
    }
}
