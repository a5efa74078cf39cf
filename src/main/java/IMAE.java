import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Keeps an image sent by the host and counts how many fields show it.
 */
class IMAE {
  public BufferedImage Imagen; // Imagen enviada por el host
  public int Usos; // Campos que la muestran

  public IMAE(byte[] datos) {
    try {
      Imagen = ImageIO.read(new ByteArrayInputStream(datos));
    }
    catch (IOException err) {
      System.out.println("IMAE " + err);
    }
  }

  /**
   * Fields add 1 when they show the image and subtract 1 when they drop it; at zero it is flushed.
   */
  public void UsosIMAE(int n) {
    Usos += n;
    if (Usos == 0 && Imagen != null) {
      Imagen.flush(); // Nadie la usa
    }
  }
}
