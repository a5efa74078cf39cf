/*
 * Paints the image held by imae over a background colour, either stretched over the whole
 * component or scaled to fit a share of it and aligned, plus optional 3D borders. DimIMA places
 * the component and stores the drawing options. InicioLecSel and FinLecSel attach and detach the
 * selection, swap the cursor and repaint, so the raised border shows only while a selection is
 * attached.
 */
import java.awt.Graphics;

import javax.swing.JComponent;

class IMA extends JComponent { // Sin oyente de raton: los clicks llegan a la seleccion
  private static final long serialVersionUID = 1L;
  private IMAE imae;
  private boolean IndEA; // Borde alzado durante la seleccion
  private boolean IndER; // Borde hundido
  private int IndAC; // 0 centro, 1 izquierda, 2 derecha
  private int PorAce; // Porcentaje del campo (0 = 100)
  private int ColF; // Color del fondo
  private boolean mar; // Mapa: la imagen cubre todo el campo
  private VSSel sel; // Seleccion que la lee

  public IMA(IMAE imae) {
    this.imae = imae;
  }

  public void DimIMA(int x, int y, int w, int h, boolean IndEA, boolean IndER, int IndAC,
                     int PorAce, int ColF, boolean mar) {
    setBounds(x, y, w, h);
    this.IndEA = IndEA;
    this.IndER = IndER;
    this.IndAC = IndAC;
    this.PorAce = PorAce;
    this.ColF = ColF;
    this.mar = mar;
  }

  public void InicioLecSel(VSSel sel) {
    this.sel = sel;
    setCursor(Pantalla.TipoCursor[2]);
    repaint();
  }

  public void FinLecSel() {
    sel = null;
    setCursor(Pantalla.TipoCursor[0]);
    repaint();
  }

  public void paintComponent(Graphics g) {
    int w = getWidth(), h = getHeight();
    g.setColor(Pantalla.TColorDes[ColF]);
    g.fillRect(0, 0, w, h);
    if (imae.Imagen != null) {
      if (mar) {
        g.drawImage(imae.Imagen, 0, 0, w, h, this);
      }
      else {
        int p = (PorAce == 0) ? 100 : PorAce;
        // Uniform scale that fits the image inside p percent of both sides; e.g. a 200x100 field,
        // p 100 and a 400x100 image give e = min(0.5, 1.0) = 0.5, drawn 200x50 at y 25.
        float e = Math.min(w * p / 100f / imae.Imagen.getWidth(), h * p / 100f / imae.Imagen.getHeight());
        int iw = (int) (imae.Imagen.getWidth() * e), ih = (int) (imae.Imagen.getHeight() * e);
        int x = (IndAC == 1) ? 0 : (IndAC == 2) ? w - iw : (w - iw) / 2;
        g.drawImage(imae.Imagen, x, (h - ih) / 2, iw, ih, this);
      }
    }
    if (IndER) {
      g.setColor(Pantalla.TColorDes[9]);
      g.draw3DRect(0, 0, w - 1, h - 1, false);
    }
    if (IndEA && sel != null) {
      g.setColor(Pantalla.TColorDes[9]);
      g.draw3DRect(0, 0, w - 1, h - 1, true);
    }
  }
}
