/*
 * Checks how the Sisinf client starts, both as a program through Sisinf.main and as an applet
 * through init(). In each case it must greet a HostPrueba host with a program name and a user
 * name, show a Pantalla window, and end when the host closes. If no host is listening, no window
 * may stay open. ConvX must turn single Latin-1 bytes of accented letters into code page 850 and
 * leave plain letters as they are.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class InicioTest {
  @Test
  void laAplicacionSaludaAbreLaVentanaYTerminaCuandoElHostCierra() throws Exception {
    HostPrueba h = new HostPrueba();
    // The greeting is the program name, then /N= and the login name from user.name, with the name
    // inside double quotes.
    assertEquals("PROGRAMA /N=\"" + System.getProperty("user.name") + "\"", h.hola);
    assertTrue(h.pantalla.isShowing());
    assertEquals(JFrame.EXIT_ON_CLOSE, h.pantalla.getDefaultCloseOperation()); // closing it ends the program
    h.close();
    assertFalse(h.hilo.isAlive());
  }

  @Test
  void sinHostLaAplicacionTerminaSinAbrirLaVentana() throws Exception {
    // A port bound on 0 and then closed was free a moment ago, so nothing is listening on it when
    // main tries to connect. The loop below then checks that no Pantalla is still displayable.
    ServerSocket libre = new ServerSocket(0);
    libre.close();
    Sisinf.main(new String[] {"localhost:" + libre.getLocalPort(), "PROGRAMA"});
    for (Frame f : Frame.getFrames()) assertFalse(f instanceof Pantalla && f.isDisplayable());
  }

  @Test
  void elAppletSaludaConSusParametrosEnElPuerto4000() throws Exception {
    Map<String, String> parametros = Map.of("psxxyy", "PROG", "nombre", "ana");
    // The socket is bound before init() so that the applet's connection to Sisinf.Puerto finds a
    // listener. HostPrueba then takes over this socket.
    ServerSocket servidor = new ServerSocket(Sisinf.Puerto);
    Sisinf applet = new Sisinf();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return getCodeBase(); }
      public URL getCodeBase() {
        try {
          return new URL("http://localhost/");
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
      public String getParameter(String nombre) { return parametros.get(nombre); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int ancho, int alto) { }
    });
    applet.init();
    try (HostPrueba h = new HostPrueba(servidor)) {
      // Here the psxxyy and nombre parameters supply the greeting, and the name has no quotes,
      // unlike the program start.
      assertEquals("PROG /N=ana", h.hola);
      assertTrue(h.pantalla.isShowing());
    }
  }

  @Test
  void ConvXPasaLasLetrasAcentuadasALaPagina850() {
    // Casting 'ñ' to byte keeps its Latin-1 value, and ConvX must map it to 164; 'a' passes
    // through unchanged.
    assertEquals((byte) 164, Sisinf.ConvX((byte) 'ñ'));
    assertEquals((byte) 165, Sisinf.ConvX((byte) 'Ñ'));
    assertEquals((byte) 160, Sisinf.ConvX((byte) 'á'));
    assertEquals((byte) 'a', Sisinf.ConvX((byte) 'a'));
  }
}
