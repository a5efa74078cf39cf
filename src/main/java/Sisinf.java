/*
 * Runs the link to a host over a TCP socket, started either by main as an application or by init
 * as an applet. Conectar opens the socket, builds the Pantalla window on the Swing thread and
 * sends the program name. run then reads frames, executes each one on the Swing thread through
 * Ejecutar, and for R, K and G frames sends a reply through Responder. Frame lengths are two bytes
 * in base 100 that count themselves.
 */
import java.applet.Applet;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Sisinf extends Applet implements Runnable {
  private static final long serialVersionUID = 1L;
  static final int Puerto = 4000; // Puerto del host para el applet
  private static final Charset CP850 = Charset.forName("IBM850");
  private Pantalla pantalla;
  private Socket Conexion;
  private DataInputStream Entrada;
  private OutputStream Salida;

  /**
   * Inicio como aplicacion: host:puerto PROGRAMA [opciones]
   *
   * @param args Parametros del Programa
   */
  public static void main(String[] args) {
    new ParmSis(args);
    // The port follows the last colon, so the host part may contain colons. Afterwards main runs
    // the link on the calling thread.
    int dp = args[0].lastIndexOf(':');
    Sisinf sis = new Sisinf();
    if (sis.Conectar(args[0].substring(0, dp), Integer.parseInt(args[0].substring(dp + 1)))) {
      sis.pantalla.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // Cerrar la ventana termina la aplicacion
      sis.run();
    }
  }

  /**
   * Inicio como applet: el host de su pagina en el puerto 4000
   */
  public void init() {
    new ParmSis(this);
    if (Conectar(getCodeBase().getHost(), Puerto)) {
      new Thread(this).start();
    }
  }

  /**
   * Convierte un caracter tecleado (ISO-8859-1) a la pagina 850 del host
   *
   * @param b caracter
   * @return caracter en la pagina 850
   */
  public static byte ConvX(byte b) {
    // Non-negative bytes pass unchanged. Others are read as ISO-8859-1 and re-encoded in code page
    // 850, where an unmappable character becomes the charset's replacement byte.
    if (b >= 0) {
      return b;
    }
    return new String(new byte[] {b}, StandardCharsets.ISO_8859_1).getBytes(CP850)[0];
  }

  private boolean Conectar(String host, int puerto) { // Sin host no se abre la ventana
    try {
      Conexion = new Socket(host, puerto);
      Entrada = new DataInputStream(Conexion.getInputStream());
      Salida = Conexion.getOutputStream();
      SwingUtilities.invokeAndWait(() -> pantalla = new Pantalla());
      byte[] Prog = ParmSis.SacarProgEjec().getBytes();
      byte[] Buf = new byte[Prog.length + 2];
      // Example: an 8-byte program name makes a 10-byte frame, sent as 0, 10 and then the name.
      Buf[0] = (byte) (Buf.length / 100);
      Buf[1] = (byte) (Buf.length % 100);
      System.arraycopy(Prog, 0, Buf, 2, Prog.length);
      Salida.write(Buf);
      Salida.flush();
      return true;
    }
    catch (Exception err) {
      System.out.println("Sisinf " + err);
      if (pantalla != null) { // La ventana y el socket no quedan abiertos
        SwingUtilities.invokeLater(() -> pantalla.dispose());
      }
      try {
        if (Conexion != null) {
          Conexion.close();
        }
      }
      catch (Exception e) {
      }
      return false;
    }
  }

  /**
   * El enlace: lee las tramas del host hasta que cierra la conexion
   */
  public void run() {
    try {
      int L1;
      while ((L1 = Entrada.read()) >= 0) {
        // The length counts its own two bytes, so the body is L1*100 + L2 - 2 bytes. Byte 0 is the
        // operation, byte 1 the area number, and the rest is its data.
        byte[] Trama = new byte[L1 * 100 + Entrada.readUnsignedByte() - 2];
        Entrada.readFully(Trama);
        char op = (char) Trama[0];
        int a = Trama[1];
        byte[] Inf = Arrays.copyOfRange(Trama, 2, Trama.length);
        boolean[] ok = new boolean[1];
        // Each frame executes on the Swing thread before the next is read, and the one-element
        // array carries the result out of the lambda. The wait for a reply then happens back on
        // this thread, so Swing stays free for the user.
        SwingUtilities.invokeAndWait(() -> ok[0] = Ejecutar(op, a, Inf));
        if (op == 'R' || op == 'K' || op == 'G') {
          Responder(op, pantalla.Areas[a], ok[0]);
        }
      }
    }
    catch (Exception err) {
      System.out.println("Sisinf " + err);
    }
    try {
      Conexion.close();
    }
    catch (Exception err) {
    }
    SwingUtilities.invokeLater(() -> pantalla.dispose());
  }

  private boolean Ejecutar(char op, int a, byte[] Inf) { // En el hilo de Swing
    VS vs = pantalla.Areas[a];
    // Most operations take a number n from the first two bytes in base 100 (0, 3 gives 3), with
    // their data after those two bytes.
    int n = (Inf.length > 1) ? Inf[0] * 100 + Inf[1] : 0;
    byte[] Resto = Arrays.copyOfRange(Inf, Math.min(2, Inf.length), Inf.length);
    switch (op) {
      // The new area stays hidden, goes in at index 0 of the content pane, and returns before the
      // completeness check below.
      case 'A':
        QuitarArea(a);
        vs = NuevaArea((char) Inf[0], Arrays.copyOfRange(Inf, 1, Inf.length));
        vs.setVisible(false); // Hasta que este completa
        pantalla.Areas[a] = vs;
        pantalla.getContentPane().add(vs, 0);
        return true;
      case 'L':
        vs.Area.Linea[n] = new LS(Resto);
        break;
      case 'C':
        vs.Area.Campo[n] = new CS(vs, Resto);
        break;
      case 'M':
        vs.Area.Campo[n].Cambio(Resto);
        vs.repaint();
        return true;
      case 'I': {
        // The first five bytes of the rest are parameters: two flags, then three values. The
        // picture data follows them, and its use count starts at 1 for this field.
        IMAE imae = new IMAE(Arrays.copyOfRange(Resto, 5, Resto.length));
        imae.UsosIMAE(1);
        vs.Area.Campo[n].DefinirIMA(vs, new IMA(imae), imae, Resto[0] != 0, Resto[1] != 0,
                                    Resto[2], Resto[3], Resto[4]);
        break; // Se vuelve a pintar con la imagen
      }
      case 'B':
        vs.BorrarCampos();
        vs.PintarArea();
        return true;
      case 'D':
        QuitarArea(a);
        return true;
      case 'N':
        vs.InicioLectura();
        vs.repaint();
        return true;
      case 'R':
        return vs.Lectura(Inf[0], Inf.length - 1, Arrays.copyOfRange(Inf, 1, Inf.length));
      case 'K':
        vs.Confirmar(Inf[0]);
        return true;
      case 'P':
        vs.PaginaInicio(n, Inf[2]);
        // The second start value, bytes 3 and 4 in base 100, is applied only when it is greater
        // than 0.
        if (Inf[3] * 100 + Inf[4] > 0) {
          vs.PaginaInicio2(Inf[3] * 100 + Inf[4], 0, 0);
        }
        return true;
      case 'G':
        return vs.PaginaLeer(n);
    }
    if (vs.Revisar()) { // Completa: se muestra
      vs.setVisible(true);
      vs.repaint();
    }
    return true;
  }

  private VS NuevaArea(char k, byte[] Inf) {
    switch (k) {
      case 'T': return new VST(Inf);
      case 'R': return new VSRC(Inf, pantalla, false);
      case 'C': return new VSRC(Inf, pantalla, true);
      case 'S': return new VSSel(Inf);
      case 'V': return new VSMVA(Inf);
      case 'E': return new VSErr(Inf);
      default: return new VSMAR(Inf);
    }
  }

  private void QuitarArea(int a) {
    if (pantalla.Areas[a] != null) {
      pantalla.getContentPane().remove(pantalla.Areas[a]);
      pantalla.Areas[a] = null;
      pantalla.repaint();
    }
  }

  private void Responder(char op, VS vs, boolean ok) throws Exception { // Espera al usuario
    // Bytes 0 and 1 hold the reply length in base 100. The default 0, 2 is an empty reply, which
    // is what goes out when ok is false.
    byte[] Buf = new byte[10000];
    Buf[1] = 2; // 0 2 cuando Lectura o PaginaLeer dijo que no
    int[] k = {2};
    if (ok) {
      // Polls every 50 ms until the flag for this operation clears. For G, PonerInf(11) is
      // repeated on each poll while TEnvio is not -1.
      while (op == 'R' ? vs.HayLec : op == 'K' ? vs.HayCon : vs.HayPag) {
        if (op == 'G' && VS.TEnvio != -1) { // Pagina no enviada: se pide al host
          SwingUtilities.invokeAndWait(() -> VS.PonerInf(11));
        }
        Thread.sleep(50);
      }
      if (op == 'R') {
        SwingUtilities.invokeAndWait(() -> k[0] = vs.PasaLectura(Buf));
      }
      if (op == 'K') {
        Buf[1] = 3;
        Buf[2] = (byte) VS.IndTFT;
        k[0] = 3;
      }
      // The G reply is 7 bytes: IndTS, IndTFT, PagLeida in base 100, and TEnvio (0 when it is -1).
      // TEnvio is then reset to -1.
      if (op == 'G') {
        Buf[1] = 7;
        Buf[2] = (byte) VS.IndTS;
        Buf[3] = (byte) VS.IndTFT;
        Buf[4] = (byte) (VS.PagLeida / 100);
        Buf[5] = (byte) (VS.PagLeida % 100);
        Buf[6] = (byte) (VS.TEnvio == -1 ? 0 : VS.TEnvio);
        VS.TEnvio = -1;
        k[0] = 7;
      }
    }
    Salida.write(Buf, 0, k[0]);
    Salida.flush();
  }
}
