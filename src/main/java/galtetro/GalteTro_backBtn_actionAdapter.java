/*
 * Forwards every ActionEvent it receives to backBtn_actionPerformed on the GalteTro instance given
 * at construction.
 */
package galtetro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GalteTro_backBtn_actionAdapter implements ActionListener {
    private GalteTro adaptee;
    GalteTro_backBtn_actionAdapter(GalteTro adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.backBtn_actionPerformed(e);
    }
}
