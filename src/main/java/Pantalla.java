/*
 * Builds the client's main window and keeps a shared grid of 80 columns by 25 rows sized to it.
 * Medir derives the cell size and a font that fits one character per cell, then tells every stored
 * area of the change and repaints. The colour tables, font metrics and send-mode flags are static,
 * so the last measurement is what the rest of the program reads. A half-second Swing timer drives
 * the caret of VS.VSact and a countdown in VS.Tiempo, and the content pane is a Fondo that paints
 * the chosen background.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

class Pantalla extends JFrame implements ActionListener {
  private static final long serialVersionUID = 1L;
  public static float AvanceX = 8; // Pixeles por columna
  public static float AvanceY = 16; // Pixeles por renglon
  public static int DesfB; // Desfase de la base del texto en un renglon
  public static Font FontPS; // Letra de las areas
  public static Font FontPX; // Letra de los campos de entrada
  public static FontMetrics FMS, FMX;
  public static Color[] TColor; // Los 16 colores VGA
  public static Color[] TColorDes; // Colores de las areas
  public static Color[] TColorDesI; // Segundo color del degradado
  public static Color TColorTI = Color.lightGray, TColorTF = Color.white; // Track
  public static Paint TPsb = new GradientPaint(0f, 0f, Color.white, 0f, 16f, Color.lightGray);
  public static Cursor[] TipoCursor = { Cursor.getDefaultCursor(),
      Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
      Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) };
  public static int TColP = 80; // Columnas de la pantalla
  public static boolean CXC, BLA, IF9; // Modos de envio
  static {
    TColor = new Color[] { Color.black, new Color(0, 0, 170), new Color(0, 170, 0),
        new Color(0, 170, 170), new Color(170, 0, 0), new Color(170, 0, 170),
        new Color(170, 85, 0), new Color(170, 170, 170), new Color(85, 85, 85),
        new Color(85, 85, 255), new Color(85, 255, 85), new Color(85, 255, 255),
        new Color(255, 85, 85), new Color(255, 85, 255), new Color(255, 255, 85),
        Color.white };
    // Layout of TColorDes: 0 and 18 light gray, 1 white, 2 to 17 the sixteen VGA colours in order,
    // 19 dark gray, 20 to 23 the tones below. Indexes 18 and 19 survive the copy because it only
    // fills 2 to 17.
    TColorDes = new Color[24];
    TColorDes[0] = TColorDes[18] = Color.lightGray;
    TColorDes[1] = Color.white;
    TColorDes[19] = Color.darkGray;
    System.arraycopy(TColor, 0, TColorDes, 2, 16);
    // Colores degrade nuevos
    TColorDes[20] = new Color(0, 64, 128);
    TColorDes[21] = new Color(0, 96, 48);
    TColorDes[22] = new Color(128, 0, 32);
    TColorDes[23] = new Color(96, 64, 0);
    TColorDesI = new Color[24];
    // Below 10 the second colour is index c + 8, and from 10 to 19 it is c - 8, so 4 (VGA green)
    // pairs with 12 (light green) and 12 pairs back with 4. Indexes 20 to 23 use their own colour
    // brightened twice.
    for (int c = 0; c < 24; c++) {
      TColorDesI[c] = (c < 20) ? TColorDes[c < 10 ? c + 8 : c - 8] : TColorDes[c].brighter().brighter();
    }
  }

  public VS[] Areas = new VS[100]; // Areas por su numero
  private Timer Reloj; // Parpadeo del caret y tiempo de espera
  private int Tic;

  public Pantalla() {
    super(ParmSis.SacarProgEjec());
    String envio = ParmSis.SacarEnvio();
    BLA = envio.equals("BLA");
    IF9 = envio.equals("IF9");
    // CXC is true whenever BLA is false, so the IF9 mode also has CXC set.
    CXC = !BLA;
    setContentPane(new Fondo());
    getContentPane().addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        Medir();
      }
    });
    if (ParmSis.IndDespOp[3]) {
      setJMenuBar(new MenuSis(this));
    }
    if (ParmSis.SacarDimX() == 0) { // Maximizada
      setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
      setExtendedState(MAXIMIZED_BOTH);
    }
    else {
      setSize(ParmSis.SacarDimX(), ParmSis.SacarDimY());
    }
    // The frame is shown before measuring because the content pane has no size until it is laid
    // out. Later resizes re-measure through the listener above.
    setVisible(true);
    Medir();
    Reloj = new Timer(500, this);
    Reloj.start();
  }

  public void Medir() { // Avances, letras y areas a la medida de la ventana
    AvanceX = (float) getContentPane().getWidth() / TColP;
    AvanceY = (float) getContentPane().getHeight() / 25;
    // Example: an 800 by 575 pane gives cells of 10 by 23, so sizes are tried from 23 downward
    // until both the line height and the width of '0' fit. The t > 1 test stops the loop after
    // size 2 is tried, and that size is kept even if it is still too big.
    int t = Math.max(2, (int) AvanceY);
    do {
      FontPS = new Font(ParmSis.SacarNomFont(), ParmSis.SacarEstFont(), t--);
      FMS = getFontMetrics(FontPS);
    } while ((FMS.getHeight() > AvanceY || FMS.charWidth('0') > AvanceX) && t > 1); // Una letra por columna
    FontPX = FontPS.deriveFont(Font.PLAIN);
    FMX = getFontMetrics(FontPX);
    // Centres the line in the cell: with a 23-pixel cell, font height 19 and ascent 15, the
    // baseline sits at 15 + 2 = 17.
    DesfB = FMS.getAscent() + ((int) AvanceY - FMS.getHeight()) / 2;
    for (int i = 0; i < Areas.length; i++) {
      if (Areas[i] != null) {
        Areas[i].CambioMedidaVS();
      }
    }
    repaint();
  }

  public void actionPerformed(ActionEvent e) { // Cada medio segundo
    if (VS.VSact != null) {
      VS.VSact.ManejoCaret(1);
    }
    // Tic counts half-second ticks, so the countdown runs once a second. VS.Tiempo is decremented
    // only while it is positive, and on reaching 0 it becomes -1 so later ticks skip it. With a
    // value of 3, PonerInf(15) runs on the third whole second.
    if (++Tic % 2 == 0 && VS.Tiempo > 0 && --VS.Tiempo == 0) {
      VS.Tiempo = -1;
      VS.PonerInf(15); // Fin por tiempo
    }
  }

  public void dispose() {
    Reloj.stop();
    super.dispose();
  }

  static class Fondo extends JComponent { // Fondo con su efecto
    private static final long serialVersionUID = 1L;

    public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      int c = ParmSis.SacarNumColFondo();
      int t = ParmSis.SacarTipoEfe(true);
      g2.setColor(TColorDes[c]);
      // Type 1 is a vertical gradient down to a shifted copy of the colour. Index 2 (VGA black)
      // raises every component by v, indexes above 10 lower only components at 255, and the rest
      // raise only non-zero components, each capped at 255. Example with v = 40: index 3 (0,0,170)
      // ends at (0,0,210), and 11 (85,85,255) ends at (85,85,215).
      if (t == 1) { // Degradado como el de DefEfe
        int v = ParmSis.SacarValEfe(true);
        int[] k = { TColorDes[c].getRed(), TColorDes[c].getGreen(), TColorDes[c].getBlue() };
        for (int i = 0; i < 3; i++) {
          if (c == 2) k[i] += v;
          else if (c > 10) { if (k[i] == 255) k[i] -= v; }
          else if (k[i] != 0) k[i] += v;
          k[i] = Math.min(255, k[i]);
        }
        g2.setPaint(new GradientPaint(0f, 0f, TColorDes[c], 0f, getHeight(), new Color(k[0], k[1], k[2])));
      }
      // Types 2 to 11 tile an 8 by 8 image, taking effect t - 1 from ParmSis. Any other type keeps
      // the flat colour set above.
      if (t >= 2 && t <= 11) {
        g2.setPaint(new TexturePaint(ParmSis.SacarEfecto(c, t - 1), new Rectangle(0, 0, 8, 8)));
      }
      g2.fillRect(0, 0, getWidth(), getHeight());
    }
  }
}
