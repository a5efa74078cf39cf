import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

abstract class VS extends JComponent implements KeyListener {
  private static final long serialVersionUID = 1L;
  public MouseEv mev; // MouseEvento

  public AS Area; // AreaS de esta ventana
  public boolean Escribir; // True si se debe pintar esta ventana
  public boolean Todo; // True si se repinta toda la VS
  public int SAvanceX; // Short AvanceX
  public int SAvanceY; // Short AvanceY
  public int Nivel; // Plano en que se encuentra (Col Right Col Left)
  private int CSxf; // Columna scrollBar
  private int Cy; // Fila ConfirmacioN
  private int Ssy; // Fila SubirScroll
  private int Siy; // Fila BajarScroll
  private int Sty; // Fila del Track
  private int Sby; // Fila ScrollBar
  private int Tr; // Dimension yx del Boton (8 a 16)
  private int Tr1; // Nro de colunmnas utilizadas en el redubujo de los botones
  private int Tt; // Dimension y del Track
  private int Tb; // Dimension y de la barra
  private int SegEsp; // Segun tarea (0-nunca; -1-Sin Cambios
  private int NumPag; // Nro Pagina actual
  private int TotPag; // Total de Paginas
  private int ProxPag; // Proxima Pagina
  public int nsel; // Numero selec. para medida VBack
  public int CSxi; // Menos que X mas CorX no ponerle nada
  private boolean AceptarX; // True si se puede aceptar con click derecho
  private boolean BotonC; // True si esta prendido el boton de Confir
  private boolean BotonSs; // True si esta prendido el boton de ScrolSub
  private boolean BotonSi; // True si esta prendido el boton de ScrolBaj
  private boolean BotonSb; // True si esta prendido el boton de ScrolBA
  private boolean SePaso; // True si estamos en lectura sco paso añadido
  private boolean BotonSss; // True si lectura con tab previo A
  private boolean BotonSis; // True si lectura con tab previo B
  private boolean[] Recibido; // Control pag de mapa recibidas
  private String[][] Salvar; // Para guardar mapa
  public boolean HayLec; // Hay lectura entonces salir con flechas
  public boolean HayCon; // Hay confirmacion de pantallas
  public boolean HayPag; // Hay lectura de paginas
  public boolean PintarMayMen; // True si gradiante Mayor a menor
  public static int ApInfE = 0; // Apuntador Entrada teclado
  public static int ApInfS = 0; // Apuntador Salida teclado
  private static final int MaxInf = 80; // Maximo Numero de datos en Inf
  public static char[] InfLec = new char[MaxInf]; // InformaciON de Lec VS
  public static VS VSact; // VS que esta recibiendo datos teclado
  public static VS VSCon; // VS que esta recibiendo datos teclad0 confirmar
  public static VS VSPag; // VS que esta recibiendo datos teclad0 pagina
  public static boolean AceptarF9; // F9 puede ser procesado
  public static boolean IndSH = false; // False si no se ha pulsado el shift
  public static boolean IndCO = false; // False si no se ha pulsado el Control
  public static int Tiempo = -1; // Tiempo restante en seg. de ver pantalla
  public static int IndTFT = 0; // 1..8 con TeclaFuncionTermino
  public static int IndTS = 0; // Indicador de termino de pagina (1..4)
  public static int PagLeida = 0; // Pagina leida
  public static int TEnvio = -1; // -1=>Ninguno 1=>Primera 4=>Botones 6=>Otras
  public int ci; // Item Inicial Columna Derech
  public int ct; // Total de Items
  public boolean CancelaT; // Cancelacion por time
  public int CorX = 0; // Corrimiento borde de x
  public int CorY = 0; // Corrimiento borde de y
  public boolean creafondo; // true debe generarse el color del fondo
  public BufferedImage bf; // Imagen Textura de fondo
  public Color cle; // Color 2 del gradiante

  public static boolean HayPosEsc = false; // Posicionando Escuchador
  public static boolean HayMarcarEsc = false; // Marcado en ejecucion
  public static boolean TermOPmar = true; // Termino Marcando
  public static boolean TermOPpos = true; // Termino Posicion
  public static AS AMarcar = null; // Libro que esta siendo marcado
  public static AS APos = null; // Libro con posicionamiento
  public static int ApCME = -1; // Cam marca esc en ejecucion
  public static int ApCPE = -1; // Cam posicionando esc
  public static int PosMEI = 0; // Posicion marcado esc inicio
  public static int PosMEF = 0; // posicion marcado esc final
  public static int PosPEX = 0; // Posicion posicionar esc
  public static VSRC RCMarcar = null; // VSRC que esta siendo marcado
  public static VSRC RCPos = null; // VSRC con posicionamiento

  public VS(byte[] Inf) {
    setLayout(null);
    setDoubleBuffered(true);
    setOpaque(true); // Opaca o transparente

    Area = new AS(Inf);
    setBackground(Pantalla.TColorDesI[Area.Color[0]]);
    // Without this, Swing consumes TAB and Shift+TAB for focus traversal and keyPressed never sees
    // them.
    setFocusTraversalKeysEnabled(false); // Para que funcione el keylistener
    Escribir = false; // En principio no se debe pintar el contenido
    Todo = true; // En principio toda la ventana debe pintarse
    MedidaVS();

    BotonSis = BotonSss = SePaso = BotonSb = BotonSi = BotonSs = BotonC =
        AceptarX = false;

    SegEsp = Tb = Tt = Tr = Sby = Sty = Siy = Ssy = Cy = CSxf = CSxi = 0;

    NumPag = TotPag = ProxPag = 1;
    HayPag = HayCon = HayLec = false;

    PintarMayMen = true; // Pintar color mayor a menor

    mev = new MouseEv(this); // Crear MouseEvento

    CancelaT = false; // No se ha cancelado
    ci = 0; // Indice Item

    addKeyListener(this); // Oyente de Teclado
    addMouseListener(mev); // Detecta click
    addMouseMotionListener(new MouseEvM(this)); // Oye arrastres
    creafondo = true; // debe generarse el color del fondo
  }

  /**
   * Clamps each component to 0..255, because Color rejects values outside that range: (270, -5,
   * 100) gives (255, 0, 100).
   */
  public Color ColorS(int r, int g, int v) { // Verificar si esta en Rango
    if (r < 0) {
      r = 0;
    }
    if (g < 0) {
      g = 0;
    }
    if (v < 0) {
      v = 0;
    }
    if (r > 255) {
      r = 255;
    }
    if (g > 255) {
      g = 255;
    }
    if (v > 255) {
      v = 255;
    }
    return new Color(r, g, v);
  }

