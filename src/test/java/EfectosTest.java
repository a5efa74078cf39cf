/*
 * Checks the effect dialogs reached from the window's menu, and the re-measuring that follows a
 * resize. abrir clicks a menu item and polls for the showing DefEfe, pulsar clicks a button found
 * by its text, and area builds a visible boxed text area to paint.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EfectosTest {
  static DefEfe abrir(HostPrueba h, int item) throws Exception {
    // invokeLater lets the test thread go on while the click runs on the Swing thread. The dialog
    // is then found by polling every open window.
    SwingUtilities.invokeLater(() -> h.pantalla.getJMenuBar().getMenu(0).getItem(item).doClick());
    DefEfe[] d = new DefEfe[1];
    HostPrueba.esperar(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof DefEfe && w.isShowing()) d[0] = (DefEfe) w;
      }
      return d[0] != null;
    });
    return d[0];
  }

  static void pulsar(Container c, String texto) throws Exception {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && texto.equals(((AbstractButton) k).getText())) {
        HostPrueba.enSwing(() -> ((AbstractButton) k).doClick());
        return;
      }
      // The search goes depth-first through nested containers, and a match returns only from the
      // level where it was found.
      if (k instanceof Container) pulsar((Container) k, texto);
    }
  }


  static void area(HostPrueba h) throws Exception {
    h.enviar('A', 1, 'T', HostPrueba.AS(0, 2, 4, 6, 30, 0, 0, 4, 1));
    h.caja(1, 6, 30);
    h.enviar('C', 1, 0, 0, HostPrueba.CS(1, 2, 10, 1, 0, 10, 0, ' ', "Efectos"));
    HostPrueba.esperar(() -> h.area(1) != null && h.area(1).isVisible());
  }

  @Test
  void losEfectosDelMenuSeAceptanOSeCancelan() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      area(h);
      DefEfe d = abrir(h, 0); // Efectos de fondo
      pulsar(d, "Ladrillos");
      pulsar(d, "Cancelar");
      // Cancel keeps the background effect at type 1, and Accept with Ladrillos stores type 5.
      assertEquals(1, ParmSis.SacarTipoEfe(true));
      d = abrir(h, 0);
      pulsar(d, "Ladrillos");
      pulsar(d, "Aceptar");
      assertEquals(5, ParmSis.SacarTipoEfe(true));
      // Fondo tiles SacarEfecto(colour, type - 1) every 8 pixels, so the first 16 by 16 background
      // pixels must repeat the tile twice each way.
      BufferedImage tesela = ParmSis.SacarEfecto(ParmSis.SacarNumColFondo(), 4);
      BufferedImage fondo = HostPrueba.pintar((JComponent) h.pantalla.getContentPane());
      for (int y = 0; y < 16; y++) {
        for (int x = 0; x < 16; x++) assertEquals(tesela.getRGB(x % 8, y % 8), fondo.getRGB(x, y));
      }

      d = abrir(h, 1); // Efectos de areas
      pulsar(d, "Gradiente");
      pulsar(d, "Aceptar");
      assertEquals(1, ParmSis.SacarTipoEfe(false));
      BufferedImage area = HostPrueba.pintar(h.area(1));
      int x = area.getWidth() / 2;
      // A gradient differs from top to bottom yet is equal along row 9 for eight pixels, which
      // rules out an 8-pixel texture.
      assertNotEquals(area.getRGB(x, 2), area.getRGB(x, area.getHeight() - 3)); // not a flat colour
      for (int i = 1; i < 8; i++) assertEquals(area.getRGB(x, 9), area.getRGB(x + i, 9)); // nor a texture
    }
  }

  @Test
  void alCambiarElTamañoSeMidenDeNuevoLasAreasLasLetrasYLasImagenes() throws Exception {
    try (HostPrueba h = new HostPrueba("Tamaño2")) { // 800 x 600, not maximized
      area(h);
      h.enviar('A', 2, 'S', HostPrueba.AS(9, 10, 4, 5, 30, 0, 0, 0, 1)); // an area of type 9 with a picture
      h.enviar('C', 2, 0, 0, HostPrueba.CS(1, 2, 10, 6, 0, 10, 0, ' ', ""));
      h.enviar('I', 2, 0, 0, 0, 0, 0, 0, 17);
      HostPrueba.esperar(() -> h.area(2).Area.Campo[0].ima != null);
      // The resize fires the listener that calls Medir, so the test waits for the cells to equal
      // the new pane size over 80 and over 25.
      HostPrueba.enSwing(() -> h.pantalla.setSize(500, 400));
      Container c = h.pantalla.getContentPane();
      HostPrueba.esperar(() -> c.getWidth() <= 500 && c.getWidth() / 80f == Pantalla.AvanceX
                               && c.getHeight() / 25f == Pantalla.AvanceY);
      VS vs = h.area(1);
      HostPrueba.esperar(() -> vs.getBounds().equals(new Rectangle(vs.MuX(4), vs.MuY(2), vs.MuX(30), vs.MuY(6))));
      assertTrue(Pantalla.FMS.charWidth('0') <= Pantalla.AvanceX && Pantalla.FMS.getHeight() <= Pantalla.AvanceY);
      IMA ima = h.area(2).Area.Campo[0].ima;
      // The picture's bounds must follow its field at row 1, column 2, ten columns by one row, in
      // the new cell sizes.
      assertEquals(new Rectangle(vs.MuX(2), vs.MuY(1), vs.MuX(10), vs.MuY(1)), ima.getBounds());
    }
  }
}
