/*
 * Covers paged lists, confirmations and pages the client keeps after receiving them. Each test
 * builds an area through HostPrueba frames and waits for HayPag or HayCon. It then presses keys or
 * clicks and compares the reply frame, whose first two values give its length as l1*100+l2. Page
 * requests and final choices both come back as seven-value replies.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class PaginasTest {
  @Test
  void unaListaPaginadaPideLaPaginaSiguienteYDaLaOpcion() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      h.enviar('A', 1, 'V', HostPrueba.AS(4, 2, 4, 5, 30, 0, 0, 0, 6));
      String[] pagina1 = {"Uno", "Dos", "Tres"};
      for (int i = 0; i < 3; i++) {
        // Each of the three lines gets a one-column mark field as field 2*i and a twenty-column
        // text field as field 2*i+1.
        h.enviar('C', 1, 0, 2 * i, HostPrueba.CS(1 + i, 2, 1, 4, 0, 1, 0, ' ', ""));
        h.enviar('C', 1, 0, 2 * i + 1, HostPrueba.CS(1 + i, 4, 20, 5, 0, 20, 0, ' ', pagina1[i]));
      }
      h.enviar('P', 1, 0, 2, 0, 0, 1);
      h.enviar('G', 1, 0, 1);
      HostPrueba.esperar(() -> h.area(1) != null && h.area(1).HayPag);
      // The third Down goes past the last line, so the client must ask for page 2 instead of
      // moving the mark.
      HostPrueba.teclas(h.area(1), KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN);
      assertArrayEquals(new int[] {0, 7, 0, 0, 0, 2, 1}, h.respuesta()); // page 2, asked for by the arrows
      // Page 2 puts texts into the odd fields and leaves the third line empty.
      h.enviar('M', 1, 0, 1, 0, "Cuatro");
      h.enviar('M', 1, 0, 3, 0, "Cinco");
      h.enviar('M', 1, 0, 5, 0, "");
      h.enviar('G', 1, 0, 2);
      HostPrueba.esperar(() -> h.area(1).HayPag);
      HostPrueba.teclas(h.area(1), KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER);
      assertArrayEquals(new int[] {0, 7, 1, 0, 0, 0, 0}, h.respuesta());
      h.enviar('R', 1, 0, 0, 0, 1, 0, 1, 0, 3, 0, 5);
      assertArrayEquals(new int[] {0, 7, 0, 0, 2, 0, 3}, h.respuesta()); // "Cinco": the mark does not move onto an empty line
    }
  }

  @Test
  void unaConfirmacionTerminaConEnterTeclaDeFuncionClickDerechoOLaX() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      h.enviar('A', 1, 'R', HostPrueba.AS(0, 2, 4, 3, 30, 0, 4, 0, 1));
      h.enviar('C', 1, 0, 0, HostPrueba.CS(1, 2, 20, 2, 2, 20, 0, ' ', "copiame"));
      HostPrueba.esperar(() -> h.area(1) != null && h.area(1).isVisible());
      VS vs = h.area(1);
      // The four ways to close a confirmation are Enter, F2 then F3, a right press, and a click
      // near the top-right corner. indTFT holds the value each one must return.
      Object[][] maneras = {{KeyEvent.VK_ENTER}, {KeyEvent.VK_F2, KeyEvent.VK_F3}, {MouseEvent.BUTTON3}, {}};
      int[] indTFT = {0, 3, 0, 0};
      for (int i = 0; i < 4; i++) {
        h.enviar('K', 1, 0);
        HostPrueba.esperar(() -> vs.HayCon);
        if (i < 2) HostPrueba.teclas(vs, maneras[i]);
        else if (i == 2) HostPrueba.raton(vs, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3);
        else {
          // A press and release 4 pixels in from the top-right corner is treated as a click on the
          // window's X.
          HostPrueba.raton(vs, MouseEvent.MOUSE_PRESSED, vs.getWidth() - 4, 4, MouseEvent.BUTTON1);
          HostPrueba.raton(vs, MouseEvent.MOUSE_RELEASED, vs.getWidth() - 4, 4, MouseEvent.BUTTON1);
        }
        assertArrayEquals(new int[] {0, 3, indTFT[i]}, h.respuesta()); // F2 is not allowed, F3 is
      }
      h.enviar('K', 1, 0);
      HostPrueba.esperar(() -> vs.HayCon);
      int y = vs.MuY(1) + 2;
      // Dragging from column 2 across the twenty columns of row 1 marks "copiame". Ctrl+C copies
      // it without ending the confirmation, so HayCon stays true until Enter.
      HostPrueba.raton(vs, MouseEvent.MOUSE_DRAGGED, vs.MuX(2) + 3, y, MouseEvent.BUTTON1);
      HostPrueba.raton(vs, MouseEvent.MOUSE_DRAGGED, vs.MuX(2) + vs.MuX(20) - 2, y, MouseEvent.BUTTON1);
      HostPrueba.con(vs, KeyEvent.VK_CONTROL, KeyEvent.VK_C);
      assertEquals("copiame", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
      assertTrue(vs.HayCon);
      HostPrueba.teclas(vs, KeyEvent.VK_ENTER);
      assertArrayEquals(new int[] {0, 3, 0}, h.respuesta());
    }
  }

  @Test
  void lasPaginasYaEnviadasVuelvenSinElHost() throws Exception {
    try (HostPrueba h = new HostPrueba()) {
      h.enviar('A', 1, 'T', HostPrueba.AS(0, 2, 4, 3, 30, 0, 0, 0, 1));
      h.enviar('C', 1, 0, 0, HostPrueba.CS(1, 2, 20, 1, 0, 20, 0, ' ', "Pagina 1"));
      h.enviar('P', 1, 0, 3, 0, 0, 0);
      h.enviar('G', 1, 0, 1);
      HostPrueba.esperar(() -> h.area(1) != null && h.area(1).HayPag);
      VS vs = h.area(1);
      // Page 2 has not been sent yet, so PageDown must ask the host for it.
      HostPrueba.teclas(vs, KeyEvent.VK_PAGE_DOWN);
      assertArrayEquals(new int[] {0, 7, 0, 0, 0, 2, 6}, h.respuesta()); // page 2 not yet sent
      h.enviar('M', 1, 0, 0, 0, "Pagina 2");
      h.enviar('G', 1, 0, 2);
      HostPrueba.esperar(() -> vs.HayPag);
      // PageUp brings page 1 back from the client's own copy: the text returns and paging
      // continues with no reply sent.
      HostPrueba.teclas(vs, KeyEvent.VK_PAGE_UP);
      assertEquals("Pagina 1", vs.Area.Campo[0].InfA);
      assertTrue(vs.HayPag);
      HostPrueba.teclas(vs, KeyEvent.VK_ENTER);
      assertArrayEquals(new int[] {0, 7, 1, 0, 0, 1, 0}, h.respuesta());
    }
  }
}