  public boolean Revisar() { // On Line de Revision de Campos
    // Returns false until every line and field exists; success is cached in Area.Revisada.
    if (Area.Revisada) {
      return true;
    }
    for (int i = 0; i < Area.Linea.length; i++) {
      if (Area.Linea[i] == null) {
        return false;
      }
    }

    for (int i = 0; i < Area.Campo.length; i++) {
      if (Area.Campo[i] == null) {
        return false;
      }
    }

    Area.Revisada = true;
    // In type 4, ct counts the Tipo 4 fields, which are the right column entries walked by ci.
    if (Area.Tipo == 4) {
      // Obtener Posicion Inicial Derecha
      ci = 0;
      // Obtener el total de campos
      ct = 0;
      for (int i = 0; i < Area.Campo.length; i++) {
        if (Area.Campo[i].Tipo == 4) {
          ct++;
        }
      }
      ControlFlecha(2); // Para que se prepare la columna derecha
      ControlFlecha(1); // Limpiar cualquier posible marca
      return true;
    }
    return true;
  }

  public abstract void InicioLectura();

  public abstract boolean Lectura(int NC, int CC, byte[] Inf);

  public abstract int PasaLectura(byte[] Inf);

  public abstract void ProcesarLectura(boolean IndOp);

  public abstract void ManejoCaret(int Pin); // 1-Mostrar 2-Ocultar 3-Traslad

  public abstract void PintarArea();

  public abstract void BorrarCampos();

  public abstract void Flecha(int op);

  public int MuX(int Val) { // Multiplicar AvanceX
    return (int) (Val * Pantalla.AvanceX);
  }

  public int MuY(int Val) { // Multiplicar AvanceY
    return (int) (Val * Pantalla.AvanceY);
  }

