// STAND-IN for the web browser that hosted the Sisinf applet (browsers no longer run applets).
// It does only the browser's part: gives the name=value arguments as the applet's parameters and
// http://localhost/ as its codebase, then calls init() and start(). The applet connects to port 4000.
// Run: java -Dfile.encoding=ISO-8859-1 -cp target/classes stubs/Navegador.java name=value ...
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class Navegador implements AppletStub {
  private final Map<String, String> parametros = new HashMap<>();

  public static void main(String[] args) {
    Navegador navegador = new Navegador();
    for (String a : args) {
      int igual = a.indexOf('=');
      navegador.parametros.put(a.substring(0, igual), a.substring(igual + 1));
    }
    Sisinf applet = new Sisinf();
    applet.setStub(navegador);
    applet.init();
    applet.start();
  }

  public String getParameter(String nombre) { return parametros.get(nombre); }

  public URL getCodeBase() {
    try {
      return new URL("http://localhost/");
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public URL getDocumentBase() { return getCodeBase(); }

  public boolean isActive() { return true; }

  public AppletContext getAppletContext() { return null; }

  public void appletResize(int ancho, int alto) { }
}
