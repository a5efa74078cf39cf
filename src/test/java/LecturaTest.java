/*
 * Drives field readings on entry areas through a HostPrueba host. area() builds an area from A, C
 * and N frames, and leer() sends an R frame and waits until the area reports an active reading.
 * Keys, mouse clicks and the clipboard then edit the fields, and the reply frame is compared value
 * by value. The first two values are the length as l1*100+l2, so 0, 20 means twenty values. In the
 * replies each field's text follows its length; for example, 4 comes before 'P','e',164,'a'.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LecturaTest {
  /** An area a of class k: a label and entry fields of tc x nc each, the first with Ind ind. */
  private static VS area(HostPrueba h, char k, int tl, int campos, int tc, int nc, int ind, int lem,
                         String... condiciones) throws Exception {
    h.enviar('A', 1, k, HostPrueba.AS(0, 2, 4, 2 + campos, 40, tl, 4, 0, campos + 1, condiciones));
    h.enviar('C', 1, 0, 0, HostPrueba.CS(0, 2, 10, 1, 0, 10, 0, ' ', "Datos"));
    for (int i = 1; i <= campos; i++) {
      // Field i sits on row i, and only the first field gets ind. With lem 3 each field starts out
      // holding "old", which the modification test overwrites.
      h.enviar('C', 1, 0, i, HostPrueba.CS(i, 2, tc, 2, lem, nc, i == 1 ? ind : 0, ' ', lem == 3 ? "old" : ""));
    }
    h.enviar('N', 1);
    // Frames are handled asynchronously, so the test polls until area 1 exists and is visible.
    HostPrueba.esperar(() -> h.area(1) != null && h.area(1).isVisible());
    return h.area(1);
  }

  private static void leer(HostPrueba h, VS vs, Object... inf) throws Exception {
    h.enviar('R', 1, inf);
    // Returning only once HayLec is true ensures that keys sent afterwards reach this reading.
    HostPrueba.esperar(() -> vs.HayLec);
  }


  @Test
  void unaLecturaDeVSTDevuelveLosCamposTecleados() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      VS vs = area(h, 'T', 0, 2, 10, 10, 0, 1);
      // These keys are sent before any reading exists, so they fill the type-ahead buffer; the
      // reply below shows the later keys still arrive.
      HostPrueba.teclas(vs, Collections.nCopies(80, KeyEvent.VK_INSERT).toArray()); // typed ahead: a full buffer
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      // Field 2 holds "xyz". Backspace leaves "xy", two Lefts reach column 0, and after Insert the
      // "A" goes in before x, which gives "Axy". F3 ends the reading.
      HostPrueba.teclas(vs, "Peña", KeyEvent.VK_TAB, "xyz", KeyEvent.VK_BACK_SPACE, KeyEvent.VK_LEFT,
                        KeyEvent.VK_LEFT, KeyEvent.VK_INSERT, "A", KeyEvent.VK_F3);
      assertArrayEquals(new int[] {0, 20, 0, 3, 3, 0, 2, 0, 2, 4, 'P', 'e', 164, 'a', 0, 3, 3, 'A', 'x', 'y'},
                        h.respuesta());
      // Enter passes to the next field; at the last one it ends the reading
      h.enviar('N', 1);
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      HostPrueba.teclas(vs, "q", KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
      assertTrue(vs.HayLec, "Enter passed to the next field");
      HostPrueba.teclas(vs, KeyEvent.VK_ENTER);
      // The fields keep their earlier text: the "q" writes over the P of "Peña", giving "qeña". Up
      // and Down change nothing, and only field 1 is returned.
      assertArrayEquals(new int[] {0, 14, 0, 3, 0, 0, 1, 0, 2, 4, 'q', 'e', 164, 'a'}, h.respuesta());
    }
  }

  @Test
  void enVSRCUnCampoLargoSeCorreYSeMarcaCortaPegaYCopia() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      VS vs = area(h, 'R', 0, 2, 5, 20, 0, 1);
      vs.Area.Campo[2].Ind = 1; // a password, shown whole
      vs.Area.Campo[2].TC = 20;
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      CS campo = vs.Area.Campo[1];
      HostPrueba.teclas(vs, "abcdefghij");
      // Ten letters in a five-column field must move the visible start away from 0.
      assertTrue(campo.P1CD > 0, "the field scrolled");
      // Shift+Left three times from the end marks "hij". Ctrl+X removes it, leaving "abcdefg", and
      // Ctrl+V after Home puts it in front.
      HostPrueba.con(vs, KeyEvent.VK_SHIFT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_LEFT);
      HostPrueba.con(vs, KeyEvent.VK_CONTROL, KeyEvent.VK_X);
      assertEquals("abcdefg", campo.InfA);
      HostPrueba.teclas(vs, KeyEvent.VK_HOME);
      HostPrueba.con(vs, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
      assertEquals("hijabcdefg", campo.InfA);
      // Starting from Home, two Shift+Rights mark "hi", which Ctrl+C copies to the system
      // clipboard.
      HostPrueba.con(vs, KeyEvent.VK_SHIFT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT);
      HostPrueba.con(vs, KeyEvent.VK_CONTROL, KeyEvent.VK_C);
      assertEquals("hi", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
      HostPrueba.teclas(vs, KeyEvent.VK_TAB, "señal", KeyEvent.VK_ENTER);
      int[] r = h.respuesta();
      // Field 1's text starts at value 10 of the reply, and field 2's text starts at 22, right
      // after its length of 5; ñ is again 164.
      assertEquals("hijabcdefg", texto(r, 10, 10));
      assertArrayEquals(new int[] {5, 's', 'e', 164, 'a', 'l'}, Arrays.copyOfRange(r, 22, 28));
      // Painting field 2 with Ind 1 must give the same pixels as painting it with Ind 0 holding
      // five asterisks, one per letter of "señal".
      BufferedImage asteriscos = HostPrueba.pintar(vs);
      vs.Area.Campo[2].Ind = 0;
      vs.Area.Campo[2].InfA = "*****";
      assertArrayEquals(asteriscos.getRGB(0, 0, vs.getWidth(), vs.getHeight(), null, 0, vs.getWidth()),
                        HostPrueba.pintar(vs).getRGB(0, 0, vs.getWidth(), vs.getHeight(), null, 0, vs.getWidth()));
    }
  }

  private static String texto(int[] r, int desde, int largo) {
    StringBuilder s = new StringBuilder();
    for (int i = desde; i < desde + largo; i++) s.append((char) r[i]);
    return s.toString();
  }

  /** Right-clicks the field on row fila and returns the calendar it opens. */
  private static Component[] calendario(VS vs, int fila) throws Exception {
    // MuX and MuY turn a column and a row into pixels, and +2 puts the click inside the row. The
    // click is posted with invokeLater so that the test thread can go on to poll for the calendar
    // window.
    SwingUtilities.invokeLater(() -> vs.dispatchEvent(new MouseEvent(vs, MouseEvent.MOUSE_CLICKED,
        0, 0, vs.MuX(3), vs.MuY(fila) + 2, 1, false, MouseEvent.BUTTON3)));
    Window[] fecha = new Window[1];
    HostPrueba.esperar(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof VSRC.Fecha && w.isShowing()) fecha[0] = w;
      }
      return fecha[0] != null;
    });
    // As the test uses them, components 0, 1 and 2 are the day, month and year boxes, and 3 is the
    // accept button.
    return ((VSRC.Fecha) fecha[0]).getContentPane().getComponents();
  }

  @Test
  void unClickDerechoEnUnCampoDeFechaAbreElCalendario() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      VS vs = area(h, 'R', 0, 2, 8, 8, 4, 1);
      vs.Area.Campo[2].Ind = 4; // a date of 6 columns: ddmmyy
      vs.Area.Campo[2].TC = 6;
      h.enviar('M', 1, 0, 1, 1, "15/0"); // only partly typed: the calendar opens on today
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      Calendar hoy = Calendar.getInstance();
      int anio = hoy.get(Calendar.YEAR) % 100;
      Component[] partes = calendario(vs, 1);
      assertEquals(hoy.get(Calendar.YEAR), ((JComboBox<?>) partes[2]).getSelectedItem());
      // Index 14 is day 15 and index 1 is February, so field 1 becomes 15/02/ followed by the
      // two-digit year.
      HostPrueba.enSwing(() -> {
        ((JComboBox<?>) partes[0]).setSelectedIndex(14);
        ((JComboBox<?>) partes[1]).setSelectedIndex(1);
        ((JButton) partes[3]).doClick();
      });
      HostPrueba.esperar(() -> vs.Area.Campo[1].InfA.equals(String.format("15/02/%02d", anio)));
      // The field's interior, inset by 3 pixels, is painted offscreen and compared with a screen
      // capture until they match. This proves the new date was repainted on screen, not only
      // stored in InfA.
      Rectangle r = new Rectangle(vs.MuX(2) + 3, vs.MuY(1) + 3, vs.MuX(8) - 6, vs.MuY(1) - 6);
      Point p = r.getLocation();
      SwingUtilities.convertPointToScreen(p, vs);
      Robot robot = new Robot(); // and shown in its field on the screen
      int[] fecha = HostPrueba.pintar(vs).getRGB(r.x, r.y, r.width, r.height, null, 0, r.width);
      HostPrueba.esperar(() -> Arrays.equals(fecha, robot.createScreenCapture(new Rectangle(p, r.getSize()))
          .getRGB(0, 0, r.width, r.height, null, 0, r.width)));
      // Accepting the date moved the cursor to field 2. That field is empty, so its calendar opens
      // on today, and accepting it ends the reading because it is the last field.
      Component[] corta = calendario(vs, 2); // the date passed to the next field
      assertEquals(hoy.get(Calendar.YEAR), ((JComboBox<?>) corta[2]).getSelectedItem());
      HostPrueba.enSwing(() -> ((JButton) corta[3]).doClick());
      // Field 2 is six columns wide, so its date carries no slashes.
      String ddmmyy = String.format("%02d%02d%02d", hoy.get(Calendar.DATE), hoy.get(Calendar.MONTH) + 1, anio);
      int[] respuesta = h.respuesta(); // the last field ends the reading
      // Only the first six characters of field 1 are checked.
      assertEquals("15/02/", texto(respuesta, 10, 6));
      assertEquals(ddmmyy, texto(respuesta, 21, 6));
      assertTrue(SwingUtilities.getWindowAncestor(vs).isEnabled(), "the window is enabled again");
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      Component[] otra = calendario(vs, 1); // a two-digit year reopens in this century
      assertEquals(hoy.get(Calendar.YEAR), ((JComboBox<?>) otra[2]).getSelectedItem());
      HostPrueba.enSwing(() -> ((JButton) otra[3]).doClick());
      HostPrueba.teclas(vs, KeyEvent.VK_ENTER);
      assertEquals("15/02/", texto(h.respuesta(), 10, 6));
    }
  }

  @Test
  void unaModificacionConEnvioIF9SeAceptaConF9YNoConEnter() throws Exception {
    try (HostPrueba h = new HostPrueba("EnvioIF9")) {
      VS vs = area(h, 'R', 0, 2, 10, 10, 0, 3);
      // "n" overwrites the o of "old", giving "nld". With EnvioIF9 the Enters must not end the
      // reading, and the 200 ms pause leaves time for a wrongly sent reply to show up.
      leer(h, vs, 1, 0, 2, 0, 2, 0, 3);
      HostPrueba.teclas(vs, "n", KeyEvent.VK_ENTER, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER);
      Thread.sleep(200);
      assertTrue(vs.HayLec, "Enter does not accept");
      HostPrueba.teclas(vs, KeyEvent.VK_F9);
      assertArrayEquals(new int[] {0, 13, 0, 3, 0, 0, 1, 0, 2, 3, 'n', 'l', 'd'}, h.respuesta());
    }
  }

  @Test
  void unaCondicionDeEjecucionOElSignoDePreguntaTerminanLaLectura() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      // The condition "FIN" is passed to the area, and typing those three letters ends the reading
      // without any Enter.
      VS vs = area(h, 'R', 0, 2, 10, 10, 0, 1, "FIN");
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      HostPrueba.teclas(vs, "FIN");
      assertArrayEquals(new int[] {0, 13, 0, 2, 0, 0, 1, 0, 2, 3, 'F', 'I', 'N'}, h.respuesta());
      h.enviar('N', 1);
      leer(h, vs, 0, 0, 0, 2, 0, 2, 0, 3);
      // A "?" typed into field 2 ends the reading on Tab, and the reply holds only that
      // one-character text.
      HostPrueba.teclas(vs, KeyEvent.VK_TAB, "?", KeyEvent.VK_TAB);
      assertArrayEquals(new int[] {0, 11, 0, 3, 0, 0, 1, 0, 3, 1, '?'}, h.respuesta());
    }
  }

  @Test
  void sinTeclasLaLecturaTerminaPorTiempoYElCaretParpadea() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      VS vs = area(h, 'T', 2, 1, 10, 10, 0, 1);
      long inicio = System.currentTimeMillis();
      // No keys are sent, so the reading must end by itself after at least a second has passed.
      leer(h, vs, 0, 0, 0, 2, 0, 2);
      BufferedImage primera = HostPrueba.pintar(vs);
      boolean parpadeo = false;
      // The area is repainted while the reading runs, and any snapshot that differs from the first
      // counts as a blink of the caret.
      while (vs.HayLec) {
        BufferedImage otra = HostPrueba.pintar(vs);
        parpadeo |= !Arrays.equals(primera.getRGB(0, 0, vs.getWidth(), vs.getHeight(), null, 0, vs.getWidth()),
                                   otra.getRGB(0, 0, vs.getWidth(), vs.getHeight(), null, 0, vs.getWidth()));
        Thread.sleep(100);
      }
      assertArrayEquals(new int[] {0, 7, 0, 2, 21, 0, 0}, h.respuesta());
      assertTrue(System.currentTimeMillis() - inicio >= 1000);
      assertTrue(parpadeo, "the caret blinks");
    }
  }
}