  public void MedidaVS() { // Ajusta Dimension
    SAvanceX = (int) Pantalla.AvanceX;
    SAvanceY = (int) Pantalla.AvanceY;
    setBounds(MuX(Area.C), MuY(Area.R), MuX(Area.TC), MuY(Area.TR));
    // Image fields of types 9, 11 and 12 are resized only after Revisar succeeds, since Campo
    // entries may be null before that.
    if (!Area.Revisada ||
        ((Area.Tipo != 9) && (Area.Tipo != 11) && (Area.Tipo != 12))) {
      return;
    }
    for (int i = 0; i < Area.Campo.length; i++) {
      if (Area.Campo[i].ima == null) {
        continue;
      }
      Area.Campo[i].ima.setBounds(MuX(Area.Campo[i].C), MuY(Area.Campo[i].R),
                                  MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR));
    }
  }

  private void MedidasCSC() { // Medida ColScCon - Puntos para botones
    // - y Borrar o recuperar barra izquierda
    boolean lt = false; // True de los campos
    boolean mc = false; // True mas campos
    // Columna Derecha
    if (Area.Tipo == 4) {
      for (int i = 0; i < Area.Campo.length; i++) {
        if (Area.Campo[i].Tipo == 1) {
          lt = true;
          break;
        }
      }
      mc = (Area.Linea.length > 0);
    }
    // BitsL bit 2 moves the column 4 px in from the right border, and bit 1 moves the top button 4
    // px down.
    if ( (Area.BitsL & 2) != 0) {
      CorX = 4;
    }
    if ( (Area.BitsL & 1) != 0) {
      CorY = 4;
    }
    // The button side is twice the horizontal unit, clamped to 8..16 px. SAvanceX=6 gives 12;
    // SAvanceX=10 gives 16.
    Tr = SAvanceX + SAvanceX; // Medida del Boton
    if (Tr < 8) {
      Tr = 8;
    }
    if (Tr > 16) {
      Tr = 16;
    }
    // CSxf = CSxi + Tr, so a button covers Tr+1 columns inclusive. Repaints use Tr1 to include the
    // right edge.
    Tr1 = Tr + 1; // Para que funcione con impares
    CSxi = MuX(Area.TC) - CorX - Tr; // Columna Scroll Izquierda
    if (Area.Tipo == 4) { // Si es (CtaE) o Columna Derecha
      if (mc) { // CtaE
        CSxi -= (SAvanceX + 2);
      }
      else { // No hay mas campos
        CSxi--;
      }
    }
    CSxf = CSxi + Tr;
    Cy = CorY; // Fila Boton A
    if (Area.Tipo == 4) {
      if (!mc) { // Hay mas campos
        if (lt) {
          Cy += SAvanceY; // Mas campos sin lineas
        }
      }
      else { // No hay mas campos
        if (! (lt)) {
          Cy += (SAvanceY / 2 + 1);
        }
        else {
          Cy += (SAvanceY + SAvanceY / 2 - 2);
        }
      }
    }
    Ssy = Cy + Tr;
    if (Area.Tipo == 4) {
      // In type 4 the up button starts on the confirm button's row instead of below it.
      Ssy -= Tr;
    }
    Sty = Ssy + Tr; // Fila Track
    Siy = MuY(Area.TR) - Tr; // Fila Boton B
    // BitsL bit 4 lifts the lower button 4 px off the bottom border.
    if ( (Area.BitsL & 4) != 0) {
      Siy -= 4;
    }
    if (Area.Tipo == 4) {
      if (mc) {
        Siy -= (SAvanceY / 2 + 1); // Si hay mas campos
      }
    }
    Tt = Siy - Ssy - Tr; // Medida del Track
    // The bar is the track split by page count, at least 6 px, and its top moves in proportion to
    // the page. Tt=100, TotPag=4 and NumPag=3 give Tb=25 and Sby=Sty+50. TotPag must be at least
    // 1.
    Tb = Tt / TotPag; // Medida de la barra
    if (Tb < 6) {
      Tb = 6;
    }
    Sby = Sty + Tt * (NumPag - 1) / TotPag;
    // Keeps a minimum-height bar on the last page from overlapping the lower button.
    if (Sby + Tb > Siy) {
      Sby = Siy - Tb;
    }
  }

  public void CambioMedidaVS() { // Cambio de medida
	// The caret is told before the scroll measurements are redone.
	creafondo = true; // Generar fondo
    MedidaVS();
    ManejoCaret(6); // Avisar que vamos a cambiar de posicion caret
    if (HayCon || HayPag) {
      MedidasCSC();
    }
  }

  public void Efecto(boolean tm) { // Color de Efecto (True Maxy Menz)
    /* Verifica la existencia de la un efecto */
    if(tm) bf = ParmSis.SacarEfecto(Area.Color[0], 
    		ParmSis.SacarTipoEfe(false) - 1) ;
    else bf = null;
    /* Si no Existe o no hay efecto determinacion de color  */
    if ((bf == null && ParmSis.SacarTipoEfe(false) == 1) ||
        (ParmSis.SacarTipoEfe(false)!= 1 &&
            ParmSis.SacarValEfe(false) != 0)) {
      int vefe = ParmSis.SacarValEfe(false);
      int cl = Area.Color[0];
      // The second colour comes from the base, shifted by vefe. Colour 2 is lightened on all
      // channels; 11..19 are darkened only on channels at 255; the rest are lightened only on
      // non-zero channels. Indexes 20 and above use TColorDesI directly.
      if (cl < 20) { // Color Normal
        int r = Pantalla.TColorDes[cl].getRed();
        int g = Pantalla.TColorDes[cl].getGreen();
        int b = Pantalla.TColorDes[cl].getBlue();
        if (cl == 2) { // Gradiante con el Blanco
          r += vefe;
          g += vefe;
          b += vefe;
        } else if (cl > 10) { // Gradiante a los oscuros
          if (r == 255) {
            r -= vefe;
          }
          if (g == 255) {
            g -= vefe;
          }
          if (b == 255) {
            b -= vefe;
          }
        } else { // Gradiante a los claros
          if (r != 0) {
            r += vefe;
          }
          if (g != 0) {
            g += vefe;
          }
          if (b != 0) {
            b += vefe;
          }
        }
        cle = ColorS(r,g,b);
      }
      else { // Color Degrade Nuevo
    	cle = Pantalla.TColorDesI[cl];
      }
    }
    else cle = null; // No habra efecto secundario
    creafondo = false;
  }

  public void PintaInicio(Graphics g) { // Pint color de Fondo de soloLin Tipo 0
    /* Color del Fondo */
    Rectangle RR = new Rectangle(0, 0, MuX(Area.TC), MuY(Area.TR));
    // A texture takes precedence over a gradient; the image is tiled in 8x8 pixel cells.
    if (bf == null && cle == null) { // Si no hay textura o colo 2 Color normal
      g.setColor(Pantalla.TColorDes[Area.Color[0]]); // Color del fondo
      g.fillRect(RR.x, RR.y, RR.x + RR.width, RR.y + RR.height);
    } else if (bf != null) { // Si existe la textura
      /* Llena el area con la textura */
      Graphics2D g2 = (Graphics2D) g;
      Rectangle r = new Rectangle(0, 0, 8, 8);
      g2.setPaint(new TexturePaint(bf, r));
      g2.fill(RR);
    } else { // Color Degrade
      GradientPaint GP;
      if (PintarMayMen) {
        // A vertical gradient from top to bottom through the horizontal centre. PintarMayMen picks
        // which end gets the base colour.
        GP = new GradientPaint(Area.TC * Pantalla.AvanceX / 2f, 0f,
                               Pantalla.TColorDes[Area.Color[0]],
                               Area.TC * Pantalla.AvanceX / 2f,
                               Area.TR * Pantalla.AvanceY - 1f, cle);
      }
      else {
        GP = new GradientPaint(Area.TC * Pantalla.AvanceX / 2f, 0f, cle,
                               Area.TC * Pantalla.AvanceX / 2f,
                               Area.TR * Pantalla.AvanceY - 1f,
                               Pantalla.TColorDes[Area.Color[0]]);
      }
      Graphics2D g2d = (Graphics2D) g;
      g2d.setPaint(GP);
      g2d.fill(RR);
    }
    // Lineas y rectangulos de la Ventana
    for (int i = 0; i < Area.Linea.length; i++) {
      g.setColor(Pantalla.TColorDes[Area.Linea[i].Co]); // Color de la linea
      g.drawLine(Area.Linea[i].getXi(), Area.Linea[i].getYi(),
                 Area.Linea[i].getXf(), Area.Linea[i].getYf());
    }
  }

  public void PintaI(Graphics g) { // Pintar contenido imagen
    // Types 9, 11 and 12 always get the flat colour.
    if (ParmSis.SacarValEfe(false) != 0 &&
        (Area.Tipo != 9 && Area.Tipo != 11 && Area.Tipo != 12)) {
      GradientPaint GP;
      if (PintarMayMen) {
        GP = new GradientPaint(Area.TC * SAvanceX / 2, 0f,
                               Pantalla.TColorDes[Area.Color[0]],
                               Area.TC * SAvanceX / 2, Area.TR * SAvanceY - 1,
                               Pantalla.TColorDesI[Area.Color[0]]);
      }
      else {
        GP = new GradientPaint(Area.TC * SAvanceX / 2, 0f,
                               Pantalla.TColorDesI[Area.Color[0]],
                               Area.TC * SAvanceX / 2,
                               Area.TR * SAvanceY - 1,
                               Pantalla.TColorDes[Area.Color[0]]);
      }
      Graphics2D g2d = (Graphics2D) g;
      g2d.setPaint(GP);
      Rectangle RR = new Rectangle(0, 0, MuX(Area.TC), MuY(Area.TR));
      g2d.fill(RR);
    }
    else {
      g.setColor(Pantalla.TColorDes[Area.Color[0]]);
      g.fillRect(0, 0, MuX(Area.TC), MuY(Area.TR));
    }

    // Lineas y rectangulos de la Ventana
    for (int i = 0; i < Area.Linea.length; i++) {
      g.setColor(Pantalla.TColorDes[Area.Linea[i].Co]); // Color de la linea
      g.drawLine(Area.Linea[i].getXi(), Area.Linea[i].getYi(),
                 Area.Linea[i].getXf(), Area.Linea[i].getYf());
    }

    // Campos Alfanumericos de solo Lectura (Siempre al final)
    for (int i = 0; i < Area.Campo.length; i++) {
      if (Area.Campo[i].Tipo == 1) {
        int x = MuX(Area.Campo[i].C);
        int y = MuY(Area.Campo[i].R);
        // A field background is painted only when it differs from the window colour.
        if (Area.Color[0] != Area.Color[1]) { // Pintar fondo del campo
          g.setColor(Pantalla.TColorDes[Area.Color[1]]);
          g.fillRect(x, y, MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR));
        }
        // Pintar Contenido Puntero
        g.setColor(Pantalla.TColorDes[Area.Color[2]]); // Color del texto
        g.drawString(Area.Campo[i].InfA, x, y + Pantalla.DesfB);
      }
    }
  }

  public void PintaF(Graphics g) { // Pintar elementos flotantes
    // Pintado de Escuchadores
    if (HayCon || HayPag) { // Confirmacion
      PintaR(g, 1, Cy, Tr, BotonC);
    }
    if (HayPag) {
      // Pintado de Escuchadores
      if (ParmSis.SacarValEfe(false) == 1) {
        GradientPaint GP = new GradientPaint(Tr / 2, 0f, Pantalla.TColorTI,
                                             Tr / 2, Tt - 1, Pantalla.TColorTF);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(GP);
        Rectangle RR = new Rectangle(CSxi, Sty, Tr, Tt);
        g2d.fill(RR);
      }
      else {
        g.setColor(Pantalla.TColor[15]); // Color del Track
        g.fillRect(CSxi, Sty, Tr, Tt);
      }
      g.setColor(Color.gray);
      g.drawLine(CSxi, Sty, CSxi, Sty + Tt - 1);
      g.drawLine(CSxf, Sty, CSxf, Sty + Tt - 1);
      PintaR(g, 2, Ssy, Tr, BotonSs);
      PintaR(g, 3, Siy, Tr, BotonSi);
      PintaR(g, 4, Sby, Tb, BotonSb); // Barra
    }
  }

  private void PintaR(Graphics g, int Op, int Y, int H, boolean Boton) {
    /* Op=1 Boton Confirmacion
     * Op=2 Boton ScrollSubir
     * Op=3 Boton ScrollBajar
     * Op=4 Barra
     */
    int R0xi = CSxi;
    int R1xi = CSxi;
    int R2xi = CSxi;
    int R3xi = CSxi;
    int R0yi = Y;
    int R1yi = Y;
    int R2yi = Y;
    int R3yi = Y;
    int R0xf = CSxf;
    int R1xf = CSxf;
    int R2xf = CSxf;
    int R3xf = CSxf;
    int yfBase = Y + H - 1;
    int R0yf = yfBase;
    int R1yf = yfBase;
    int R2yf = yfBase;
    int R3yf = yfBase;

    R1xi++;
    R1yi++;
    R1xf--;
    R1yf--;
    R2xi += 2;
    R2yi += 2;
    R2xf -= 2;
    R2yf -= 2;
    R3xi += 4;
    R3yi += 4;
    R3xf -= 4;
    R3yf -= 4;

    if (Op != 1) {
      // Arrow glyph boxes are cut vertically to about half their width plus one. With Tr=16: width
      // 9, ancho 5, alto 8, desp 1, leaving rows Y+5..Y+10.
      int ancho = (R3xf - R3xi + 1) / 2 + 1;
      int alto = R3yf - R3yi + 1;
      int desp = (alto - ancho) / 2;
      R3yi += desp;
      R3yf -= desp;
    }

    int L0s = 7; // Linea 0
    int L0i = 0;
    int L1s = 15; // Linea 1
    int L1i = 8;
    // Pressed buttons swap light and dark edges to look sunk, and the glyph below shifts 1 px
    // right and down.
    if (Boton) {
      L0s = 0;
      L0i = 15;
      L1s = 0;
      L1i = 15;
    }
    g.setColor(Pantalla.TColor[L0s]); // Pluma gris claro
    g.drawLine(R0xi, R0yi, R0xf, R0yi);
    g.drawLine(R0xi, R0yi, R0xi, R0yf);
    g.setColor(Pantalla.TColor[L0i]); // Pluma gris oscuro
    g.drawLine(R0xi, R0yf, R0xf, R0yf);
    g.drawLine(R0xf, R0yi, R0xf, R0yf);
    g.setColor(Pantalla.TColor[L1s]); // Pluma blanco
    g.drawLine(R1xi, R1yi, R1xf, R1yi);
    g.drawLine(R1xi, R1yi, R1xi, R1yf);
    g.setColor(Pantalla.TColor[L1i]); // Pluma gris
    g.drawLine(R1xi, R1yf, R1xf, R1yf);
    g.drawLine(R1xf, R1yi, R1xf, R1yf);

    if (Op == 4 && ParmSis.SacarValEfe(false) == 1) { // Barra con efecto
      Graphics2D g2d = (Graphics2D) g;
      g2d.setPaint(Pantalla.TPsb);
      Rectangle RR = new Rectangle(R2xi, R2yi, R2xf - R2xi + 1,
                                   R2yf - R2yi + 1);
      g2d.fill(RR);
    }
    else { // Botones o barra sin efecto
      g.setColor(Pantalla.TColor[7]); // Pinta fondo
      g.fillRect(R2xi, R2yi, R2xf - R2xi + 1, R2yf - R2yi + 1);

    }
    // Si se ha apretado el boton todo a la derecha
    if (Boton) {
      R3xi++;
      R3yi++;
      R3xf++;
      R3yf++;
    }

    g.setColor(Pantalla.TColor[0]); // Pluma negro
    // Aspa del boton de Confirmacion
    if (Op == 1) {
      g.drawLine(R3xi, R3yi, R3xf - 1, R3yf);
      g.drawLine(R3xi + 1, R3yi, R3xf, R3yf);
      g.drawLine(R3xi, R3yf, R3xf - 1, R3yi);
      g.drawLine(R3xi + 1, R3yf, R3xf, R3yi);
    }
    //Flecha hacia arriba
    if (Op == 2) {
      int xf, xi = xf = R3xi + (R3xf - R3xi) / 2; // Centro Base
      // Each row widens by one pixel on each side, starting from the centre column at the tip.
      for (int y = R3yi; y < R3yf;) {
        g.drawLine(xi, y, xf, y); // Pinta una linea
        y++;
        xi--;
        xf++;
      }
    }
    // Flecha hacia abajo
    if (Op == 3) {
      int xf, xi = xf = R3xi + (R3xf - R3xi) / 2; // Centro Base
      for (int y = R3yf; y > R3yi;) {
        g.drawLine(xi, y, xf, y); // Pinta una linea
        y--;
        xi--;
        xf++;
      }
    }
  }

  private boolean HayAba() { // True si hay Aba en ActCam
    int n = 0;
    for (int i = 0; i < Area.Campo.length; i++) {
      if (Area.Campo[i].Tipo == 4) {
        // Finds the Tipo 4 field whose rank among Tipo 4 fields is ci+1, the next entry. Reports
        // whether any Tipo 5 field directly after it has text; the scan stops at the first field
        // that is not Tipo 5.
        if (n == ci + 1) {
          for (i++; i < Area.Campo.length; i++) {
            if (Area.Campo[i].Tipo != 5) {
              break;
            }
            if (Area.Campo[i].InfA.length() > 0) {
              return true;
            }
          }
          return false;
        }
        n++;
      }
    }
    return false;
  }

  private void ControlFlecha(int op) {
    /* 1-Subir (PagArriba)
     * 2-Bajar (PagAvance)
     * 3-ShiftSubir (Inicio) (comienzo de entrfada)
     * 4-ShiftBajar (Fin) (fin de entrada)
     * 8-NroSel Campo
     * 9-Espacio
     */
    switch (op) {
      case 1: // Subir
        // At entry 0, moving up requests the previous page and positions on the last entry, ct-1.
        if (ci == 0) {
          if (NumPag > 1) {
            ci = ct - 1;
            CancelaT = true; // Cancelado time
            PonerInf(13);
          }
        }
        else {
          Flecha(1);
        }
        break;
      case 2: // Bajar
        // At the last entry, moving down requests the next page (code 14) and restarts at entry 0.
        // CancelaT makes that request use TEnvio 1. Inside the column, moving down needs a filled
        // Tipo 5 field after the next entry.
        if (ci == ct - 1) { // Cambio automatico a la otra columna
          if (NumPag < TotPag) {
            ci = 0;
            CancelaT = true; // Cancelado time
            PonerInf(14);
          }
        }
        else {
          if (HayAba()) {
            Flecha(2);
          }
        }
        break;
      case 3: // Shift Subir (no se usa)
        break;
      case 4: // PageDn (Alfa-Shift Bajar)
        // End of input is accepted only on the last page.
        if (NumPag == TotPag) {
            Flecha(4);
          }
        break;
      case 8: // Nro Camp Selec Mapa
        Flecha(8);
        break;
      case 9: // Espacio
        Flecha(9);
        break;
    }
  }

  public void keyTyped(KeyEvent e) { // ENTER - CONTROL C
    int key = e.getKeyChar(); // Obtiene caracter de teclado
    // Character 127 is dropped here. Only 32..256 pass; control keys come from keyPressed and
    // keyReleased.
    if (key == 127) { // Entrada por el shift
      return;
    }
    // No se permite pasar desde keyTyped con Tabulador Backspace Teclas Fun
    // Todas definidas en keyPressed
    if (key >= 32 && key <= 256) { // Caracter libre
      PonerInf(key);
      return;
    }
  }

  public void keyPressed(KeyEvent e) { // TAB-SHIF-TAB Tabula
    int inf = 0; // INFORMACION A PONER EN VENTANA
    int key = e.getKeyCode(); // TRAE SCAN CODE DEL TECLADO
    // Shift and Control state lives in static flags shared by all windows. They are set on press
    // and cleared on release, and tell plain keys from modified ones.
    if (key == KeyEvent.VK_SHIFT) {
      IndSH = true; // SHIFT = Mayuscula
    }
    if (key == KeyEvent.VK_CONTROL) {
      IndCO = true; // CONTROL PRESIONADO
    }
    if (key == KeyEvent.VK_TAB) {
      inf = 18; // TABULADOR (REFERENTE VENTANA ROJO)
    }
    if (key == KeyEvent.VK_BACK_SPACE) {
      inf = 8; // Backspace
    }
    if (key == KeyEvent.VK_DELETE && !IndSH) {
      inf = 19; // DELETE (REFERENTE VENTANA ROJO)
    }
    if (key == KeyEvent.VK_LEFT && !IndSH && !IndCO) { // Flecha Izquierda
      inf = 3;
    }
    if (key == KeyEvent.VK_RIGHT && !IndSH && !IndCO) { // Flecha Derecha
      inf = 4;
    }
    if (key == KeyEvent.VK_UP) { // Flecha Arriba
      // In a paged type 4 window, up and down act on the right column directly and queue nothing.
      if (Area.Tipo == 4 && HayPag) { // Columna Derecha
        ControlFlecha(1);
        inf = 0;
      }
      else {
        inf = 5;
      }
    }
    if (key == KeyEvent.VK_DOWN) { // Flecha Abajo
      if (Area.Tipo == 4 && HayPag) { // Columna Derecha
        ControlFlecha(2);
        inf = 0;
      }
      else {
        inf = 6;
      }
    }
    if (key == KeyEvent.VK_LEFT && IndSH && !IndCO) { // Shift Flecha izquierda
      inf = 500; // Anterior campo
    }
    if (key == KeyEvent.VK_RIGHT && IndSH && !IndCO) { // Shift Flecha derecha
      inf = 501; // Pasar campo
    }
    if (inf > 0) {
      PonerInf(inf); // Pone informacion en buffer
    }
  }

  public void keyReleased(KeyEvent e) {
    int inf = 0; // INFORMACION A PONER EN VENTANA
    int key = e.getKeyCode(); // TRAE SCAN CODE DEL TECLADO
    if (key == KeyEvent.VK_SHIFT) {
      IndSH = false; // SHIFT = MAYUS
    }
    if (key == KeyEvent.VK_CONTROL) {
      IndCO = false; // CONTROL PRESIONADO
    }
    if (key == KeyEvent.VK_INSERT && !IndSH) { // Insertar
      inf = 20;
    }
    if (key == KeyEvent.VK_INSERT && IndSH) { // Shif Insertar
      inf = 502; // Pegar
    }
    if (key == KeyEvent.VK_DELETE && IndSH) { // Shif Supr
      inf = 503; // Cortar
    }
    if (key == KeyEvent.VK_V && IndCO) { // Control V
      inf = 502; // Pegar
    }
    if (key == KeyEvent.VK_X && IndCO) {
      inf = 503; // Control X
    }
    if (key == KeyEvent.VK_C && IndCO) {
      inf = 505; // Control C
    }

    if (key == KeyEvent.VK_HOME && !IndSH && !IndCO) { // TECLA INICIO
      inf = 30;
    }
    if (key == KeyEvent.VK_END && !IndSH && !IndCO) { // TECLA FIN
      inf = 31;
    }
    if (key == KeyEvent.VK_HOME && !IndSH && IndCO) { // Control INICIO
      inf = 1;
    }
    if (key == KeyEvent.VK_END && !IndSH && IndCO) { // Control FIN
      inf = 2;
    }
    if (key == KeyEvent.VK_END && IndSH && !IndCO) {
      inf = 504; // Shift FIN
    }
    if (key == KeyEvent.VK_PAGE_DOWN) { // TECLA Alfebajo
      // Page keys act on release. In type 4 the column is updated first, and code 14 or 13 is
      // still queued.
      if (Area.Tipo == 4) {
        ControlFlecha(4); // Shift Bajar (Fin)
      }
      inf = 14;
    }
    if (key == KeyEvent.VK_PAGE_UP) { // TECLA ArribaAlfa
      if (Area.Tipo == 4) {
        ControlFlecha(3); // Shift Subir (Inicio)
      }
      inf = 13;
    }
    if (key >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F9) { // TECLAS FUNCION
      // VK_F1..VK_F9 are consecutive key codes, so F1 gives 21 and F9 gives 29. The readers turn
      // these back into 1..9 by subtracting 20.
      inf = 21 + (key - KeyEvent.VK_F1);
    }
    if (key == KeyEvent.VK_ENTER) { // ENTER
      if (Area.Tipo == 4 && HayPag) { // Columna Derecha
        ControlFlecha(9); // Accion
        inf = 0;
      }
      else {
        inf = 10;
      }
    }

    if (inf > 0) {
      PonerInf(inf); // Pone informacion en buffer
    }
  }

  /**
   * Every VS shares one static linear buffer. Keyboard and mouse codes are appended to InfLec and
   * then offered to the reading, paging and confirming windows, in that order, each reading from
   * ApInfS. Synchronized on the class so concurrent callers cannot interleave updates of ApInfE.
   */
  public static synchronized void PonerInf(int key) {
    // Code 29 (F9) is queued at most once per AceptarF9 grant. The flag is cleared here and must
    // be set again before F9 counts.
    if (key == 29 && ! (AceptarF9)) {
      return;
    }
    if (key == 29) {
      AceptarF9 = false; // No puede ser aceptada dos veces
    }
    // Once every queued code has been consumed, both pointers go back to 0 and the 80 slots are
    // reused. While codes are still pending, new ones are appended, and anything past MaxInf is
    // dropped silently.
    if (ApInfE > 0 && ApInfE == ApInfS) { // Resetear si no se ha usado
      ApInfS = 0;
      ApInfE = 0;
    }
    if (ApInfE >= MaxInf) { // No admite mas de MaxInf caracteres
      return;
    }
    // Codes above 255 still fit in a char. 504 (Shift End) and 505 (Control C) are the 0x1f8 and
    // 0x1f9 marking cases read by ProcConfirmar.
    InfLec[ApInfE] = (char) key;
    ApInfE++;
    if (VSact != null) { // Desencadenar Lectura
      VSact.ProcesarLectura(false);
    }
    if (VSPag != null) { // Envio/Recibo de pagina
      VSPag.ProcPagina(false);
    }
    if (VSCon != null) { // Desencadenar Confirmacion
      VSCon.ProcConfirmar(false);
    }
  }

  public void Confirmar(int SegEsp) { // Pintar Vent de Confirmar
    this.SegEsp = SegEsp;
    if (SegEsp > 0) {
      Tiempo = SegEsp; // Tiempo en segundos antes de acabar a 0
    }
    requestFocus(); // Recibe Informacion de Teclado
    IndTFT = 0; // Puede recibir respuesta 1..8
    AceptarX = true; // Se puede aceptar por click derecho
    BotonC = false; // No pulsando A
    MedidasCSC();
    // VSCon is set before ProcConfirmar(true) so codes already queued are read at once; later ones
    // arrive through PonerInf.
    VSCon = this;
    PintarArea();
    ProcConfirmar(true);
    repaint(CSxi, Cy, Tr1, Tr);
  }

  public synchronized void ProcConfirmar(boolean IndOp) { // Lectur confirm
    boolean Termino = false; // Termino de leer pag
    // Calls from PonerInf do nothing until Confirmar has opened the confirmation with IndOp true.
    if (!IndOp && !HayCon) { // No inicio con IndOp=false
      return;
    }
    if (IndOp) { // Inicio VentanaConf (VSCon) VSPag
      HayCon = true;
    }
    while (ApInfS < ApInfE) { // Procesar InfactualALentrada
      // Each consumed code restarts the countdown, so the timeout measures idle time.
      if (SegEsp > 0) {
        Tiempo = SegEsp; // Tiempo en segundos antes de acabar a 0
      }
      switch (InfLec[ApInfS]) {
        case 10:
          Termino = true;
          break;
        case 15:
          IndTFT = -1; // Indicador de termino especia
          Termino = true;
          break;
        case 3: // Izquierda
        case 4: // Derecha
        case 30: // Home
        case 31: // End
          // Arrows, Home and End move the cursor in the positioned field only while positioning is
          // active. Otherwise they are consumed without effect.
          if (HayPosEsc) {
            APos.Campo[ApCPE].Ajustar(InfLec[ApInfS]);
            RCPos.repaint(MuX(APos.Campo[ApCPE].C), MuY(APos.Campo[ApCPE].R),
                          MuX(APos.Campo[ApCPE].TC), MuY(APos.Campo[ApCPE].TR));
          }
          break;
        case 0x1f8: // Activar Marcado Esc
          if (HayPosEsc) { // Solo si hay posicionamiento esc
            HayMarcarEsc = true;
            // Marking starts with the whole field selected, from 0 to its last character.
            PosMEI = 0;
            PosMEF = APos.Campo[ApCPE].InfA.length() - 1;
            ApCME = ApCPE;
            AMarcar = APos;
            RCMarcar = RCPos;
            RCPos.repaint(MuX(APos.Campo[ApCPE].C),
                          MuY(APos.Campo[ApCPE].R),
                          MuX(APos.Campo[ApCPE].TC),
                          MuY(APos.Campo[ApCPE].TR));
          }
          break;
        case 0x1f9: { // Desactivar Marcado Esc
          if (!HayMarcarEsc) {
            break;
          }
          HayMarcarEsc = false;
          int ci = PosMEI;
          int cf = PosMEF;
          if (cf < ci) {
            ci = PosMEF;
            cf = PosMEI;
          }
          // The marked range is inclusive at both ends and may come in either order: PosMEI=5 and
          // PosMEF=2 copy characters 2..5. The copy goes to the system clipboard only when one is
          // available.
          int lon = AMarcar.Campo[ApCME].InfA.length();
          char[] InfC = new char[lon];
          AMarcar.Campo[ApCME].InfA.getChars(0, lon, InfC, 0); // salvar
          String InfMarcarEsc = new String(InfC, ci, cf - ci + 1);
          Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
          if (cp != null) { // Poner en el Clipboard la Informacion
            StringSelection ss = new StringSelection(InfMarcarEsc);
            cp.setContents(ss, ss);
          }
          RCMarcar.repaint(MuX(AMarcar.Campo[ApCME].C),
                           MuY(AMarcar.Campo[ApCME].R),
                           MuX(AMarcar.Campo[ApCME].TC),
                           MuY(AMarcar.Campo[ApCME].TR));
          break;
        }
        default:
          // Function keys whose BitsTF bit is clear are consumed and ignored. F9 uses bit 8, and
          // its result 9 is stored as 0.
          if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29) {
            int i = InfLec[ApInfS] - 21;
            if ( (Area.BitsTF & (1 << i)) == 0) { // Ignorado
              break;
            }
            IndTFT = InfLec[ApInfS] - 20;
            if(IndTFT == 9) IndTFT = 0; 
            Termino = true;
          }
      }
      ApInfS++;
      if (!Termino) { // Termino de leer pag
        continue;
      }
      if (IndTFT < 0) {
        // Code 15 leaves IndTFT at -1, which becomes 20 - (-1) = 21, keeping an abnormal end apart
        // from the 1..9 key results.
        IndTFT = 20 - IndTFT; // Hay error
      }
      // The loop stops with ApInfS just past the terminating code, so later codes stay queued for
      // the next reader.
      VSCon = null; // Escuchador de Confirmaci0n
      HayCon = false;
      Tiempo = -1;
      break;
    } // Fin de while
  }

  public boolean PaginaInicio(int TotPag, int SegEsp) { // Pintar Ventana Pag
    this.SegEsp = SegEsp;
    this.TotPag = TotPag;
    if (SegEsp > 0) {
      Tiempo = SegEsp; // Tiempo en segundos antes de acabar a 0
    }
    requestFocus(); // Recibe Informacion de Teclado
    NumPag = 1; // Pagina Inicial
    IndTFT = 0; // Puede recibir respuesta 0..8
    IndTS = 0; // Puede recibir subir bajar


    AceptarX = true; // Se puede aceptar por click derecho
    BotonSi = BotonSs = BotonC = false; // Despulsado
    MedidasCSC();
    VSPag = this;
    // Both arrays have TotPag+1 slots so pages index directly as 1..TotPag. Slot 0 is unused.
    Salvar = new String[TotPag + 1][Area.Campo.length];
    Recibido = new boolean[TotPag + 1];
    for (int i = 0; i < TotPag + 1; i++) {
      Recibido[i] = false;
    }
    nsel = 0;
    return true;
  }

  public boolean PaginaInicio2(int nsel, int posc, int icar) {
    this.nsel = nsel;
    ControlFlecha(8); // Motivar pintado de select vs
    return true;
  }

  public boolean PaginaLeer(int NumPag) {
    // NumPag is stored before the range check, so a rejected call still changes the page the
    // scroll bar shows.
    this.NumPag = NumPag; // Pagina a ser leida
    if (NumPag < 1 || NumPag > TotPag) {
      return false;
    }
    if (Recibido[NumPag]) {
      return false; // Ya leida completamente
    }
    // Type 11 pages are never snapshotted or marked received, so returning to one always requests
    // it again.
    if (Area.Tipo != 11) { // Mapa Botones
      for (int i = 0; i < Area.Campo.length; i++) {
        Salvar[NumPag][i] = Area.Campo[i].InfA;
      }
      Recibido[NumPag] = true; // Leida completamente
    }

    PagLeida = 0;
    SePaso = false;
    MedidasCSC();
    if (Area.Tipo == 11) {
      Todo = true;
    }
    ProcPagina(true);
    PintarArea();
    repaint(CSxi, 0, Tr, MuY(Area.TR));
    return true;
  }

  public synchronized void ProcPagina(boolean IndOp) { // Lectura de pagina
    boolean Termino = false; // Termino de leer pag
    boolean Cambio = false; // Agrega nueva pagina o update components
    if (!IndOp && !HayPag) { // No vino con una pagina inicio
      return;
    }
    if (IndOp) { // Inicio VentanaConf o VSPag
      HayCon = true;
      HayPag = true;
    }

    while (ApInfS < ApInfE) { // Procesar InfactualALentrada
      if (SegEsp > 0){
        Tiempo = SegEsp; // Tiempo en segundos antes de acabar a 0
      } // Regresar Tiempo
      switch (InfLec[ApInfS]) {
        case 5: // Arriba
        case 13: // PgUp
          if (NumPag == 1) {
            break;
          }
          NumPag--;
          Cambio = true;
          break;
        case 1: // Home
          if (NumPag == 1) {
            break;
          }
          NumPag = 1;
          Cambio = true;
          break;
        case 2: // End
          if (NumPag == TotPag) {
            break;
          }
          NumPag = TotPag;
          Cambio = true;
          break;
        case 6: // Abajo
        case 14: // PgDwo
          if (NumPag == TotPag) {
            break;
          }
          NumPag++;
          Cambio = true;
          break;
        case 12: // 12-Cambio pagina directo
          if (NumPag == ProxPag) {
            break;
          }
          NumPag = ProxPag;
          Cambio = true;
          break;
        case 10: // 11-FlAbajo 10-EntQalTer
          IndTS = 1;
          Termino = true;
          break;
        case 11: // Lee pagina prematuramente
          // An early read ends the loop only when the page just moved to (PagLeida) still has to
          // be fetched.
          if (PagLeida > 0 && !Recibido[PagLeida]) {
            Termino = true;
          }
          break;
        case 15:
          IndTS = 2;
          IndTFT = -1; // Indicador de termino especial)
          Termino = true;
          break;
        default:
          // Only F1..F8 (21..28) are checked against BitsTF here. Bit n of BitsTF enables function
          // key n+1, so BitsTF=5 enables F1 and F3. F9 (29) is handled below and always ends the
          // read with IndTS=1.
          if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 28) {
            int i = InfLec[ApInfS] - 21;
            if ( (Area.BitsTF & (1 << i)) != 0) {
              IndTS = 2;
              IndTFT = InfLec[ApInfS] - 20;
              Termino = true;
              break;
            }
          }
          if (InfLec[ApInfS] == 29) { // Solo 1NoDatos-ConSICambi-P/S
            IndTS = 1;
            Termino = true;
          }
      }
      ApInfS++;
      if (Cambio) { // Cambio automatico
        PagLeida = NumPag;
        // A page already received is restored from its Salvar snapshot without a request. SePaso
        // records the move, and it later turns IndTS 1 or 2 into 3 or 4 for types 4 and 11.
        if (Recibido[NumPag]) { // Ya esta pag recibida
          SePaso = true; // Hubo paso
          TEnvio = -1; // Envio mapa no iniciado
          for (int i = 0; i < Area.Campo.length; i++) {
            Area.Campo[i].InfA = Salvar[NumPag][i];
          }
          MedidasCSC();
          PintarArea();
          repaint(CSxi, Sty, Tr1, Tt);
        }
        else { // No esta pag recibida :PprimeraES2,ultimaEQ
          // For a page not yet received the timeout is suspended, and TEnvio records how the page
          // was reached. It is 1 after the right column wrapped (CancelaT from ControlFlecha), 6
          // for other moves, and always 4 for type 11.
          Tiempo = -1; // Olvidar TimeOut a la espera
          if (CancelaT) {
            TEnvio = 1;
            CancelaT = false;
          }
          else {
            TEnvio = 6;
          }
          if (Area.Tipo == 11) {
            TEnvio = 4; // para subir botones
          }
          MedidasCSC();
          repaint(CSxi, Sty, Tr1, Tt);
        }
      }
      if (!Termino) { // Termino de leer pag
        continue;
      }
      // Any termination stops this window listening. VSPag, the timeout and the page caches are
      // cleared only when IndTS was set. Code 11 does not set it, so a later PaginaLeer can resume
      // the same session.
      HayCon = HayPag = false;
      if (IndTS != 0) { // Puede que no haya cambiado nada
        if (Area.Tipo == 4 || Area.Tipo == 11) {
          if (IndTS == 1 && SePaso) {
            IndTS = 3; // shift bajar Nro Cam en Select
          }
          if (IndTS == 2 && SePaso) {
            IndTS = 4; // shift subir Nro Cam en Selec
          }
        }
        if (IndTFT < 0) {
          IndTFT = 20 - IndTFT; // Hay error
        }
        VSPag = null;
        Tiempo = -1;
        Recibido = null;
        Salvar = null;
        repaint(CSxi, 0, Tr, MuY(Area.TR));
      }
      break;
    } // Fin de while
  }

  /**
   * A press only lights a button and records which one; the action is queued in mouseReleased.
   */
  static class MouseEv extends MouseAdapter {
    final VS vs;

    MouseEv(VS vs) {
      this.vs = vs;
    }

    public void mousePressed(MouseEvent e) {
    	// The right button accepts (queues Enter, code 10) only during a confirmation, and only
    	// once per AceptarX grant from Confirmar or PaginaInicio.
    	if(e.getButton() == MouseEvent.BUTTON3) {
    		if (!vs.HayCon) {
    			return;
    		}
    		if (vs.AceptarX) {
    			PonerInf(10);
    		}
    		vs.AceptarX = false;
    		return;
    	}
    	if(e.getButton() == MouseEvent.BUTTON1) {
    		// Boton A
    		if (vs.HayCon && vs.Area.Tipo != 4) { // Sin Scroll
    			int x = e.getX();
    			int y = e.getY();
    			if (x > vs.CSxi && x < vs.CSxf && y > vs.Cy && y < vs.Cy + vs.Tr) {
    				vs.BotonC = true;
    				vs.repaint(vs.CSxi, vs.Cy, vs.Tr1, vs.Tr);
    				return;
    			}
    		}
    		if (vs.HayPag) { // Con Scroll
    			int x = e.getX();
    			int y = e.getY();
    			// Ssy-Boton subir
    			if (x > vs.CSxi && x < vs.CSxf && y > vs.Ssy && y < vs.Ssy + vs.Tr) {
    				vs.BotonSs = true;
    				vs.repaint(vs.CSxi, vs.Ssy, vs.Tr1, vs.Tr);
    				return;
    			}
    			// Siy-Boton B
    			if (x > vs.CSxi && x < vs.CSxf && y > vs.Siy && y < vs.Siy + vs.Tr) {
    				vs.BotonSi = true;
    				vs.repaint(vs.CSxi, vs.Siy, vs.Tr1, vs.Tr);
    				return;
    			}
    			// Boton Scroll arriba
    			if (x > vs.CSxi && x < vs.CSxf && y > vs.Ssy + vs.Tr && y < vs.Sby) {
    				vs.BotonSss = true;
    				return;
    			}
    			// Boton Scroll abajo
    			if (x > vs.CSxi && x < vs.CSxf && y > vs.Sby + vs.Tb && y < vs.Siy) {
    				vs.BotonSis = true;
    				return;
    			}
    		}
    	}
    }

    public void mouseReleased(MouseEvent e) {
      if (vs.HayCon && vs.BotonC) {
        vs.BotonC = false;
        vs.repaint(vs.CSxi, vs.Cy, vs.Tr1, vs.Tr);
        if (vs.AceptarX) {
          PonerInf(10);
        }
        vs.AceptarX = false;
        return;
      }
      if (vs.HayPag && vs.BotonSs) {
        vs.BotonSs = false;
        vs.repaint(vs.CSxi, vs.Ssy, vs.Tr1, vs.Tr);
        // In type 4 the scroll buttons move within the right column and change page only at its
        // ends, through ControlFlecha.
        if (vs.Area.Tipo != 4) { // Sin Scroll
          PonerInf(5);
        }
        else {
          vs.ControlFlecha(1);
        }
        return;
      }
      if (vs.HayPag && vs.BotonSi) {
        vs.BotonSi = false;
        vs.repaint(vs.CSxi, vs.Siy, vs.Tr1, vs.Tr);
        if (vs.Area.Tipo != 4) { // Sin Scroll
          PonerInf(6);
        }
        else {
          vs.ControlFlecha(2);
        }
        return;
      }
      if (vs.HayPag && vs.BotonSss) {
        vs.BotonSss = false;
        PonerInf(5);
        return;
      }
      if (vs.HayPag && vs.BotonSis) {
        vs.BotonSis = false;
        PonerInf(6);
        return;
      }
    }
  }

  static class MouseEvM extends MouseMotionAdapter {
    final VS vs;

    MouseEvM(VS vs) {
      this.vs = vs;
    }

    public void mouseDragged(MouseEvent e) {
      if (!vs.HayPag) {
        return;
      }
      int x = e.getX();
      int y = e.getY();
      if (x > vs.CSxi && x < vs.CSxf && y > vs.Sty && y < vs.Sty + vs.Tt) {
        // Maps the drag position to a page. With Tt=100 and TotPag=4, a drag 60 px into the track
        // gives 60*4/100+1 = 3. The strict bounds keep y-Sty below Tt, so the result never exceeds
        // TotPag.
        int i = (y - vs.Sty) * vs.TotPag / vs.Tt + 1; // Proxima pagina
        if (i >= 1 && i <= vs.TotPag) {
          vs.ProxPag = i;
          // Code 12 makes ProcPagina jump to ProxPag. Further drags inside the same page segment
          // are consumed without a change.
          PonerInf(12);
        }
        return;
      }
    }
  }

}
