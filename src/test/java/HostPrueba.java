import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** A small host on a loopback socket: starts the client with Sisinf.main, sends frames, reads replies. */
class HostPrueba implements AutoCloseable {
  final ServerSocket servidor;
  Socket cliente;
  DataInputStream entrada;
  OutputStream salida;
  Thread hilo;
  String hola;
  Pantalla pantalla;

  /** Starts Sisinf.main("localhost:port", "PROGRAMA", opciones...) and accepts it. */
  HostPrueba(String... opciones) throws Exception {
    // Port 0 takes any free port.
    servidor = new ServerSocket(0);
    String[] args = new String[opciones.length + 2];
    args[0] = "localhost:" + servidor.getLocalPort();
    args[1] = "PROGRAMA";
    System.arraycopy(opciones, 0, args, 2, opciones.length);
    // main blocks in run until the connection closes, so it gets its own thread.
    hilo = new Thread(() -> {
      try {
        Sisinf.main(args);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    hilo.start();
    aceptar();
  }

  /** Accepts a client started some other way (the applet). */
  HostPrueba(ServerSocket servidor) throws Exception {
    this.servidor = servidor;
    aceptar();
  }

  private void aceptar() throws Exception {
    // 20 s timeouts make a silent client fail the test instead of hanging it.
    servidor.setSoTimeout(20000);
    cliente = servidor.accept();
    cliente.setSoTimeout(20000);
    entrada = new DataInputStream(cliente.getInputStream());
    salida = cliente.getOutputStream();
    byte[] h = leer();
    // After its header the greeting is the program name.
    hola = new String(h, 2, h.length - 2, StandardCharsets.ISO_8859_1);
    // Windows from earlier tests are disposed and no longer displayable.
    for (Frame f : Frame.getFrames()) {
      if (f instanceof Pantalla && f.isDisplayable()) {
        pantalla = (Pantalla) f;
      }
    }
  }

  /** One frame: a Character or an Integer is one byte, a String a length byte and the text, byte[] as is. */
  void enviar(Object... partes) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Placeholders for the header, filled in once the length, which counts them, is known; 'D', 1
    // gives 0, 4.
    b.write(0);
    b.write(0);
    poner(b, partes);
    byte[] t = b.toByteArray();
    t[0] = (byte) (t.length / 100);
    t[1] = (byte) (t.length % 100);
    salida.write(t);
    salida.flush();
  }

  private static void poner(ByteArrayOutputStream b, Object[] partes) throws Exception {
    for (Object p : partes) {
      // OutputStream.write(int) keeps the low 8 bits, so each value is one byte.
      if (p instanceof Character) b.write((Character) p);
      else if (p instanceof Integer) b.write((Integer) p);
      else if (p instanceof byte[]) b.write((byte[]) p);
      else if (p instanceof Object[]) poner(b, (Object[]) p);
      else {
        byte[] s = ((String) p).getBytes(StandardCharsets.ISO_8859_1);
        b.write(s.length);
        b.write(s);
      }
    }
  }

  byte[] leer() throws Exception {
    int l1 = entrada.readUnsignedByte(), l2 = entrada.readUnsignedByte();
    // The header is kept, so t.length is the length the client declared.
    byte[] t = new byte[l1 * 100 + l2];
    t[0] = (byte) l1;
    t[1] = (byte) l2;
    entrada.readFully(t, 2, t.length - 2);
    return t;
  }

  /** The client's reply, L1 L2 included, each byte unsigned. */
  int[] respuesta() throws Exception {
    byte[] t = leer();
    int[] r = new int[t.length];
    for (int i = 0; i < t.length; i++) r[i] = t[i] & 255;
    return r;
  }

  VS area(int a) {
    return pantalla.Areas[a];
  }

  /** AS bytes: colours 9 9 2 17 2 9 2, no F-key texts; f = bits of the allowed F1..F8. */
  static Object[] AS(int tipo, int r, int c, int tr, int tc, int tl, int f, int lineas, int campos,
                     String... condiciones) {
    // With fewer than 8 conditions, a 0 byte ends the list.
    Object[] fin = condiciones.length < 8 ? new Object[] {0} : new Object[0];
    // Counts go as base-100 pairs, e.g. 12 lines as 0, 12; f goes in base 16.
    return new Object[] {tipo, r, c, tr, tc, tl / 100, tl % 100, 0, 0, 0, 0, f / 16, f % 16, 0,
        9, 9, 2, 17, 2, 9, 2, 0, 0, 0, 0, 0, 0, 0, 0, condiciones, fin,
        lineas / 100, lineas % 100, campos / 100, campos % 100};
  }

  /** CS bytes. */
  static Object[] CS(int r, int c, int tc, int tipo, int lem, int nc, int ind, char sel, String texto) {
    return new Object[] {r, c, 1, tc, tipo, lem, nc, ind, sel, 1, texto};
  }

  /** Sends the L frames of a box around an area of tr x tc, numbered from 0. */
  void caja(int a, int tr, int tc) throws Exception {
    enviar('L', a, 0, 0, 0, 0, 0, 0, tc, 0, 11, 0, 2);
    enviar('L', a, 0, 1, 0, tr, 0, 11, tc, tr, 11, 11, 2);
    enviar('L', a, 0, 2, 0, 0, 0, 0, 0, tr, 0, 11, 2);
    enviar('L', a, 0, 3, tc, 0, 11, 0, tc, tr, 11, 11, 2);
  }

  /** Waits up to 5 s; a condition on what is not there yet (null) is not met. */
  static void esperar(BooleanSupplier condicion) throws Exception {
    // 250 tries of 20 ms is 5 s; the last check reports the failure.
    for (int i = 0; i < 250 && !cumple(condicion); i++) Thread.sleep(20);
    assertTrue(cumple(condicion), "timed out waiting");
  }

  private static boolean cumple(BooleanSupplier condicion) {
    try {
      return condicion.getAsBoolean();
    }
    catch (NullPointerException e) {
      // A NullPointerException means the thing waited for does not exist yet.
      return false;
    }
  }

  static BufferedImage pintar(JComponent c) throws Exception {
    // An RGB image without alpha, so getRGB compares plain colours.
    BufferedImage bi = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    enSwing(() -> c.paint(bi.getGraphics()));
    return bi;
  }

  static void enSwing(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** A key event of the given kind; KEY_TYPED takes the character. */
  static void evento(Component c, int id, int codigo, char car) throws Exception {
    enSwing(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0,
        id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : codigo, car)));
  }

  /** Integers are keys pressed and released; strings are typed. */
  static void teclas(Component c, Object... teclas) throws Exception {
    for (Object t : teclas) {
      if (t instanceof String) {
        for (char car : ((String) t).toCharArray()) evento(c, KeyEvent.KEY_TYPED, 0, car);
      }
      else {
        evento(c, KeyEvent.KEY_PRESSED, (Integer) t, KeyEvent.CHAR_UNDEFINED);
        evento(c, KeyEvent.KEY_RELEASED, (Integer) t, KeyEvent.CHAR_UNDEFINED);
      }
    }
  }

  /** A key held (Shift, Control) around other keys. */
  static void con(Component c, int tecla, Object... teclas) throws Exception {
    evento(c, KeyEvent.KEY_PRESSED, tecla, KeyEvent.CHAR_UNDEFINED);
    teclas(c, teclas);
    evento(c, KeyEvent.KEY_RELEASED, tecla, KeyEvent.CHAR_UNDEFINED);
  }

  static void raton(Component c, int id, int x, int y, int boton) throws Exception {
    int mascara = boton == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
    // Only drags carry the button mask.
    enSwing(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
        id == MouseEvent.MOUSE_DRAGGED ? mascara : 0, x, y, 1, false, boton)));
  }

  /** Closes the connection, as the host does at the end, and waits for the client to end. */
  public void close() throws Exception {
    // Ending the connection ends the client's run, which disposes the window.
    cliente.close();
    servidor.close();
    esperar(() -> !pantalla.isDisplayable());
    if (hilo != null) hilo.join(5000);
  }
}
