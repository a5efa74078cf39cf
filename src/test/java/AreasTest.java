/*
 * Drives the client through HostPrueba, a host on a loopback socket, by sending frames and
 * checking the areas, pictures and replies that result. Each test starts its own client, and
 * try-with-resources closes the connection so the client ends.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AreasTest {
  static final int NEGRO = Color.black.getRGB();


  @Test
  void cadaClaseDeAreaApareceCompletaYMBYDLaCambian() throws Exception {
    char[] clases = {'T', 'R', 'C', 'S', 'V', 'M'};
    Class<?>[] tipos = {VST.class, VSRC.class, VSRC.class, VSSel.class, VSMVA.class, VSMAR.class};
    try (HostPrueba h = new HostPrueba()) {
      for (int i = 0; i < clases.length; i++) {
        int a = i + 1;
        // Area i + 1 sits at row 1 + 4i, column 2, 3 rows by 40 columns, with 4 lines (the box
        // from caja) and 2 fields. For i = 2 that is a C area at row 9.
        h.enviar('A', a, clases[i], HostPrueba.AS(0, 1 + 4 * i, 2, 3, 40, 0, 0, 4, 2));
        h.caja(a, 3, 40);
        h.enviar('C', a, 0, 0, HostPrueba.CS(1, 2, 10, 1, 0, 10, 0, ' ', "Etiqueta"));
        HostPrueba.esperar(() -> h.area(a) != null && h.area(a).Area.Campo[0] != null);
        assertFalse(h.area(a).isVisible()); // a field still missing
        h.enviar('C', a, 0, 1, HostPrueba.CS(1, 14, 10, 2, 2, 10, 0, ' ', "campo"));
        HostPrueba.esperar(() -> h.area(a).isVisible());
        VS vs = h.area(a);
        assertEquals(tipos[i], vs.getClass());
        assertEquals(new Rectangle(vs.MuX(2), vs.MuY(1 + 4 * i), vs.MuX(40), vs.MuY(3)), vs.getBounds());
        BufferedImage bi = HostPrueba.pintar(vs);
        // Pixel (0,0) lies on the box's top-left line. The loop then looks for black label or
        // field text anywhere inside a 3-pixel margin.
        assertEquals(NEGRO, bi.getRGB(0, 0), "its lines");
        boolean texto = false;
        for (int y = 3; y < bi.getHeight() - 3; y++) {
          for (int x = 3; x < bi.getWidth() - 3; x++) texto |= bi.getRGB(x, y) == NEGRO;
        }
        assertTrue(texto, "its label and field");
      }
      VS vs = h.area(1);
      // M replaces the text of field 0. B then empties field 1, created with type 2, and leaves
      // field 0, type 1, as it was. D removes the area and detaches it from the content pane.
      h.enviar('M', 1, 0, 0, 0, "Nuevo");
      HostPrueba.esperar(() -> vs.Area.Campo[0].InfA.equals("Nuevo"));
      h.enviar('B', 1);
      HostPrueba.esperar(() -> vs.Area.Campo[1].InfA.isEmpty());
      assertEquals("Nuevo", vs.Area.Campo[0].InfA);
      h.enviar('D', 1);
      HostPrueba.esperar(() -> h.area(1) == null);
      assertNull(vs.getParent());
    }
  }

  @Test
  void laVentanaDeErrorSeMideConElMensajeYSeCentra() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      String mensaje = "No hay datos para esta consulta";
      // The area is declared 10 columns wide although the 31-character message needs more. The
      // test therefore waits until Area.TC is no longer 10 before measuring.
      h.enviar('A', 9, 'E', HostPrueba.AS(0, 20, 0, 2, 10, 0, 0, 12, 1));
      for (int i = 0; i < 12; i++) h.enviar('L', 9, 0, i, 0, i % 3, 0, 0, 10, i % 3, 0, 0, 2);
      h.enviar('C', 9, 0, 0, HostPrueba.CS(0, 1, 40, 1, 0, 40, 0, ' ', mensaje));
      h.enviar('N', 9);
      HostPrueba.esperar(() -> h.area(9) != null && h.area(9).Area.TC != 10);
      Rectangle r = h.area(9).getBounds();
      int ancho = h.pantalla.getContentPane().getWidth();
      // The width must exceed the message plus one column and stay under it plus four columns. The
      // area's centre must lie within one column of the pane's centre.
      assertTrue(r.width > Pantalla.FMS.stringWidth(mensaje) + Pantalla.AvanceX);
      assertTrue(r.width < Pantalla.FMS.stringWidth(mensaje) + 4 * Pantalla.AvanceX);
      assertTrue(Math.abs(r.x + r.width / 2 - ancho / 2) <= Pantalla.AvanceX);
    }
  }

  @Test
  void unaSeleccionPorLetraPorFlechasYEnUnMapa() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      for (int a = 1; a <= 3; a++) {
        // Area 1 is a selection of type 3, area 2 a selection of type 0, and area 3 a map. Rows 1,
        // 3 and 5 of each hold a one-column letter field (A, B or C) at even number 2i and a
        // ten-column text field at 2i + 1.
        h.enviar('A', a, a == 3 ? 'M' : 'S', HostPrueba.AS(a == 1 ? 3 : 0, 6 * a, 2, 6, 30, 0, 0, 0, 6));
        for (int i = 0; i < 3; i++) {
          h.enviar('C', a, 0, 2 * i, HostPrueba.CS(1 + 2 * i, 2, 1, 4, 0, 1, 0, (char) ('A' + i), ""));
          h.enviar('C', a, 0, 2 * i + 1, HostPrueba.CS(1 + 2 * i, 4, 10, 5, 0, 10, 0, ' ', "Opcion " + i));
        }
        h.enviar('N', a);
      }
      HostPrueba.esperar(() -> h.area(3) != null && h.area(3).isVisible());
      // area type 3: the underlined letter chooses
      h.enviar('R', 1, 0, 0, 1, 0, 1, 0, 5);
      HostPrueba.esperar(() -> h.area(1).HayLec);
      HostPrueba.teclas(h.area(1), "b");
      // Typing b gives a 7-byte reply ending 0 2 0 3, matching fields 2 and 3, the row of letter
      // B.
      assertArrayEquals(new int[] {0, 7, 0, 0, 2, 0, 3}, h.respuesta());
      // arrows: down in the column, right to the next, Enter
      h.enviar('R', 2, 0, 0, 0, 1, 0, 1, 0, 3, 0, 5);
      HostPrueba.esperar(() -> h.area(2).HayLec);
      HostPrueba.teclas(h.area(2), KeyEvent.VK_DOWN, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER);
      assertArrayEquals(new int[] {0, 7, 0, 0, 3, 0, 5}, h.respuesta());
      // a map: up from the first goes round to the last
      h.enviar('R', 3, 0, 0, 0, 1, 0, 1, 0, 3, 0, 5);
      HostPrueba.esperar(() -> h.area(3).HayLec);
      HostPrueba.teclas(h.area(3), KeyEvent.VK_UP, KeyEvent.VK_ENTER);
      assertArrayEquals(new int[] {0, 7, 0, 0, 3, 0, 5}, h.respuesta());
    }
  }

  @Test
  void unaLecturaQueNoSePuedeHacerResponde02() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      h.enviar('A', 1, 'T', HostPrueba.AS(0, 1, 2, 3, 40, 0, 0, 0, 2));
      h.enviar('C', 1, 0, 0, HostPrueba.CS(1, 2, 10, 1, 0, 10, 0, ' ', "Etiqueta"));
      h.enviar('C', 1, 0, 1, HostPrueba.CS(1, 14, 10, 2, 1, 10, 0, ' ', ""));
      h.enviar('N', 1);
      h.enviar('R', 1, 0, 0, 0, 1, 0, 1, 0, 2); // field 1 is a label
      // Lectura refuses, so Responder sends only the default length bytes 0, 2.
      assertArrayEquals(new int[] {0, 2}, h.respuesta());
    }
  }

  @Test
  void unaImagenSeMuestraSeEligeConUnClickYBLaQuita() throws Exception {
    // A 4 by 4 red PNG goes to field 3 of both areas. That field is ten columns by one row, so a
    // square kept in proportion cannot cover its left edge.
    BufferedImage roja = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < 16; i++) roja.setRGB(i % 4, i / 4, Color.red.getRGB());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(roja, "png", png);
    try (HostPrueba h = new HostPrueba()) {
      for (int a = 1; a <= 2; a++) { // a choice and a map
        h.enviar('A', a, a == 1 ? 'S' : 'M', HostPrueba.AS(0, 6 * a, 2, 5, 30, 0, 0, 0, 4));
        h.enviar('C', a, 0, 0, HostPrueba.CS(1, 2, 1, 4, 0, 1, 0, 'A', ""));
        h.enviar('C', a, 0, 1, HostPrueba.CS(1, 4, 10, 5, 0, 10, 0, ' ', "Texto"));
        h.enviar('C', a, 0, 2, HostPrueba.CS(3, 2, 1, 4, 0, 1, 0, 'B', ""));
        h.enviar('C', a, 0, 3, HostPrueba.CS(3, 4, 10, 6, 0, 10, 0, ' ', ""));
      }
      HostPrueba.esperar(() -> h.area(2).isVisible());
      HostPrueba.enSwing(() -> { }); // the areas are painted before their pictures come
      for (int a = 1; a <= 2; a++) h.enviar('I', a, 0, 3, 1, 1, 0, 0, 17, png.toByteArray());
      HostPrueba.esperar(() -> h.area(2).Area.Campo[3].ima != null);
      VS sel = h.area(1), mapa = h.area(2);
      int x = sel.MuX(4), y = sel.MuY(3), w = sel.MuX(10), alto = sel.MuY(1);
      int rojo = Color.red.getRGB();
      Point enPantalla = new Point(x + w / 2, y + alto / 2);
      SwingUtilities.convertPointToScreen(enPantalla, sel);
      Robot robot = new Robot();
      // The Robot reads the real screen, so the test waits until red is actually drawn at the
      // field's centre.
      HostPrueba.esperar(() -> robot.getPixelColor(enPantalla.x, enPantalla.y).equals(Color.red)); // shown in its field
      assertTrue(HostPrueba.pintar(sel).getRGB(x + 3, y + alto / 2) != rojo, "keeping its proportions");
      assertEquals(rojo, HostPrueba.pintar(mapa).getRGB(x + 3, y + alto / 2), "a map's fills the field");

      h.enviar('R', 1, 0, 0, 0, 1, 0, 1, 0, 3);
      HostPrueba.esperar(() -> sel.HayLec);
      // The field's centre is converted to frame coordinates, and events go to the frame in the
      // order a real click produces them.
      Point p = SwingUtilities.convertPoint(sel, x + w / 2, y + alto / 2, h.pantalla);
      for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                               MouseEvent.MOUSE_CLICKED}) {
        HostPrueba.raton(h.pantalla, id, p.x, p.y, MouseEvent.BUTTON1);
      }
      assertArrayEquals(new int[] {0, 7, 0, 0, 2, 0, 3}, h.respuesta());
      IMAE imae = sel.Area.Campo[3].imae;
      // The picture's use count is 1 while shown. B clears the field, drops the count to 0 and
      // leaves no child component in the area.
      assertEquals(1, imae.Usos);
      h.enviar('B', 1);
      HostPrueba.esperar(() -> sel.Area.Campo[3].ima == null);
      assertEquals(0, imae.Usos);
      assertEquals(0, sel.getComponentCount());
    }
  }
}
