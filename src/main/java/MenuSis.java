/*
 * Menu bar with one effects menu whose two items, labelled in the language chosen by
 * ParmSis.Idioma, open DefEfe for background or area effects with the current type and value from
 * ParmSis. Regre stores an accepted result back into ParmSis and repaints whatever it affects.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class MenuSis extends JMenuBar implements ActionListener {
  private static final long serialVersionUID = 1L;
  private Pantalla pantalla;
  private JMenuItem Fondo; // Efectos de fondo
  private JMenuItem Areas; // Efectos de areas

  public MenuSis(Pantalla pantalla) {
    this.pantalla = pantalla;
    JMenu menu = new JMenu(ParmSis.Idioma ? "Efectos" : "Effects");
    Fondo = new JMenuItem(ParmSis.Idioma ? "Efectos de fondo" : "Background effects");
    Areas = new JMenuItem(ParmSis.Idioma ? "Efectos de áreas" : "Windows effects");
    Fondo.addActionListener(this);
    Areas.addActionListener(this);
    menu.add(Fondo);
    menu.add(Areas);
    add(menu);
  }

  public void actionPerformed(ActionEvent e) {
    // Only these two items listen here, so any source but Fondo means the area effects.
    boolean fnd = e.getSource() == Fondo;
    new DefEfe(pantalla, this, fnd, ParmSis.SacarTipoEfe(fnd), ParmSis.SacarValEfe(fnd)).setVisible(true);
  }

  public void Regre(boolean acepta, boolean fnd, int nefe, int vefe) { // Regreso de DefEfe
    if (!acepta) {
      return;
    }
    if (fnd) {
      ParmSis.TipoEfeF = nefe;
      ParmSis.ValEfeF = vefe;
      pantalla.repaint();
      return;
    }
    ParmSis.TipoEfeP = nefe;
    ParmSis.ValEfeP = vefe;
    // Each non-null area gets its creafondo flag set and is repainted so the new area effect
    // reaches it; empty slots are skipped.
    for (int i = 0; i < pantalla.Areas.length; i++) {
      if (pantalla.Areas[i] != null) {
        pantalla.Areas[i].creafondo = true;
        pantalla.Areas[i].repaint();
      }
    }
  }
}
