import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class OpcionesTest {
  @Test
  void lasOpcionesLleganALosAjustesYALaVentana() throws Exception {
    try (HostPrueba h = new HostPrueba("IdiomaEn", "Fondo5", "Tamaño2", "Efecto3", "EnvioBLA")) {
      assertEquals(5, ParmSis.SacarNumColFondo());
      assertEquals(3, ParmSis.SacarTipoEfe(false));
      // Tamaño2 gives an 800 by 600 window.
      assertEquals(800, h.pantalla.getWidth());
      assertEquals(600, h.pantalla.getHeight());
      assertTrue(Pantalla.BLA);
      assertFalse(Pantalla.CXC);
      assertEquals("Effects", h.pantalla.getJMenuBar().getMenu(0).getText());
      assertEquals("Background effects", h.pantalla.getJMenuBar().getMenu(0).getItem(0).getText());
      BufferedImage bi = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
      HostPrueba.enSwing(() -> h.pantalla.getContentPane().paint(bi.getGraphics()));
      // Pixel (10, 0), on the top row, holds colour 5 of TColorDes.
      assertEquals(Pantalla.TColorDes[5].getRGB(), bi.getRGB(10, 0)); // the gradient starts at Fondo
      DefEfe d = EfectosTest.abrir(h, 1); // the effects dialog in English
      EfectosTest.pulsar(d, "Bricks");
      EfectosTest.pulsar(d, "Use gradient when not applicable");
      EfectosTest.pulsar(d, "Accept");
      // After Bricks and Accept, the effect type reads 5 and its value 0.
      assertEquals(5, ParmSis.SacarTipoEfe(false));
      assertEquals(0, ParmSis.SacarValEfe(false)); // the check box was cleared
    }
  }

  @Test
  void unArchivoDaLasOpcionesYEfectoFijoQuitaElMenu() throws Exception {
    File archivo = File.createTempFile("opciones", ".txt");
    // The file mixes CRLF and LF, a name=value form, and a last line with no newline. All three
    // options must still be read.
    Files.write(archivo.toPath(), "Fondo7\r\nEfecto=3\nEnvioIF9".getBytes(StandardCharsets.ISO_8859_1)); // no newline at the end
    try (HostPrueba h = new HostPrueba("Archivo" + archivo)) {
      assertEquals(7, ParmSis.SacarNumColFondo());
      assertEquals(3, ParmSis.SacarTipoEfe(false));
      // EnvioIF9 alone also turns CXC on, unlike EnvioBLA in the test above.
      assertTrue(Pantalla.IF9 && Pantalla.CXC);
      // An effect read from the file leaves no menu bar, while Efecto3 given directly keeps it.
      assertNull(h.pantalla.getJMenuBar());
    }
  }

  @Test
  void unArchivoQueNoExisteAbreLaVentanaConLosAjustesDeSiempre() throws Exception {
    // ParmSis holds static state, which outlives earlier tests run in the same JVM.
    ParmSis.IndDespOp = null; // as in a new start
    try (HostPrueba h = new HostPrueba("Archivo/no/existe.txt")) {
      EfectosTest.area(h);
      assertNotNull(h.pantalla.getJMenuBar());
    }
  }
}
